/*
 * Shows the visitor records for one type as a paged list with pull-to-refresh and load-more. A
 * refresh resets currentPage to 1, and both gestures call requestData, which asks MineViewModel
 * for that page. The reply comes back through the visitorListResponse observer, which replaces the
 * list for page 1 or appends for later pages, then moves currentPage on or marks the end. Tapping
 * a row opens PersonalHomepageActivity for that record's memberId.
 */
package com.telvinix.yibankeji.ui.mine

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.mine.adapter.VisitorAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_visitor.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class VisitorFragment() : DinkBaseFragment<VisitorActivity>(),
    OnRefreshLoadMoreListener, StatusAction,
    OnItemClickListener {

    /**
     * The type goes into the arguments, so the fragment manager can make this page again.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * This is read again on each access, and requireArguments throws if no arguments bundle was
     * ever set, so the page has to be given arguments, as the type constructor does.
     */
    val type: Int get() = requireArguments().getInt("type")

    private val mineViewModel: MineViewModel by viewModel()

    /**
     * This holds the next page to request: after the reply for page 2 of 5 it becomes 3, which
     * onLoadMore then asks for.
     */
    var currentPage = 1

    lateinit var visitorAdapter: VisitorAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_visitor
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun initView() {

        refresh_layout.setOnRefreshLoadMoreListener(this)

        visitorAdapter = VisitorAdapter(type)
        visitorAdapter.setOnItemClickListener(this)

        recycler_view.adapter = visitorAdapter
    }

    override fun initData() {

        onRefresh(refresh_layout)

        mineViewModel.visitorListResponse.observe(this, Observer {

            if (it == null) return@Observer

            // The branch taken below depends on the page number the reply reports, not on the
            // number that was sent.
            currentPage = it.current

            if (currentPage == 1) {
                mineViewModel.defUI.msgEvent.postValue(Message(0, "updateVisitorUnread"))
                refresh_layout.finishRefresh()

                if (it.records.isNotEmpty()) {
                    showComplete()
                    visitorAdapter.setList(it.records)
                } else {
                    showEmpty()
                }

            } else {
                refresh_layout.finishLoadMore()
                visitorAdapter.addData(it.records)
            }

            // For example, current 1 with 4 pages moves on to 2, while current 4 with 4 pages, or
            // an empty first page reporting 0 pages, stops load-more.
            if (currentPage < it.pages) {
                currentPage += 1
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }

        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        requestData()
    }

    private fun requestData() {
        mineViewModel.getVisitorList(currentPage, type = type)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // The bundle carries memberId as an extra to the started activity.
        val bundle = Bundle()
        // The position indexes adapter data.
        bundle.putLong("memberId", visitorAdapter.data[position].memberId)
        ActivityUtils.startActivity(bundle, PersonalHomepageActivity::class.java)
    }
}
