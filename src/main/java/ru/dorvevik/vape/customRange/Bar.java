package ru.dorvevik.vape.customRange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * The horizontal line of a RangeBar with its evenly spaced ticks. Tick 0 sits at the left end and
 * the last tick at the right end.
 */
public class Bar {

    private final Paint mPaint = new Paint();
    private final float mLeftX;
    private final float mRightX;
    private final float mY;
    private final int mNumSegments;
    private final float mTickDistance;
    private final float mHalfTickHeight;

    /**
     * @param x            : left end in pixels
     * @param y            : center y in pixels
     * @param length       : length in pixels
     * @param tickCount    : number of ticks, at least 2
     * @param tickHeightDP : tick height in dp
     * @param barWeightDP  : line weight in dp
     * @param barColor     : color of the line and the ticks
     */
    public Bar(Context ctx, float x, float y, float length, int tickCount, float tickHeightDP,
               float barWeightDP, int barColor) {
        mLeftX = x;
        mRightX = x + length;
        mY = y;
        mNumSegments = Math.max(1, tickCount - 1);
        mTickDistance = length / mNumSegments;
        mHalfTickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tickHeightDP,
                ctx.getResources().getDisplayMetrics()) / 2f;

        mPaint.setColor(barColor);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWeightDP,
                ctx.getResources().getDisplayMetrics()));
        mPaint.setAntiAlias(true);
    }

    public float getLeftX() {
        return mLeftX;
    }

    public float getRightX() {
        return mRightX;
    }

    /**
     * x of the tick with the given index.
     */
    public float getTickX(int index) {
        return mLeftX + index * mTickDistance;
    }

    /**
     * Index of the tick nearest to x; a point beyond either end gives that end's tick.
     */
    public int getNearestTickIndex(float x) {
        int index = Math.round((x - mLeftX) / mTickDistance);
        return Math.max(0, Math.min(mNumSegments, index));
    }

    public void draw(Canvas canvas) {
        canvas.drawLine(mLeftX, mY, mRightX, mY, mPaint);
        for (int i = 0; i <= mNumSegments; i++) {
            float x = getTickX(i);
            canvas.drawLine(x, mY - mHalfTickHeight, x, mY + mHalfTickHeight, mPaint);
        }
    }
}
