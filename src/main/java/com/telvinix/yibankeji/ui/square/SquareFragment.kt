/*
 * Shows a paged feed of square posts in a pull-to-refresh list and keeps each row's like count and
 * follow state in step with app messages. Refresh and load-more both call the view model with
 * currentPage, and the list observer then replaces or appends rows and moves the page on. Taps
 * record clickedPosition, which the shared message observer later uses to patch that row. Like
 * taps store likePosition and likeOperate, which the like-response observer reads to adjust the
 * count and then broadcast a "dynamicLike" message.
 */
package com.telvinix.yibankeji.ui.square

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.dialog.SquareMoreBottomDialog
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.adapter.SquareAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_square.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class SquareFragment : DinkBaseFragment<MainActivity>(),OnRefreshListener, OnLoadMoreListener,OnItemClickListener,OnItemChildClickListener,
    StatusAction {

    /**
     * Supplied by Koin; its defUI.msgEvent carries messages that this fragment both observes and
     * posts.
     */
    private val squareViewModel by viewModel<SquareViewModel>()

    /**
     * Page to request next: reset to 1 on refresh, replaced by the server's current page, then
     * incremented while more pages remain.
     */
    private var currentPage = 1

    private lateinit var squareAdapter: SquareAdapter

    /**
     * Row of the last item or child tap, or -1 before any tap and after onDestroy; the
     * "dynamicLikeSquare" and "updateAttention" messages patch this row.
     */
    private var clickedPosition = -1
    /** The row of the like awaiting its answer; a later tap on another row leaves it. */
    private var likePosition = -1

    /**
     * 1 to like and 0 to unlike, chosen in modifyLike and read back when the like response
     * arrives.
     */
    private var likeOperate = 0

    override fun getLayoutId() = R.layout.fragment_square

    override fun initView() {
        refresh_layout.setOnRefreshListener (this@SquareFragment)
        refresh_layout.setOnLoadMoreListener (this@SquareFragment)

        squareAdapter = SquareAdapter()
        recycler_view.adapter = squareAdapter
        squareAdapter.setOnItemClickListener(this)
        // Only these three child views are routed to onItemChildClick.
        squareAdapter.addChildClickViewIds(R.id.iv_avatar,R.id.iv_attention,R.id.tv_praise)
        squareAdapter.setOnItemChildClickListener(this)
    }

    override fun initData() {
        // Requests the first page before the observers below are registered; LiveData still hands
        // the latest value to an observer once it becomes active.
        onRefresh(refresh_layout)
        squareViewModel.defUI.msgEvent.observe(this, Observer {
            when (it.msg) {
                "releaseDynamic", "authSuccess" -> onRefresh(refresh_layout)
                //动态点赞刷新
                "dynamicLikeSquare" -> {
                    // Replaces the whole bean at the tapped row; payload 100 is the same one used
                    // by every like update here.
                    squareAdapter.data[clickedPosition] = it.obj as SquareBean
                    squareAdapter.notifyItemChanged(clickedPosition, 100)
                }
                //作者关注刷新
                "newsAttention" -> {
                    val bean = it.obj as SquareBean
                    // Sets isAttention on every row by the same author but calls no notify, so the
                    // rows show the change only when they are next bound.
                    squareAdapter.data.forEach { square ->
                        if (bean.memberId == square.memberId) {
                            square.isAttention = bean.isAttention
                        }
                    }
                }
                //更新关注
                "updateAttention"->{
                    // Matches rows against the author of the tapped row and takes the new value
                    // from arg1 rather than from a bean.
                    squareAdapter.data.forEach {square ->
                        if (squareAdapter.data[clickedPosition].memberId == square.memberId) {
                            square.isAttention = it.arg1
                        }
                    }
                }
                "dynamicLikeOther", "dynamicLikeMine", "dynamicListLikeOther", "dynamicListLikeMine" -> {
                    val bean = it.obj as SquareBean
                    // Matches by post id rather than by position, so a like made on another screen
                    // reaches the right row.
                    squareAdapter.data.forEachIndexed { index, square ->
                        if (bean.id == square.id) {
                            square.isLike = bean.isLike
                            square.likeNum = bean.likeNum
                            squareAdapter.notifyItemChanged(index, 100)
                        }
                    }
                }
            }
        })
        squareViewModel.squareListResponse.observe(this, Observer {
            // A null response is ignored and leaves the refresh and load-more indicators as they
            // are.
            it?: return@Observer
            currentPage = it.current
            // Page 1 means a refresh: an empty record list shows the empty hint; otherwise the
            // list is replaced.
            if (currentPage==1){
                refresh_layout.finishRefresh()
                if (it.records.isNotEmpty()){
                    showComplete()
                    squareAdapter.setList(it.records)
                }else{
                    showEmpty()
                }
            }else{
                refresh_layout.finishLoadMore()
                squareAdapter.addData(it.records)
            }
            // Example: current 2 of 5 pages sets currentPage to 3 for the next load; current 5 of
            // 5 stops load-more and leaves currentPage at 5.
            if (currentPage<it.pages){
                currentPage++
            }else{
                refresh_layout.finishLoadMoreWithNoMoreData()
            }

        })
        squareViewModel.likeResponse.observe(this, Observer {
            // likeOperate: 1 为点赞，0 为取消点赞
            val square = squareAdapter.data[likePosition]
            if (likeOperate == 1) {
                square.likeNum = square.likeNum + 1
            } else {
                square.likeNum = square.likeNum - 1
            }
            square.isLike = likeOperate
            squareAdapter.notifyItemChanged(likePosition, 100)

            // Posted after the local update so that listeners receive the updated count and
            // isLike.
            squareViewModel.defUI.msgEvent.postValue(
                Message(
                    0,
                    "dynamicLike",
                    obj = square
                )
            )
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        requestData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    private fun requestData() {
        // Passes -1L as targetMemberId for every page of this list.
        squareViewModel.getSquareList(currentPage, targetMemberId = -1L)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        clickedPosition = position
        val bundle = Bundle()
        // The detail screen receives the post id and "square" as its origin.
        bundle.putLong("id", squareAdapter.data[position].id)
        bundle.putString("fromPage", "square")
        ActivityUtils.startActivity(bundle, DynamicDetailActivity::class.java)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        clickedPosition = position
        when (view.id) {
            R.id.iv_avatar ->{
                val userInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
                // A missing stored userInfo counts as someone else's avatar; tapping your own
                // avatar posts "mine" instead of opening a homepage.
                if (userInfo==null||userInfo.id != squareAdapter.data[position].memberId){
                    val bundle = Bundle()
                    bundle.putLong("memberId",squareAdapter.data[position].memberId)
                    startWithAuthActivity(bundle, PersonalHomepageActivity::class.java)
                }else{
                    squareViewModel.defUI.msgEvent.postValue(
                        Message(
                            0,
                            "mine"
                        )
                    )
                }
            }
            R.id.iv_attention->{
                if (isAuth()){
                    // The dialog gets this fragment's view model, so its results arrive through
                    // the same observers.
                    SquareMoreBottomDialog.Builder(this@SquareFragment.requireContext())
                        .initViewModel(squareViewModel)
                        .setSquareBean(squareAdapter.data[position])
                        .show()
                }else{
                    startAuthActivity()
                }
            }
            R.id.tv_praise -> {
                if (isAuth()) {
                    modifyLike(position)
                } else {
                    startAuthActivity()
                }

            }
        }
    }

    private fun modifyLike(position: Int) {
        likePosition = position
        val bean = squareAdapter.data[position]
        // Toggles: isLike 1 sends 0 (unlike); any other value sends 1 (like).
        likeOperate = if (bean.isLike == 1) 0 else 1
        squareViewModel.modifyLike(bean.id, likeOperate,1)
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        clickedPosition = -1
    }
}
