package ru.dorvevik.vape.customRange

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.util.TypedValue

@Suppress("DEPRECATION")
internal class ConnectingLine
/**
 * @param y : center y
 * @param connectingLineWeight : line weight
 * @param connectingLineLeftColor : color left of the left thumb
 * @param connectingLineMiddleColor : color between the thumbs
 * @param connectingLineRightColor : color right of the right thumb
 */
    (
    ctx: Context,
    y: Float,
    connectingLineWeight: Float,
    connectingLineLeftColor: Int,
    connectingLineMiddleColor: Int,
    connectingLineRightColor: Int,
    mBar: Bar
) {
    private val pgLine = Paint()
    private val vgLine = Paint()
    private val waterLine = Paint()

    /**
     * line weight in pixels
     */
    private val mConnectingLineWeight: Float
    private val mY : Float
    private val beginX: Float
    private val endX: Float

    init {
        // The weight is given in dp and converted to pixels for the display density. For example,
        // 4 dp at density 2.0 gives 8 px.
        this.mConnectingLineWeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            connectingLineWeight, ctx.resources.displayMetrics
        )

        this.vgLine.color = connectingLineMiddleColor
        this.vgLine.strokeWidth = mConnectingLineWeight
        this.vgLine.isAntiAlias = true

        this.pgLine.color = connectingLineRightColor
        this.pgLine.strokeWidth = mConnectingLineWeight
        this.pgLine.isAntiAlias = true

        this.waterLine.color = connectingLineLeftColor
        this.waterLine.strokeWidth = mConnectingLineWeight
        this.waterLine.isAntiAlias = true
        this.mY = y
        // The bar ends are read once here, so the outer segments keep these x values.
        this.beginX = mBar.leftX
        this.endX = mBar.rightX
    }

    /**
     * 绘制
     *
     * @param canvas
     * @param leftThumb  : for get min x
     * @param rightThumb : for get max x
     */
    fun draw(canvas: Canvas, leftThumb: Thumb, rightThumb: Thumb) {
        // The segment between the thumbs uses the middle color.
        canvas.drawLine(
            leftThumb.getX(), mY,
            rightThumb.getX(), mY, vgLine
        )

        // From the bar's left end to the left thumb, in the left color.
        canvas.drawLine(
            beginX,
            mY,
            leftThumb.getX(),
            mY,
            waterLine
        )

        // From the right thumb to the bar's right end, in the right color.
        canvas.drawLine(
            rightThumb.getX(),
            mY,
            endX,
            mY,
            pgLine
        )
    }


    @Suppress("SameParameterValue")
    private fun getColor(context: Context, color: Int): Int {
        var isNew = true
        // getColor with a theme exists only from API 23 (M). Older versions need the deprecated
        // single-argument call, hence the suppression.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isNew = false
        }
        if (isNew) {
            return context.resources.getColor(color, context.theme)
        } else {
            return context.resources.getColor(color)
        }
    }
}
