/*
 * Shows a ranking screen with three tabs, each a RankingFragment page in a ScrollViewPager, and a
 * MagicIndicator tab strip above them. initView first fits the toolbar to the status bar and
 * registers the scrim listener, then initMagicIndicator builds the pages and the tab strip. Pager
 * and strip are linked both ways: tapping a tab sets the pager's current item, and the pager's
 * page-change listener passes every scroll, select and state event back to the strip. While the
 * collapsing toolbar's scrim is shown or hidden, the title bar's colours are switched to match.
 */
package com.telvinix.yibankeji.ui.home

import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.frame.widget.ScrollViewPager
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.widget.XCollapsingToolbarLayout
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Implements OnScrimsListener so that onScrimsStateChange is called on this activity once initView
 * has registered it.
 */
class RankingActivity : DinkBaseActivity(), XCollapsingToolbarLayout.OnScrimsListener {

    /**
     * Assigned only in initMagicIndicator, so any access before initView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: BaseFragmentAdapter<DinkBaseFragment<RankingActivity>>
    /**
     * getCount returns this array's size, and a tab's index is used as the page index, so these
     * titles must match the fragments added below in count and in order.
     */
    private val channelList = arrayOf("人气榜", "财富榜", "经验榜")

    override fun getLayoutId(): Int {
        return R.layout.activity_ranking
    }

    override fun initView() {
        // ImmersionBar adjusts this toolbar so that its content is not drawn under the status bar
        // in immersive mode.
        ImmersionBar.setTitleBar(this, findViewById<Toolbar>(R.id.tool_bar))
        // The listener must be set before any scrolling, or the title bar keeps its layout colours
        // when the header collapses.
        findViewById<XCollapsingToolbarLayout>(R.id.collapsing_tool_bar_layout)
            .setOnScrimsListener(this)
        //初始化标签
        initMagicIndicator()
    }

    override fun initData() {
    }

    /**
     * 初始化标签
     */
    private fun initMagicIndicator() {
        pagerAdapter = BaseFragmentAdapter(this)
        // Pages 0, 1 and 2 get rankType 1, 2 and 3, which line up with the three titles in
        // channelList.
        pagerAdapter.addFragment(RankingFragment(1))
        pagerAdapter.addFragment(RankingFragment(2))
        pagerAdapter.addFragment(RankingFragment(3))
        //开启懒加载模式
        pagerAdapter.setLazyMode(true)

        findViewById<ScrollViewPager>(R.id.view_pager).apply {
            adapter = pagerAdapter
        }
        findViewById<MagicIndicator>(R.id.magic_indicator).apply {
            setBackgroundColor(Color.WHITE)
            val commonNavigator = CommonNavigator(this@RankingActivity.context)
            // CommonNavigator uses this fraction of the strip's width as the point the selected
            // tab is scrolled toward when the tabs overflow.
            commonNavigator.scrollPivotX = 0.35f
            commonNavigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return channelList.size
                }

                // Builds one tab on demand. SimplePagerTitleView switches between normalColor and
                // selectedColor as its tab is deselected or selected.
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val simplePagerTitleView = SimplePagerTitleView(context)
                    simplePagerTitleView.text = channelList[index]
                    simplePagerTitleView.textSize = 14f
                    simplePagerTitleView.background =
                        ContextCompat.getDrawable(context, R.drawable.shape_ranking_tab)
                    simplePagerTitleView.normalColor =
                        ContextCompat.getColor(context, R.color.AAAAAA)
                    simplePagerTitleView.selectedColor =
                        ContextCompat.getColor(context, R.color.D500F9)
                    // The lambda keeps this tab's index, so tapping tab 2 calls setCurrentItem(2).
                    // The pager is looked up again each time the tab is tapped.
                    simplePagerTitleView.setOnClickListener {
                        this@RankingActivity.findViewById<ScrollViewPager>(R.id.view_pager).setCurrentItem(index)
                    }
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    // WrapPagerIndicator draws a filled shape around the selected title, and it
                    // slides between titles as the pager scrolls.
                    val indicator = WrapPagerIndicator(context)
                    indicator.fillColor = Color.parseColor("#FCEAFF")
                    return indicator
                }
            }
            this.navigator = commonNavigator
        }
        findViewById<ScrollViewPager>(R.id.view_pager).apply {
            // Without this forwarding, the strip would not follow swipes: its highlight and
            // selected colours would change only when a tab is tapped.
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    this@RankingActivity.findViewById<MagicIndicator>(R.id.magic_indicator).onPageScrolled(
                        position, positionOffset, positionOffsetPixels
                    )
                }

                override fun onPageSelected(position: Int) {
                    this@RankingActivity.findViewById<MagicIndicator>(R.id.magic_indicator).onPageSelected(
                        position
                    )
                    //重新测量当前页面
                    this@RankingActivity.findViewById<ScrollViewPager>(R.id.view_pager).reMeasureCurrentPage(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    this@RankingActivity.findViewById<MagicIndicator>(R.id.magic_indicator).onPageScrollStateChanged(
                        state
                    )
                }
            })
        }
    }


    /**
     * shown true gives a dark title on a white bar, and false gives a white title on a transparent
     * bar. The title colour is set only when context is not null, but the background is set in
     * both cases.
     */
    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
        if (shown) {
            context?.let {
                findViewById<TitleBar>(R.id.title_bar).setTitleColor(
                    ContextCompat.getColor(
                        it, R.color.C333333
                    )
                )
            }
            findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.WHITE)
        } else {
            context?.let {
                findViewById<TitleBar>(R.id.title_bar).setTitleColor(
                    ContextCompat.getColor(
                        it, R.color.white
                    )
                )
            }
            findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
