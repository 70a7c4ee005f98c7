/*
 * Shows a paged list of coin flow records with pull-to-refresh and load-more. A refresh resets
 * currentPage to 1 before requesting, and load-more requests currentPage as it stands. The
 * ViewModel's response LiveData drives the rest. The page number the response reports decides
 * whether the adapter list is replaced or appended. currentPage is then advanced so the next
 * load-more asks for the following page.
 */
package com.telvinix.yibankeji.ui.mine.wallet

import androidx.lifecycle.Observer

import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.mine.wallet.adapter.CoinFlowAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.fragment_coin_flow.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class CoinFlowFragment : DinkBaseFragment<WalletDetailActivity>(),OnRefreshLoadMoreListener, StatusAction {
    lateinit var coinFlowAdapter: CoinFlowAdapter
    private val mineViewModel by viewModel<MineViewModel>()
    /**
     * Holds the page the next request asks for. Each response overwrites it, and it is incremented
     * while more pages remain.
     */
    var currentPage=1

    override fun getLayoutId(): Int = R.layout.fragment_coin_flow

    override fun initView() {
        refresh_layout.setOnRefreshLoadMoreListener(this)
        coinFlowAdapter= CoinFlowAdapter()
        recycler_view.adapter=coinFlowAdapter
        mineViewModel.dingCoinFlowListResponse.observe(this, Observer {
            if(it==null) return@Observer
            // Replace or append is decided by the server's reported page, not local state. For
            // example, at current 2 of 3 pages the records are appended and currentPage becomes 3.
            // A response at current 3 then ends loading with no more data.
            currentPage=it.current
            if (currentPage==1){
                refresh_layout.finishRefresh()
                if (it.records.isNotEmpty()){
                    showComplete()
                    coinFlowAdapter.setList(it.records)
                }else {
                    // An empty first page shows the empty hint. It still falls through to the page
                    // check below, which ends load-more.
                    showEmpty()
                }
            }else{
                refresh_layout.finishLoadMore()
                coinFlowAdapter.addData(it.records)
            }
            if (currentPage<it.pages){
                currentPage++
            }else{
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun initData() {
        // The first load goes through onRefresh so currentPage starts at 1.
        onRefresh(refresh_layout)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage=1
        requestData()
    }

    private fun requestData(){
        mineViewModel.getDingCoinFlowList(currentPage)
    }

    override fun getHintLayout(): HintLayout = findViewById(R.id.hint_layout)
}
