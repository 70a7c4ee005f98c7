/*
 * Shows a paged list of received gifts with pull-to-refresh and load-more. initView connects the
 * refresh layout and the adapter. initData asks for page 1 through onRefresh, then observes
 * receiveFlowerResponse. Each response either replaces the list (page 1) or appends to it (later
 * pages), then sets currentPage to the page the next onLoadMore should ask for.
 */
package com.telvinix.yibankeji.ui.mine

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.adapter.GiftAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReceivedGiftActivity : DinkBaseActivity(), OnRefreshLoadMoreListener, StatusAction {
    private val mineViewModel:MineViewModel by viewModel()
    lateinit var giftAdapter: GiftAdapter
    /**
     * Page number for the next request; onRefresh resets it to 1, and each response sets it from
     * the server's current page plus one while more pages remain.
     */
    var currentPage =1

    override fun getLayoutId(): Int {
        return R.layout.activity_received_gift
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(this)
        giftAdapter= GiftAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter=giftAdapter

    }

    override fun initData() {
        onRefresh(findViewById(R.id.refresh_layout))

        mineViewModel.receiveFlowerResponse.observe(this, Observer {
            if (it==null)return@Observer
            findViewById<AppCompatTextView>(R.id.tv_total).text= String.format(getString(R.string.dk_total_received_gift),it.total)
            // The page number comes from the response rather than the local counter, so
            // replace-or-append follows the page the server actually returned.
            currentPage=it.current
            if (currentPage==1){
                // Only a first-page response posts updateGiftUnread, so loading later pages does
                // not post it again.
                mineViewModel.defUI.msgEvent.postValue(Message(0,"updateGiftUnread"))
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                if (it.records.isNotEmpty()){
                    showComplete()
                    giftAdapter.setList(it.records)
                }else{
                    showEmpty()
                }
            }else{
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                giftAdapter.addData(it.records)
            }
            // With pages=3, a response for page 1 moves currentPage to 2 for the next load-more,
            // while a response for page 3 leaves it at 3 and turns off further loading.
            if (currentPage<it.pages){
                currentPage++
            }else{
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage=1
        requestData()
    }


    private fun requestData(){
        mineViewModel.getReceiveFlowers(currentPage)
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

}
