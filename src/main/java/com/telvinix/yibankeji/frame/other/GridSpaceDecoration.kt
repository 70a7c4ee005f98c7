/*
 * Sets each cell's offsets from its position and span count, so every cell loses the same width
 * and each gap is space pixels; it needs a GridLayoutManager.
 */
package com.telvinix.yibankeji.frame.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/**
 * Even gaps of [space] dp between the cells of a vertical grid, none at its outer edges.
 */
class GridSpaceDecoration(space: Int) : RecyclerView.ItemDecoration() {

    private val space = SizeUtils.dp2px(space.toFloat())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With 3 columns and 30 px, the columns get left/right 0/20, 10/10 and 20/0: each cell
        // loses 20 and each gap between columns is 30.
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        outRect.top = if (position >= spanCount) space else 0
    }
}
