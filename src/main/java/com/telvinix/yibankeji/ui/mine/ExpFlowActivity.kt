/*
 * Shows the experience-flow records as a paged RecyclerView list with pull-to-refresh and
 * load-more. Refresh resets currentPage to 1 and load-more reuses it, and both request that page
 * through getExpFlowList. A single observer on expFlowListResponse uses the returned page number
 * to decide whether to replace or append the list. It then moves currentPage forward until the
 * last page, where load-more is turned off. initData registers this observer before it starts the
 * first refresh.
 */
package com.telvinix.yibankeji.ui.mine

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.adapter.ExpFlowAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 经验流水页面
 */
class ExpFlowActivity : DinkBaseActivity(), OnRefreshLoadMoreListener, StatusAction{
    private val mineViewModel: MineViewModel by viewModel()
    lateinit var expFlowAdapter: ExpFlowAdapter
    /**
     * The page to request next; it is set from the response's current field and then incremented
     * while more pages remain.
     */
    var currentPage = 1;

    override fun getLayoutId(): Int {
        return R.layout.activity_exp_flow
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(this)
        expFlowAdapter = ExpFlowAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = expFlowAdapter
    }

    override fun initData() {
        mineViewModel.expFlowListResponse.observe(this, Observer {
            if(it == null) return@Observer
            currentPage = it.current
            // Page 1 means a refresh: the list is replaced, or the empty hint is shown when there
            // are no records.
            if(currentPage == 1){
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                if(it.records.size > 0){
                    showComplete()
                    expFlowAdapter.setList(it.records)
                } else {
                    showEmpty()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                expFlowAdapter.addData(it.records)
            }
            // Example: with pages = 3, the page-2 response sets currentPage to 3; the page-3
            // response then reaches the else branch and stops load-more.
            if(currentPage < it.pages){
                currentPage += 1
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        })
        // Starts the first load by hand, once the observer is registered.
        onRefresh(findViewById(R.id.refresh_layout))
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        requestData()
    }

    private fun requestData(){
        mineViewModel.getExpFlowList(currentPage)
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }
}
