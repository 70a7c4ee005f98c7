/*
 * Shows a paged list of wealth-flow records with pull-to-refresh and load-more. initView registers
 * the fragment as the refresh layout's listener and attaches the adapter, and initData loads the
 * first page by calling onRefresh. Each request asks the view model for currentPage and
 * re-registers one observer. The observer replaces the list for page 1 (or shows the empty state)
 * and appends for later pages. It then either advances currentPage or marks that there is no more
 * data.
 */
package com.telvinix.yibankeji.ui.mine.wallet

import androidx.recyclerview.widget.RecyclerView
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.mine.wallet.adapter.WealthFlowAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class WealthFlowFragment : DinkBaseFragment<WalletDetailActivity>(), OnRefreshLoadMoreListener, StatusAction {

    private val mineViewModel: MineViewModel by viewModel()

    lateinit var wealthFlowAdapter: WealthFlowAdapter

    /**
     * Holds the next page to request. It starts at 1, is reset to 1 by onRefresh, and is advanced
     * only by the response observer.
     */
    var currentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_wealth_flow
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(this)
        wealthFlowAdapter = WealthFlowAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = wealthFlowAdapter
    }

    override fun initData() {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        onRefresh(refreshLayout)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is not incremented here, because the observer already did that after the
        // previous response.
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        requestData()
    }

    private fun requestData() {
        mineViewModel.getWealthFlowList(currentPage)
        // keep a single observer so each response is handled once
        mineViewModel.wealthFlowListResponse.removeObservers(this)
        mineViewModel.wealthFlowListResponse.observe(this) {
            if (it == null) return@observe
            // The server's page number decides the branch below, not the local counter.
            currentPage = it.current
            if (currentPage == 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                if (it.records.isNotEmpty()) {
                    showComplete()
                    wealthFlowAdapter.setList(it.records)
                } else {
                    showEmpty()
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                wealthFlowAdapter.addData(it.records)
            }
            // Example: with current 2 of 3 pages, the next load-more asks for page 3. With current
            // 3 of 3, load-more is closed with no more data.
            if (currentPage < it.pages) {
                currentPage++
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun getHintLayout(): HintLayout {
        // showComplete and showEmpty from StatusAction act on this layout.
        return findViewById(R.id.hint_layout)
    }
}
