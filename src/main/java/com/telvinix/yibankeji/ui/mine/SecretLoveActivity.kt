/*
 * Shows a paged list of members with a per-row status toggle. Paging works the same way: onRefresh
 * or onLoadMore asks for currentPage, and the list observer replaces or appends rows. Tapping a
 * row opens that member's homepage. If the member is the current user, it instead closes
 * DynamicDetailActivity and posts a "mine" message. Tapping the status view stores the row and the
 * operation, then calls secretLove. The secretLoveResponse observer writes that stored operation
 * into the stored row, so both values must be set before the request is made.
 */
package com.telvinix.yibankeji.ui.mine

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.adapter.SecretLoveAdapter
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecretLoveActivity : DinkBaseActivity(), OnRefreshLoadMoreListener, StatusAction,
    OnItemChildClickListener,OnItemClickListener {

    private val mineViewModel: MineViewModel by viewModel()

    lateinit var secretLoveAdapter: SecretLoveAdapter

    /**
     * Same paging counter as the list observer below: reset to 1 on refresh, and set to the
     * server's page plus one while pages remain.
     */
    var currentPage = 1
    // the row of the last status tap and the operation it sent, for the secretLoveResponse observer
    private var clickedPosition = -1
    /**
     * Value last sent to secretLove: 1 when the row had isLove 0, otherwise 0.
     */
    private var operate = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_secret_love
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(this)
        secretLoveAdapter = SecretLoveAdapter()
        secretLoveAdapter.addChildClickViewIds(R.id.tv_status)
        secretLoveAdapter.setOnItemChildClickListener(this)
        secretLoveAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = secretLoveAdapter
    }

    override fun initData() {

        onRefresh(findViewById(R.id.refresh_layout))
        mineViewModel.secretLoveResponse.observe(this, Observer {
            // The response content is not read; the row is updated from the values saved when the
            // status was tapped.
            secretLoveAdapter.data[clickedPosition].isLove = operate
            // Passes 103 as the change payload, so the adapter is notified of a partial change
            // rather than a plain full rebind.
            secretLoveAdapter.notifyItemChanged(clickedPosition, 103)
        })
        // Observe once; each page request only triggers a new load
        mineViewModel.secretLoveListResponse.observe(this, Observer {
            if (it == null) return@Observer

            // Taking the page from the response decides whether rows are replaced (page 1) or
            // appended.
            currentPage = it.current
            if (currentPage == 1) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                if (it.records.isNotEmpty()) {
                    showComplete()
                    secretLoveAdapter.setList(it.records)
                } else {
                    showEmpty()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                secretLoveAdapter.addData(it.records)
            }
            // Example: pages=2 and current=1 move currentPage to 2; current=2 marks no more data.
            if (currentPage < it.pages) {
                currentPage++
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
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
        mineViewModel.getSecretLoveList(currentPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The stored user info is read again on each tap so the comparison uses the currently
        // saved user.
        mUserInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
        // A row that belongs to the current user leads to the user's own page instead of a
        // homepage.
        if (mUserInfo?.id == secretLoveAdapter.data[position].memberId){
            ActivityUtils.finishActivity(DynamicDetailActivity::class.java)
            mineViewModel.defUI.msgEvent.postValue(Message(0,"mine"))

        }else{
            val bundle=Bundle()
            // The target member is passed as a Long under the "memberId" key.
            bundle.putLong("memberId",secretLoveAdapter.data[position].memberId)
            ActivityUtils.startActivity(bundle,PersonalHomepageActivity::class.java)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_status -> {
                requestSecretLove(position)
            }
        }

    }


    private fun requestSecretLove(position: Int) {

        clickedPosition = position
        val secretLoveBean = secretLoveAdapter.data[position]
        // Toggle: a row with isLove 0 sends 1, and any other value sends 0. For example, isLove 1
        // sends 0 and the row becomes 0 when the response arrives.
        if (secretLoveBean.isLove == 0) operate = 1 else operate = 0

        mineViewModel.secretLove(secretLoveBean.memberId, operate)


    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }
}
