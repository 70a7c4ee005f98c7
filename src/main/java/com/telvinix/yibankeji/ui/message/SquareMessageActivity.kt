/*
 * Shows a paged list of square messages of one kind, loaded through MessageViewModel: comments
 * when the "type" extra is 1, praises otherwise. Refresh and load-more both call requestData with
 * currentPage. The response observer both fills the adapter and advances currentPage, so that
 * observer decides which page comes next. Tapping a row opens the dynamic and tapping the avatar
 * or name opens a profile. Tapping reply opens an input bar whose text is sent through
 * SquareViewModel, and a confirmed reply reloads the list from page 1.
 */
package com.telvinix.yibankeji.ui.message

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareMessageListBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.message.adapter.SquareMessageAdapter
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.ui.square.SquareViewModel
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_square_message.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 广场评论与点赞消息
 */
class SquareMessageActivity : DinkBaseActivity(), StatusAction, OnRefreshLoadMoreListener,
    OnItemChildClickListener, OnItemClickListener {
    /**
     * Created in initView, which also wires its row and child click listeners; every later access
     * relies on that having run.
     */
    lateinit var squareMessageAdapter: SquareMessageAdapter

    //1.评论 ;2.点赞
    private var type = 0

    private val messageViewModel: MessageViewModel by viewModel()
    private val squareViewModel: SquareViewModel by viewModel()
    override fun getLayoutId(): Int {
        return R.layout.activity_square_message
    }

    override fun initView() {
        refresh_layout.setOnRefreshLoadMoreListener(this)
        squareMessageAdapter = SquareMessageAdapter()
        squareMessageAdapter.setOnItemClickListener(this)
        squareMessageAdapter.addChildClickViewIds(R.id.iv_avatar, R.id.tv_name, R.id.tv_reply)
        squareMessageAdapter.setOnItemChildClickListener(this)
        recycler_view.adapter = squareMessageAdapter
        setOnClickListener(iv_back, iv_send)
    }

    override fun initData() {
        type = getInt("type")
        if (type == 1) {
            tv_title.text = getString(R.string.comment)
        } else {
            tv_title.text = getString(R.string.get_praise)
        }
        onRefresh(refresh_layout)
        //监听广场消息返回
        messageViewModel.squareMessageResponse.observe(this, { squareMessageListBean: SquareMessageListBean? ->
            squareMessageListBean?.let {
                // The page number the server reports overrides the local counter, so the branches
                // below follow the page actually returned.
                currentPage = it.current
                if (currentPage == 1) {
                    // Each first-page response posts "updateCommentUnread" for type 1 or
                    // "updatePraiseUnread" otherwise on the shared message event.
                    messageViewModel.defUI.msgEvent.postValue(Message(0, if (type == 1) "updateCommentUnread" else "updatePraiseUnread"))
                    refresh_layout.finishRefresh()
                    if (it.records.isNotEmpty()) {
                        showComplete()
                        squareMessageAdapter.setList(it.records)
                    } else {
                        showEmpty()
                    }
                } else {
                    refresh_layout.finishLoadMore()
                    // Pages after the first are appended, so rows from earlier pages stay in
                    // place.
                    squareMessageAdapter.addData(it.records)
                }
                // With current 2 of 3 pages the counter becomes 3 for the next load-more. At 3 of
                // 3, load-more is closed instead.
                if (currentPage < it.pages) {
                    currentPage++
                } else {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
            }
        })
        //监听回复评论返回结果
        squareViewModel.reportCommentResponse.observe(this, {
            toast(R.string.dk_toast_operate_success)
            // Clears the input and restores the reply hint only after the server confirms the
            // reply, then reloads the list from page 1.
            et_comment.setText("")
            et_comment.hint = getString(R.string.回复评论_)
            onRefresh(refresh_layout)
            KeyboardUtils.hideSoftInput(et_comment)
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the next response take the branch that replaces the whole list.
        currentPage = 1
        requestData()
    }

    /**
     * Shared by onRefresh, onLoadMore and the response observer. Only the observer moves it
     * forward.
     */
    private var currentPage = 1
    private fun requestData() {
        messageViewModel.getSquareMessage(currentPage, type = type)
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ActivityUtils.startActivity(Bundle().apply {
            // The detail page gets the dynamic's squareId plus a "message" origin marker.
            putLong("id", squareMessageAdapter.data[position].squareId)
            putString("fromPage", "message")
        }, DynamicDetailActivity::class.java)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_avatar, R.id.tv_name -> {
                val userInfoBean = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
                // Compares the locally stored user's id with the row's operatMemberId. On a match
                // this page closes and a "mine" message is posted instead of opening a profile.
                // With no stored user the comparison fails, so the profile page opens.
                if (userInfoBean?.id == squareMessageAdapter.data[position].operatMemberId) {
                    ActivityUtils.finishActivity(SquareMessageActivity::class.java)
                    squareViewModel.defUI.msgEvent.postValue(Message(0, "mine"))
                } else {
                    startWithAuthActivity(Bundle().apply {
                        putLong("memberId", squareMessageAdapter.data[position].operatMemberId)
                    }, PersonalHomepageActivity::class.java)
                }
            }
            R.id.tv_reply -> {
                // Remembers the row so submitComment knows which comment the reply targets.
                commentPosition = position
                ll_comment_layout.visibility = View.VISIBLE
                KeyboardUtils.showSoftInput(et_comment)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == iv_back) {
            ActivityUtils.finishActivity(SquareMessageActivity::class.java)
        } else if (v == iv_send) {
            submitComment()
        }
    }

    /**
     * Holds -1 until a reply tap. submitComment indexes the adapter data with it, which relies on
     * the input bar becoming visible only after such a tap.
     */
    private var commentPosition = -1

    private fun submitComment() {
        val content: String = et_comment.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            toast(R.string.dk_toast_input_comment)
            return
        }
        // The keyboard and bar are hidden before the request, but the typed text stays until the
        // success observer clears it.
        KeyboardUtils.hideSoftInput(et_comment)
        ll_comment_layout.visibility = View.GONE
        // The reply is addressed to the row's squareCommentId, not to the dynamic's squareId.
        val squareCommentId = squareMessageAdapter.data[commentPosition].squareCommentId
        //回复评论
        squareViewModel.reportComment(CommentRequest(squareCommentId, content, 2))
    }
}
