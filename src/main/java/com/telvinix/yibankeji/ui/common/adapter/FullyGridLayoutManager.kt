package com.telvinix.yibankeji.ui.common.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that shows all its rows and leaves scrolling to the page around it.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
