/*
 * Shows a paged news list with pull-to-refresh and load-more, and opens a detail screen when an
 * item is tapped. initView sets up the listeners and adapter and observes the view model's
 * response; initData loads the first page through onRefresh. Refresh and load-more both request
 * the page held in currentPage. The observer then sets currentPage from each response, replacing
 * the list for page 1 and appending otherwise.
 */
package com.telvinix.yibankeji.ui.home

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.entity.SquareListBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.home.adapter.NewsAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : DinkBaseFragment<MainActivity>(), OnRefreshListener, OnLoadMoreListener, OnItemClickListener,
    StatusAction {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * 通过koin注入
     */
    private val homeViewModel: HomeViewModel by viewModel()

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        newsAdapter = NewsAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = newsAdapter
        newsAdapter.setOnItemClickListener(this)
        // Null responses are ignored. The page number in the response, not the one requested,
        // decides whether the list is replaced or appended to.
        homeViewModel.newsListResponse.observe(this, Observer { response: SquareListBean? ->
            if (null == response) return@Observer
            currentPage = response.current
            if (currentPage == 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // An empty first page shows the empty hint and leaves the adapter's previous items
                // in place.
                if (response.records.isNotEmpty()) {
                    showComplete()
                    newsAdapter.setList(response.records)
                } else {
                    showEmpty()
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                newsAdapter.addData(response.records)
            }
            // Advances the page for the next onLoadMore, e.g. current 2 of 3 pages becomes 3;
            // current 3 of 3 disables further loading.
            if (currentPage < response.pages) {
                currentPage++
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun initData() {
        val refreshLayout: SmartRefreshLayout = requireView().findViewById(R.id.refresh_layout)
        onRefresh(refreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the observer treat the reply as a fresh list.
        currentPage = 1
        requestData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Uses currentPage as already advanced by the observer after the previous reply.
        requestData()
    }

    private fun requestData() {
        homeViewModel.getNewsList(currentPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bundle = Bundle()
        // The position indexes the adapter's data directly, and the item's id is passed under the
        // key "id".
        val squareBean: SquareBean = newsAdapter.data[position]
        bundle.putLong("id", squareBean.id)
        startWithLoginActivity(bundle, NewsDetailActivity::class.java)
    }

    var currentPage = 1

    /**
     * Assigned in initView, so reading it earlier throws.
     */
    lateinit var newsAdapter: NewsAdapter

}
