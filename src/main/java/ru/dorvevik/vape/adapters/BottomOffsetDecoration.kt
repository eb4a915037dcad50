package ru.dorvevik.vape.adapters

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves offset dp free below the last row, so the floating add button does not cover it.
 */
class BottomOffsetDecoration(offset: Int, context: Context) : RecyclerView.ItemDecoration() {

    private val offsetPx = (offset * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position == state.itemCount - 1) {
            outRect.bottom = offsetPx
        }
    }
}
