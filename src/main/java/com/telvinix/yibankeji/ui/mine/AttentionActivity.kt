/*
 * Shows a paged list of the members that memberId follows (type 1) or of its fans (any other
 * type), and lets the user toggle following from each row. initData reads the extras, wires the
 * adapter, triggers the first load and registers the observers. onRefresh and onLoadMore call
 * requestData with currentPage. The attentionListResponse observer replaces or appends rows and
 * advances currentPage. A status tap stores clickedPosition and status before the request, so the
 * attentionResponse observer can update that one row.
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
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.adapter.AttentionAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_attention.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class AttentionActivity : DinkBaseActivity(),
    OnRefreshLoadMoreListener, StatusAction, OnItemChildClickListener,
    OnItemClickListener {
    private val mineViewModel: MineViewModel by viewModel()
    private var fromPage: String? = null
    /**
     * Holds the next page to request: the list observer copies the response's current page and
     * adds one while more pages remain.
     */
    var currentPage = 1             //当前页码
    /**
     * Taken from the "memberId" extra and sent as targetMemberId for whichever list type selects.
     */
    var memberId = 0L
    /**
     * 1 loads follows and titles the bar dk_attention; any other value loads fans and titles it
     * fans.
     */
    var type = 0
    var personType = 1
    // the row of the last status tap and the state it asked for, for the attentionResponse observer
    private var clickedPosition = -1
    private var status = 0
    lateinit var attentionAdapter: AttentionAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_attention
    }

    override fun initView() {
        refresh_layout.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        memberId = getLong("memberId")
        type = getInt("type")
        personType = getInt("personType")
        //设置标题栏
        title_bar.setTitle(if (type == 1) getString(R.string.dk_attention) else getString(R.string.fans))

        //初始化关注列表
        attentionAdapter = AttentionAdapter(type, personType)
        // Only tv_status taps go to onItemChildClick; taps elsewhere on the row go to onItemClick.
        attentionAdapter.addChildClickViewIds(
            R.id.tv_status
        )
        attentionAdapter.setOnItemChildClickListener(this)
        attentionAdapter.setOnItemClickListener(this)
        //添加数据适配器
        recycler_view.adapter = attentionAdapter

        //手动触发下拉刷新
        this.onRefresh(refresh_layout)

        // An "updateAttention" message reloads from page 1; any other message text is ignored
        // here.
        mineViewModel.defUI.msgEvent.observe(this, Observer {
            when (it.msg) {
                "updateAttention" -> {
                    onRefresh(refresh_layout)
                }
            }
        })

        mineViewModel.attentionResponse.observe(this, Observer {
            // The response content is not read: the row takes the status computed in
            // requestAttention, and 102 is passed as the change payload for that position.
            attentionAdapter.data[clickedPosition].isAttention = status
            attentionAdapter.notifyItemChanged(clickedPosition, 102)
        })

        mineViewModel.attentionListResponse.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // The page number comes from the response, so any response whose current is 1 replaces
            // the list, whatever page was requested.
            currentPage = it.current
            if (currentPage == 1) {
                if (type == 2) {
                    // The first page of fans posts "updateFansUnread" on the same msgEvent stream
                    // this activity observes, but its own observer reacts only to
                    // "updateAttention".
                    mineViewModel.defUI.msgEvent.postValue(Message(0, "updateFansUnread"))
                }
                refresh_layout.finishRefresh()
                if (it.records.isNotEmpty()) {
                    showComplete()
                    attentionAdapter.setList(it.records)
                } else {
                    // An empty first page shows the empty hint and leaves the previous rows in the
                    // adapter.
                    showEmpty()
                }
            } else {
                refresh_layout.finishLoadMore()
                attentionAdapter.addData(it.records)
            }
            // Example: current 2 of 3 pages stores 3 for the next load-more; current 3 of 3 keeps
            // 3 and disables load-more.
            if (currentPage < it.pages) {
                currentPage++
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }

        })

    }


    /**
     * [OnRefreshLoadMoreListener.onLoadMore]
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    /**
     * [OnRefreshLoadMoreListener.onRefresh]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the response replace the list instead of appending to it.
        currentPage = 1
        requestData()
    }


    private fun requestData() {
        if (type == 1) {
            mineViewModel.getAttentionList(currentPage, targetMemberId = memberId)
        } else {
            mineViewModel.getFansList(currentPage, targetMemberId = memberId)
        }
    }

    /**
     * [OnItemClickListener.onItemClick]
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bundle = Bundle()
        // Opens the tapped member's homepage by passing its memberId under the "memberId" extra.
        bundle.putLong("memberId", attentionAdapter.data[position].memberId)
        ActivityUtils.startActivity(bundle, PersonalHomepageActivity::class.java)
    }

    /**
     * [OnItemChildClickListener.onItemChildClick]
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_status -> {
                requestAttention(position)
            }
        }
    }

    private fun requestAttention(position: Int) {
        // Both fields must be set before the request, because the attentionResponse observer reads
        // them when the result arrives.
        clickedPosition = position
        val bean = attentionAdapter.data[position]
        // Asks for the opposite state: isAttention 0 requests 1, and any other value requests 0.
        status = if (bean.isAttention == 0) 1 else 0
        mineViewModel.attention(
            bean.memberId,
            status
        )
    }


    /**
     * [StatusAction.getHintLayout]
     */
    override fun getHintLayout(): HintLayout {
        // Supplies the hint_layout view that showComplete and showEmpty act on.
        return findViewById(R.id.hint_layout)
    }
}
