/*
 * Lists blocked users page by page with pull-to-refresh and load-more, and lets the user open a
 * blocked member's page or unblock them. Requests go through mineViewModel, and two observers set
 * up once in initView apply the answers. One fills or extends the list and advances currentPage;
 * the other drops the row saved in removePosition after an unblock answer. initData and onRefresh
 * reset to page 1 before requesting.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.mine.setting.adapter.BlacklistAdapter
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_blacklist.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class BlacklistActivity : DinkBaseActivity(), OnRefreshLoadMoreListener, StatusAction,
    OnItemChildClickListener {

    override fun getHintLayout(): HintLayout {
        return hint_layout
    }


    /** Mine ViewModel */
    private val mineViewModel: MineViewModel by viewModel()

    lateinit var blacklistAdapter: BlacklistAdapter

    /** 当前页码 */
    var currentPage = 1

    /** The row whose unblock is under way. */
    private var removePosition = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_blacklist
    }

    override fun initView() {
        refresh_layout.setOnRefreshLoadMoreListener(this)

        blacklistAdapter = BlacklistAdapter()
        blacklistAdapter.addChildClickViewIds(R.id.iv_avatar, R.id.tv_remove)
        blacklistAdapter.setOnItemChildClickListener(this)

        recycler_view.adapter = blacklistAdapter

        // Observed once here, not on every request, so a page is added only once.
        mineViewModel.blacklistResponse.observe(this) {
            // A null answer is ignored, leaving the refresh or load-more indicator running.
            if (it == null) return@observe
            // currentPage takes the page the answer reports; page 1 replaces the whole list, or
            // shows the empty state when it has no records, and any later page is appended.
            currentPage = it.current
            if (currentPage == 1) {
                refresh_layout.finishRefresh()
                if (it.records.isNotEmpty()) {
                    showComplete()
                    blacklistAdapter.setList(it.records)
                } else {
                    showEmpty()
                }
            } else {
                refresh_layout.finishLoadMore()
                blacklistAdapter.addData(it.records)
            }
            // currentPage is then pointed at the next page to fetch: current 1 of 3 pages becomes
            // 2, so load-more asks for page 2, while current 3 of 3 stays 3 and closes load-more.
            if (currentPage < it.pages) {
                currentPage += 1
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        }

        // Observed once, so an unblock removes only the row it was asked for.
        mineViewModel.blackResponse.observe(this, Observer {
            toast(R.string.dk_toast_operate_success)
            blacklistAdapter.data.removeAt(removePosition)
            blacklistAdapter.notifyItemRemoved(removePosition)
            // Later rows shift up by one, so their range is rebound: with 5 rows and
            // removePosition 1, four rows remain and positions 1 to 3 are refreshed.
            blacklistAdapter.notifyItemRangeChanged(removePosition, blacklistAdapter.data.size - removePosition)

        })
    }

    override fun initData() {
        onRefresh(refresh_layout)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        requestData()
    }

    /**
     * 请求数据
     */
    private fun requestData() {
        mineViewModel.getBlacklist(currentPage)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_avatar -> {
                // 去个人主页
                val userInfoBean = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)

                // A tap on the user's own avatar, matched against the userInfo stored in SPUtils,
                // finishes DynamicDetailActivity and posts Message(0, "mine") instead of opening a
                // profile; any other member opens PersonalHomepageActivity with its memberId.
                if (userInfoBean?.id == blacklistAdapter.data[position].memberId) {
                    ActivityUtils.finishActivity(DynamicDetailActivity::class.java)
                    mineViewModel.defUI.msgEvent.postValue(Message(0, "mine"))
                } else {
                    val bundle = Bundle()
                    bundle.putLong(
                        "memberId",
                        blacklistAdapter.data[position].memberId
                    )
                    ActivityUtils.startActivity(bundle, PersonalHomepageActivity::class.java)
                }


            }
            R.id.tv_remove -> {

                removeBlacklist(position)
            }
        }

    }


    private fun removeBlacklist(position: Int) {

        var blacklistBean = blacklistAdapter.data[position]
        // The position is stored before calling black with 0, so the blackResponse observer knows
        // which row to remove when the answer arrives.
        removePosition = position
        mineViewModel.black(blacklistBean.memberId, 0)


    }
}
