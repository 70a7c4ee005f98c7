/*
 * Shows notices from CommonViewModel in a pull-to-refresh list. Every refresh calls notice(),
 * including the first one, which initData starts itself. The observer on noticeResponse stops the
 * refresh animation and then either fills NoticeAdapter or shows the empty hint. Load-more is
 * switched off, so each response replaces the whole list.
 */
package com.telvinix.yibankeji.ui.message

import androidx.lifecycle.Observer
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.message.adapter.NoticeAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_notice_index.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NoticeIndexActivity  : DinkBaseActivity() , OnRefreshListener, StatusAction {

    /**
     * Resolved through Koin only on first use. NONE means no locking, so it should be read only
     * from one thread.
     */
    private val commonViewModel: CommonViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<CommonViewModel>()
    }

    lateinit  var noticeAdapter: NoticeAdapter


    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice_index
    }

    override fun initView() {
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setEnableLoadMore(false)
        noticeAdapter = NoticeAdapter();
        recycler_view.adapter = noticeAdapter


    }

    override fun initData() {
        // Every emission ends the refresh animation. A null value changes neither the list nor the
        // status, and an empty list shows the hint while the old adapter contents stay in place.
        commonViewModel.noticeResponse.observe(this, Observer { it ->
            refresh_layout.finishRefresh()
            it?.let {
                if (it.isNotEmpty()) {
                    showComplete()
                    noticeAdapter.setList(it)
                } else {
                    showEmpty()
                }
            }
        })
        // Starts the first load by calling the listener method directly, not by waiting for a
        // pull.
        onRefresh(refresh_layout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData()
    }

    private fun requestData() {
        commonViewModel.notice()
    }

}
