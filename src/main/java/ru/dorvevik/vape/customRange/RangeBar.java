package ru.dorvevik.vape.customRange;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal bar with evenly spaced ticks and two thumbs that snap to them, the left one never
 * past the right one. Indices run from 0 to getTickCount() - 1. With setOnlyRightThumb(true) the
 * left thumb is hidden and fixed at 0, so the bar picks a single value.
 */
public class RangeBar extends View {

    private static final int DEFAULT_TICK_COUNT = 101;
    private static final float DEFAULT_WIDTH_DP = 250f;
    private static final float DEFAULT_HEIGHT_DP = 48f;
    /**
     * Room at each end of the bar, so a pressed thumb at the first or last tick is not cut off.
     */
    private static final float SIDE_MARGIN_DP = 16f;
    private static final float THUMB_RADIUS_DP = 10f;
    private static final float BAR_WEIGHT_DP = 1f;
    private static final float TICK_HEIGHT_DP = 8f;
    private static final float CONNECTING_LINE_WEIGHT_DP = 4f;

    private static final int BAR_COLOR = 0xFFBDBDBD;
    private static final int THUMB_COLOR = 0xFF546E7A;
    // Left of the left thumb, between the thumbs, right of the right thumb
    private static final int LEFT_LINE_COLOR = 0xFF4FC3F7;
    private static final int MIDDLE_LINE_COLOR = 0xFF81C784;
    private static final int RIGHT_LINE_COLOR = 0xFFFFB74D;

    private int mTickCount = DEFAULT_TICK_COUNT;
    private int mLeftIndex = 0;
    private int mRightIndex = DEFAULT_TICK_COUNT - 1;
    private boolean mOnlyRightThumb = false;
    private OnRangeBarChangeListener mListener;

    // Built from the view size, so they stay null until the first layout
    private Bar mBar;
    private ConnectingLine mConnectingLine;
    private Thumb mLeftThumb;
    private Thumb mRightThumb;
    /**
     * The thumb being dragged, null while no touch is going on.
     */
    private Thumb mPressedThumb;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRangeBarChangeListener {
        /**
         * Called on every index change: while a thumb is dragged (isDragging true) and once for
         * each setThumbIndices call (isDragging false).
         */
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean isDragging);

        /**
         * Called when the finger leaves the bar after a drag.
         */
        void onIndexStopListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public int getTickCount() {
        return mTickCount;
    }

    /**
     * Sets the number of ticks (at least 2) and puts the thumbs back at both ends, without a
     * report. Set it before setThumbIndices.
     */
    public void setTickCount(int tickCount) {
        mTickCount = Math.max(2, tickCount);
        mLeftIndex = 0;
        mRightIndex = mTickCount - 1;
        createComponents();
        invalidate();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    public boolean isOnlyRightThumb() {
        return mOnlyRightThumb;
    }

    /**
     * Turning it on moves a left thumb that is not at 0 there, which is reported as through
     * setThumbIndices.
     */
    public void setOnlyRightThumb(boolean onlyRightThumb) {
        mOnlyRightThumb = onlyRightThumb;
        if (onlyRightThumb && mLeftIndex != 0) {
            setThumbIndices(0, mRightIndex);
        } else {
            invalidate();
        }
    }

    /**
     * Puts the thumbs on the given ticks and reports it once with isDragging false. The right index
     * is clamped to the ticks and the left one to 0..right (always 0 with only the right thumb).
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        mRightIndex = Math.max(0, Math.min(mTickCount - 1, rightThumbIndex));
        mLeftIndex = mOnlyRightThumb ? 0 : Math.max(0, Math.min(mRightIndex, leftThumbIndex));
        placeThumbs();
        invalidate();
        if (mListener != null) {
            mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full width when the parent gives one, a fixed height unless the layout sets it.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dpToPx(DEFAULT_WIDTH_DP)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize((int) dpToPx(DEFAULT_HEIGHT_DP), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createComponents();
    }

    private void createComponents() {
        float margin = dpToPx(SIDE_MARGIN_DP);
        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        if (getHeight() == 0 || right <= left) {
            mBar = null;
            mPressedThumb = null;
            return;
        }
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        Context ctx = getContext();
        mBar = new Bar(ctx, left, y, right - left, mTickCount, TICK_HEIGHT_DP, BAR_WEIGHT_DP, BAR_COLOR);
        mConnectingLine = new ConnectingLine(ctx, y, CONNECTING_LINE_WEIGHT_DP,
                LEFT_LINE_COLOR, MIDDLE_LINE_COLOR, RIGHT_LINE_COLOR, mBar);
        mLeftThumb = new Thumb(ctx, y, THUMB_COLOR, THUMB_RADIUS_DP);
        mRightThumb = new Thumb(ctx, y, THUMB_COLOR, THUMB_RADIUS_DP);
        mPressedThumb = null;
        placeThumbs();
    }

    private void placeThumbs() {
        if (mBar == null) {
            return;
        }
        mLeftThumb.setX(mBar.getTickX(mLeftIndex));
        mRightThumb.setX(mBar.getTickX(mRightIndex));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBar == null) {
            return;
        }
        mBar.draw(canvas);
        mConnectingLine.draw(canvas, mLeftThumb, mRightThumb);
        if (!mOnlyRightThumb) {
            mLeftThumb.draw(canvas);
        }
        mRightThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBar == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = nearestThumb(event.getX());
                mPressedThumb.setPressed(true);
                // Keeps a scrolling parent from taking over the drag.
                disallowParentIntercept(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    movePressedThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    mPressedThumb.setPressed(false);
                    mPressedThumb = null;
                    disallowParentIntercept(false);
                    invalidate();
                    if (mListener != null) {
                        mListener.onIndexStopListener(this, mLeftIndex, mRightIndex);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private Thumb nearestThumb(float x) {
        if (mOnlyRightThumb) {
            return mRightThumb;
        }
        float toLeft = Math.abs(x - mLeftThumb.getX());
        float toRight = Math.abs(x - mRightThumb.getX());
        if (toLeft == toRight) {
            // Both thumbs on one tick: a touch left of it takes the left thumb.
            return x < mLeftThumb.getX() ? mLeftThumb : mRightThumb;
        }
        return toLeft < toRight ? mLeftThumb : mRightThumb;
    }

    /**
     * Snaps the dragged thumb to the tick nearest to x, stopping it at the other thumb, and reports
     * the change if the index moved.
     */
    private void movePressedThumb(float x) {
        int index = mBar.getNearestTickIndex(x);
        int left = mLeftIndex;
        int right = mRightIndex;
        if (mPressedThumb == mLeftThumb) {
            left = Math.min(index, mRightIndex);
        } else {
            right = Math.max(index, mLeftIndex);
        }
        if (left == mLeftIndex && right == mRightIndex) {
            return;
        }
        mLeftIndex = left;
        mRightIndex = right;
        placeThumbs();
        invalidate();
        if (mListener != null) {
            mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex, true);
        }
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
