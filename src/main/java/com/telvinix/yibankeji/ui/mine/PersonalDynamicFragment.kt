/*
 * Shows a paged list of one member's posts, with load-more and no pull-to-refresh, and lets the
 * user like or unlike each post. requestData asks the shared view model for currentPage of this
 * member's posts, and the list observer fills the adapter and advances currentPage. A like tap
 * records clickedPosition and likeOperate before calling the view model. The likeResponse observer
 * then updates that item and posts "dynamicListLikeOther" on the shared message event. A
 * "dynamicLikeOther" message replaces the item at clickedPosition, so clickedPosition must still
 * point at the right item when responses and messages arrive.
 */
package com.telvinix.yibankeji.ui.mine

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.mine.adapter.MineDynamicAdapter
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.fragment_personal_dynamic.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * 个人主页动态
 */
class PersonalDynamicFragment() : DinkBaseFragment<PersonalHomepageActivity>(),
    OnLoadMoreListener, StatusAction, OnItemClickListener, OnItemChildClickListener {

    // The member goes into the arguments and the homepage's own view model is looked up, so the
    // fragment manager can make this page again.
    constructor(memberId: Long) : this() {
        arguments = Bundle().apply { putLong("memberId", memberId) }
    }

    val mineViewModel: MineViewModel by sharedViewModel()
    /**
     * Read from the arguments on every access, and requireArguments throws if the fragment has no
     * arguments.
     */
    val memberId: Long get() = requireArguments().getLong("memberId")

    /**
     * The next page to request, overwritten by the response's current page and then advanced.
     */
    private var currentPage = 1
    lateinit var mineDynamicAdapter: MineDynamicAdapter
    /**
     * Set by both item clicks and like taps, and reset to -1 on destroy.
     */
    private var clickedPosition = -1    //点击的item位置
    /**
     * 1 for a like request and 0 for an unlike, kept so the response observer knows which way to
     * change the count.
     */
    private var likeOperate = 0//点赞操作

    override fun getLayoutId(): Int = R.layout.fragment_personal_dynamic

    override fun initView() {
        //刷新视图
        view!!.refresh_layout.setEnableRefresh(false)
        view!!.refresh_layout.setOnLoadMoreListener(this)

        //列表
        mineDynamicAdapter = MineDynamicAdapter(2)
        mineDynamicAdapter.setOnItemClickListener(this)
        // Only the praise view is routed to onItemChildClick.
        mineDynamicAdapter.addChildClickViewIds(R.id.tv_praise)
        mineDynamicAdapter.setOnItemChildClickListener(this)
        view!!.recycler_view.adapter = mineDynamicAdapter
    }

    override fun initData() {
        requestData()

        //订阅消息
        mineViewModel.defUI.msgEvent.observe(this, Observer { message ->

            when (message.msg) {
                "dynamicLikeOther" -> {//动态点赞
                    // Relies on clickedPosition having been set by onItemClick before the detail
                    // page was opened, and an index of -1 would throw.
                    mineDynamicAdapter.data[clickedPosition] = message.obj as SquareBean
                    mineDynamicAdapter.notifyItemChanged(clickedPosition, 100)
                }
            }

        })

        mineViewModel.squareListResponse.observe(this, Observer {

            if (it == null) return@Observer

            // The page number returned by the response, not the one that was requested.
            currentPage = it.current
            // Page 1 replaces the list or shows the empty state, and lets loading more start again.
            // Later pages are appended.
            if (currentPage == 1) {//第一页
                view!!.refresh_layout.finishRefresh()
                if (it.records.isNotEmpty()) {
                    showComplete()
                    mineDynamicAdapter.setList(it.records)
                } else {
                    showEmpty()
                }

            } else {//加载更多
                view!!.refresh_layout.finishLoadMore()
                mineDynamicAdapter.addData(it.records)
            }

            // For example, with pages 3 and current 1 the next request asks for page 2, and with
            // current 3 loading more is closed.
            if (currentPage < it.pages) {
                currentPage++
            } else {
                view!!.refresh_layout.finishLoadMoreWithNoMoreData()
            }

        })

        //点赞/取消点赞
        mineViewModel.likeResponse.observe(this, Observer {
            // Takes the position from modifyLike and adjusts the count locally instead of
            // reloading. For example, likeNum 5 with likeOperate 1 becomes 6.
            val squareBean = mineDynamicAdapter.data[clickedPosition]
            squareBean.isLike = likeOperate
            squareBean.likeNum =
                if (likeOperate==1)
                    squareBean.likeNum + 1
                else
                    squareBean.likeNum - 1
            mineDynamicAdapter.notifyItemChanged(clickedPosition, 100)

            //发送消息
            mineViewModel.defUI.msgEvent.postValue(
                Message(
                    code = 0, msg = "dynamicListLikeOther", obj = squareBean
                )
            )
        })
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    /**
     * 刷新列表相关
     */
    fun refreshData() {
        // The response for page 1 then replaces the list, or shows the empty state if there are no
        // records.
        currentPage = 1
        requestData()
    }

    private fun requestData() {
        mineViewModel.getSquareList(currentPage, targetMemberId = memberId)
    }


    /**
     * 子view点击
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_praise -> {

                modifyLike(position)

            }
            else -> {}
        }

    }

    /**
     * 点赞/取消点赞
     */
    private fun modifyLike(position: Int) {
        clickedPosition = position
        val squareBean = mineDynamicAdapter.data[position]
        // Toggles the state: a post with isLike 1 sends 0 (unlike), and any other value sends 1
        // (like).
        likeOperate = if (squareBean.isLike == 1) 0 else 1
        mineViewModel.modifyLike(squareBean.id, likeOperate, 1)
    }

    /**
     *列表item点击
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        clickedPosition = position
        val bundle = Bundle().apply {
            // The detail screen receives the post id and the origin tag "otherDynamic".
            putLong("id", mineDynamicAdapter.data[position].id)
            putString("fromPage","otherDynamic")
        }

        ActivityUtils.startActivity(bundle, DynamicDetailActivity::class.java)
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the index so that a stale position is not used afterwards.
        clickedPosition = -1
    }
}
