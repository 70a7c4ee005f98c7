package com.telvinix.frame.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.yibankeji.R

/**
 * A ViewPager for a scrolling page: unless its height is fixed, it takes the height of the page
 * it measures for (the current one, or the one named by [reMeasureCurrentPage]). With
 * `app:swipeable="false"` its pages change only from code.
 */
class ScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var measurePosition = 0

    private val swipeable = context.obtainStyledAttributes(attrs, R.styleable.ScrollViewPager)
        .run { getBoolean(R.styleable.ScrollViewPager_swipeable, true).also { recycle() } }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipeable && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = swipeable && super.onTouchEvent(ev)

    /**
     * Measures again for the page at [position], so the pager fits that page.
     */
    fun reMeasureCurrentPage(position: Int) {
        measurePosition = position
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        val page = (adapter as? BaseFragmentAdapter<*>)
            ?.takeIf { measurePosition < it.count }?.getItem(measurePosition)?.view
        if (page != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            heightSpec = MeasureSpec.makeMeasureSpec(page.measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
