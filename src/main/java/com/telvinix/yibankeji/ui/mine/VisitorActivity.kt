/*
 * Builds a two-tab screen in which view_pager holds two VisitorFragment pages, made with type 1
 * and type 2, and a CommonNavigator draws the channelList titles in magic_indicator above it. The
 * two are kept in step both ways: ViewPagerHelper.bind moves the indicator when the pager is
 * swiped, and a title click sets the pager's current item. All setup runs from initView through
 * initMagicIndicator, and initData does nothing.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import kotlinx.android.synthetic.main.activity_visitor.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class VisitorActivity : DinkBaseActivity() {

    /**
     * Titles are matched to pages by index, so entry 0 labels the type-1 fragment and entry 1 the
     * type-2 fragment; getCount reads this array's size, not the adapter's page count, so the two
     * must stay the same length.
     */
    private val channelList: Array<String> = arrayOf("谁看过我", "我看过谁")

    lateinit var pagerAdapter: BaseFragmentAdapter<DinkBaseFragment<VisitorActivity>>


    override fun getLayoutId(): Int {
        return R.layout.activity_visitor
    }

    override fun initView() {

        initMagicIndicator()
    }

    override fun initData() {
    }

    private fun initMagicIndicator() {

        // The fragments are added in order 1 then 2, which fixes their pager positions 0 and 1 to
        // match channelList.
        pagerAdapter = BaseFragmentAdapter<DinkBaseFragment<VisitorActivity>>(this)

        pagerAdapter.addFragment(VisitorFragment(1))
        pagerAdapter.addFragment(VisitorFragment(2))
        pagerAdapter.setLazyMode(true)
        view_pager.adapter = pagerAdapter

        magic_indicator.setBackgroundColor(Color.WHITE)

        val commonNavigator = CommonNavigator(getContext())
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return channelList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = channelList[index]
                simplePagerTitleView.textSize = 15f
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.C999999)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.D500F9)
                simplePagerTitleView.setOnClickListener { view_pager.currentItem = index }
                return simplePagerTitleView
            }

            // Returning null draws no indicator line, so only the switch from normalColor to
            // selectedColor marks the chosen tab.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        magic_indicator.navigator = commonNavigator

        ViewPagerHelper.bind(magic_indicator, view_pager)


        val titleContainer = commonNavigator.getTitleContainer()
        // SHOW_DIVIDER_MIDDLE draws the divider only between titles, never before the first or
        // after the last, so these two titles get exactly one gap.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // Transparent divider used only as a 30dp gap between titles
        titleContainer.dividerDrawable = object : ColorDrawable() {
            // The container sizes each divider from its intrinsic width, which a plain
            // ColorDrawable does not set; overriding it gives the gap its width, with 30dp turned
            // into pixels for the screen density.
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(getContext(), 30.0)
            }
        }
    }
}
