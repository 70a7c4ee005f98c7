/*
 * Builds a two-tab wallet detail screen: a ViewPager holding the coin-flow and wealth-flow
 * fragments, with a MagicIndicator tab strip above it. initView runs initMagicIndicator, which
 * fills a lazy fragment adapter, attaches it to the pager, and then builds a CommonNavigator. The
 * navigator's adapter makes one scaling title for each entry of channelList and a fixed-width line
 * indicator. ViewPagerHelper.bind then links the strip to the pager, so swiping moves the
 * indicator and tapping a title changes the page. Titles and fragments are matched by position
 * only, so their order must agree.
 */
package com.telvinix.yibankeji.ui.mine.wallet

import android.content.Context
import android.graphics.Color
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.widget.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class WalletDetailActivity : DinkBaseActivity() {
    /**
     * Assigned only in initMagicIndicator, so reading it before initView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: BaseFragmentAdapter<DinkBaseFragment<WalletDetailActivity>>

    /**
     * Tab titles by position: entry i labels the i-th fragment added in initMagicIndicator, so
     * both must keep the same count and order.
     */
    private val channelList = arrayOf("丁币", "财富")

    override fun initView() {
        initMagicIndicator()
    }

    override fun initData() {
    }

    private fun initMagicIndicator() {
        pagerAdapter = BaseFragmentAdapter(this)
        pagerAdapter.addFragment(CoinFlowFragment())
        pagerAdapter.addFragment(WealthFlowFragment())
        pagerAdapter.setLazyMode(true);
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        findViewById<MagicIndicator>(R.id.magic_indicator).setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(context)
        // When the strip scrolls, the selected title is moved toward 65% of the navigator's width.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count comes from this array, not from the pager adapter, so adding a
                // fragment without a title leaves it with no tab.
                return channelList.size
            }
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView = ScaleTransitionPagerTitleView(context)
                pagerTitleView.text = channelList[index]
                pagerTitleView.textSize = 18f
                pagerTitleView.normalColor = ContextCompat.getColor(context, R.color.AAAAAA)
                pagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.C333333)
                // Tapping a title only changes the pager page; the indicator then follows through
                // the binding made at the end of initMagicIndicator.
                pagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.view_pager).currentItem = index }
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // fixed line width mode
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // dip2px converts dp into device pixels; on a 3x density screen, for example, 4 dp
                // becomes 12 px.
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 14.0).toFloat()
                // The 2 dp radius is half of the 4 dp line height, so both ends of the line are
                // fully rounded.
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                // The leading edge speeds up and the trailing edge slows down, so the line
                // stretches and then shrinks as it moves between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#D500F9"))
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Without this binding, page scroll events never reach the indicator, and the strip would
        // not follow swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator),  findViewById<ViewPager>(R.id.view_pager))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_detail
    }
}
