package ru.dorvevik.vape.customRange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * A round thumb of a RangeBar. It is drawn a little larger while it is being dragged.
 */
public class Thumb {

    private static final float PRESSED_SCALE = 1.3f;

    private final Paint mPaint = new Paint();
    private final float mRadius;
    private final float mY;
    private float mX;
    private boolean mPressed;

    /**
     * @param y        : center y in pixels
     * @param color    : fill color
     * @param radiusDP : radius in dp
     */
    public Thumb(Context ctx, float y, int color, float radiusDP) {
        mY = y;
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDP,
                ctx.getResources().getDisplayMetrics());
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
    }

    /**
     * Center x in pixels.
     */
    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(mX, mY, mPressed ? mRadius * PRESSED_SCALE : mRadius, mPaint);
    }
}
