/*
 * Shows one comment in a popup pinned to the bottom of the screen, with its paged list of replies,
 * and lets the user like, reply to, delete and add replies. initView wires the refresh layout, the
 * adapter and the click targets; initData reads the parcelable comment, fills the header, requests
 * page one and observes HomeViewModel results. Click handlers only send requests through
 * HomeViewModel, and the observers apply the outcome, so currentPage, collectId, isCurrentComment,
 * currentPosition and likeOperate carry state from each request to its response. A like must set
 * those fields before newsModifyLike is called, because the response observer reads them to decide
 * which item to update.
 */
package com.telvinix.yibankeji.ui.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.CommentBean
import com.telvinix.yibankeji.database.entity.SquareListBean
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.home.adapter.ReplyAdapter
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.util.DinkUtil
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 回复弹窗
 */
class NewsReplyPopupActivity : DinkBaseActivity(), OnLoadMoreListener,
    OnItemChildClickListener, OnItemClickListener {

    /**
     * Injected by Koin; requests go through it and their results arrive on the LiveData fields
     * observed in initData.
     */
    private val homeViewModel: HomeViewModel by viewModel()

    /**
     * 评论列表的适配器
     */
    lateinit var replyAdapter: ReplyAdapter

    /**
     * 评论列表当前的页码
     */
    var currentPage = 1

    /**
     * 评论的类型
     */
    private val commentType = 2

    /**
     * 当前操作是否是点赞一级评论的
     */
    private var isCurrentComment = true

    /**
     * 当前点赞的二级评论位置
     */
    private var currentPosition = 0

    /**
     * 当前操作的类型 1：点赞  0：取消点赞
     */
    private var likeOperate = 0

    /**
     * 父评论ID
     */
    var collectId: Long = 0

    /**
     * 动态评论实体类
     */
    lateinit var commentBean: CommentBean

    override fun getLayoutId(): Int {
        return R.layout.activity_popup_comment_reply
    }

    override fun initView() {
        // Filling the screen and pinning the content to the bottom presents this activity as a
        // popup sheet.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.BOTTOM)
        // Pull-to-refresh is off, so the list only grows through load-more; page one is reloaded
        // in code after a reply is posted.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        replyAdapter = ReplyAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = replyAdapter
        //点赞、回复、删除
        replyAdapter.addChildClickViewIds(R.id.iv_like, R.id.tv_like_number, R.id.tv_reply, R.id.iv_delete)
        // The registered child views route to onItemChildClick, and taps elsewhere on a row go to
        // onItemClick.
        replyAdapter.setOnItemChildClickListener(this)
        replyAdapter.setOnItemClickListener(this)
        // All five views share onClick, which tells them apart by instance.
        setOnClickListener(
            findViewById<View>(R.id.view_top),
            findViewById<AppCompatImageView>(R.id.iv_close),
            findViewById<AppCompatTextView>(R.id.tv_like_count),
            findViewById<AppCompatTextView>(R.id.tv_reply_count),
            findViewById<AppCompatImageView>(R.id.iv_send)
        )
    }

    override fun initData() {
        // The comment must be passed under the key "commentBean"; the non-null cast fails
        // otherwise, before any view is filled.
        commentBean = getParcelable("commentBean") as CommentBean
        // New replies target the top comment until a reply row is chosen.
        collectId = commentBean.id
        findViewById<AppCompatTextView>(R.id.tv_title).text = commentBean.replyNum.toString() + "条回复"
        Glide.with(getContext()).load(commentBean.profile).circleCrop().into(findViewById<AppCompatImageView>(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_nickname).text = commentBean.nickname
        findViewById<AppCompatTextView>(R.id.tv_time).text = DinkUtil.getFriendlyTimeSpanByNow(commentBean.createTime)
        findViewById<AppCompatTextView>(R.id.tv_content).text = commentBean.content

        // An isLike of 1 shows the red icon; any other value shows the plain one.
        val likeDrawable: Drawable? = if (commentBean.isLike == 1){
            ContextCompat.getDrawable(getContext(),R.drawable.icon_praise_red)
        }else{
            ContextCompat.getDrawable(getContext(),R.drawable.icon_praise)
        }
        findViewById<AppCompatTextView>(R.id.tv_like_count).setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null,null,null)

        // Zero likes shows nothing, 1000 or more shows "999+", and anything else shows the number,
        // e.g. 999 gives "999" and 1500 gives "999+".
        val likeCount = when(commentBean.likeNum){
            0->{
                ""
            }
            in 1000..Int.MAX_VALUE->{
                "999+"
            }
            else->{
                commentBean.likeNum.toString()
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_like_count).text = likeCount

        // Fetches page currentPage, which is 1 at this point.
        requestReplyData()

        // currentPage is synced to the page the server returned; page one replaces the list and
        // later pages are appended.
        homeViewModel.commentListResponse.observe(this, Observer {
            it ?: return@Observer
            currentPage = it.current
            if (currentPage == 1) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                if (it.records.isNotEmpty()) {
                    replyAdapter.setList(it.records)
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                replyAdapter.addData(it.records)
            }
            // Afterwards currentPage points to the next page to fetch, e.g. current 1 of 3 pages
            // becomes 2; on the last page load-more is closed with no more data.
            if (currentPage < it.pages) {
                currentPage += 1
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        })

        // The emitted value is used as the adapter position to remove, so the row disappears
        // without reloading the list.
        homeViewModel.removeCommentResponse.observe(this, Observer {
            LogUtils.e("removeAt:$it")
            replyAdapter.removeAt(it)
        })

        // After a successful post the input is cleared, the list is reloaded from page one so the
        // new reply shows, and the target reverts to the top comment.
        homeViewModel.reportCommentResponse.observe(this, Observer {
            findViewById<EditText>(R.id.et_comment).setText("")
            findViewById<EditText>(R.id.et_comment).hint = getString(R.string.写评论_)
            currentPage = 1
            requestReplyData()
            collectId = commentBean.id
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_comment))
        })

        // isCurrentComment, currentPosition and likeOperate, set just before the request, decide
        // which item this response updates.
        homeViewModel.newsLikeResponse.observe(this, Observer<String> {
            if (isCurrentComment) {
                commentBean.isLike = likeOperate
                //刷新一级评论点赞状态
                val commentLikeDrawable: Drawable? = if (commentBean.isLike == 1){
                    ContextCompat.getDrawable(getContext(),R.drawable.icon_praise_red)
                }else{
                    ContextCompat.getDrawable(getContext(),R.drawable.icon_praise)
                }
                findViewById<AppCompatTextView>(R.id.tv_like_count).setCompoundDrawablesWithIntrinsicBounds(commentLikeDrawable, null,null,null)
                //改变当前点赞数
                commentBean.likeNum = if (likeOperate == 1) {
                    commentBean.likeNum + 1
                } else {
                    commentBean.likeNum - 1
                }
                val likeCount = when(commentBean.likeNum){
                    0->{
                        ""
                    }
                    in 1000..Int.MAX_VALUE->{
                        "999+"
                    }
                    else->{
                        commentBean.likeNum.toString()
                    }
                }
                findViewById<AppCompatTextView>(R.id.tv_like_count).text = likeCount
                // Publishes the updated top comment on the shared message event under the tag
                // "commentLike".
                homeViewModel.defUI.msgEvent.postValue(Message(0, "commentLike", obj = commentBean))
            } else {
                // Shadows the field: this is the reply at currentPosition, changed in place inside
                // the adapter's data.
                val commentBean = replyAdapter.data[currentPosition]
                commentBean.isLike = likeOperate
                //点赞数量的改变
                commentBean.likeNum = if (likeOperate == 1) {
                    commentBean.likeNum + 1
                } else {
                    commentBean.likeNum - 1
                }
                // The payload 100 lets the adapter rebind only part of the row if it handles
                // payloads.
                replyAdapter.notifyItemChanged(currentPosition, 100)
            }
        })
    }

    override fun onClick(v: View) {
        when (v) {
            // when compares view instances, so these lookups must return the same views registered
            // in initView.
            findViewById<View>(R.id.view_top), findViewById<AppCompatImageView>(R.id.iv_close) -> {
                // Both the top area and the close icon finish this activity through ActivityUtils.
                ActivityUtils.finishActivity(NewsReplyPopupActivity::class.java)
            }
            findViewById<AppCompatTextView>(R.id.tv_like_count) -> {
                //点赞或取消点赞
                commentModifyLike()
            }
            findViewById<AppCompatTextView>(R.id.tv_reply_count) -> {
                //点击回复按钮
                collectId = commentBean.id
                // Resets the reply target to the top comment, undoing any earlier replyComment
                // choice.
                findViewById<EditText>(R.id.et_comment).hint = getString(R.string.回复评论_)
                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_comment))
            }
            findViewById<AppCompatImageView>(R.id.iv_send) -> {
                //提交评论
                submitComment()
            }
        }
    }

    /**
     * 请求回复列表数据
     */
    private fun requestReplyData() {
        // Always asks for replies of the top comment, whatever collectId holds, using the page in
        // currentPage.
        homeViewModel.getCommentList(currentPage, collectId = commentBean.id, type = commentType)
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // currentPage was already advanced by the list observer, so this fetches the following
        // page.
        requestReplyData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bundle = Bundle()
        // Opens the profile of the tapped reply's author by its memberId.
        bundle.putLong("memberId",replyAdapter.data[position].memberId)
        startWithAuthActivity(bundle,PersonalHomepageActivity::class.java)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_like -> {
                //回复点赞
                replyModifyLike(position)
            }
            // The like-number view starts a reply to that row through replyComment.
            R.id.tv_like_number -> {
                //回复
                replyComment(position)
            }
            R.id.iv_delete -> {
                //点击删除按钮
                UIDialog.Builder(getContext())
                    .setTitle(R.string.dk_toast_sure_to_delete)
                    .setOnClickListener(R.id.tv_ui_cancel) { baseDialog, _ -> baseDialog.dismiss() }
                    .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View> {
                        override fun onClick(dialog: BaseDialog, view: View) {
                            dialog.dismiss()
                            // Deletion is requested only after the user confirms; cancel just
                            // dismisses the dialog.
                            deleteComment(position)
                        }
                    })
                    .show()
            }
        }
    }

    /**
     * 删除回复
     */
    private fun deleteComment(position: Int) {
        // Both the id and the position are passed on; the removal observer removes the emitted
        // position from the adapter.
        val commentBean = replyAdapter.data[position]
        homeViewModel.removeComment(commentBean.id, position)
    }

    /**
     * 提交评论
     */
    private fun submitComment() {
        val content = findViewById<EditText>(R.id.et_comment).text.toString().trim()
        // Input that is empty after trimming, such as only spaces, is rejected with a toast and
        // nothing is sent.
        if (TextUtils.isEmpty(content)) {
            toast(R.string.dk_toast_input_comment)
            return
        }
        // collectId picks the parent: the top comment by default, or the reply chosen in
        // replyComment.
        homeViewModel.reportComment(CommentRequest(collectId, content, commentType))
    }

    /**
     * 点赞或取消点赞
     */
    private fun commentModifyLike() {
        // Marks the pending like as the top comment's, so the response updates the header.
        isCurrentComment = true
        // Toggles the state: liked (1) sends 0 to unlike, and any other value sends 1.
        likeOperate = if (commentBean.isLike == 1) {
            0
        } else {
            1
        }
        homeViewModel.newsModifyLike(commentBean.id, likeOperate, commentType)
    }

    /**
     * 回复的点赞或取消点赞
     */
    private fun replyModifyLike(position: Int) {
        // Position and flag are stored before the request because the response observer reads them
        // to find the row.
        currentPosition = position
        isCurrentComment = false
        val commentBean = replyAdapter.data[position]
        likeOperate = if (commentBean.isLike == 1) {
            0
        } else {
            1
        }
        homeViewModel.newsModifyLike(commentBean.id, likeOperate, commentType)
    }

    /**
     * 回复评论
     */
    private fun replyComment(position: Int) {
        val commentBean = replyAdapter.data[position]
        // Later posts go to this reply until a post succeeds or the header reply button resets the
        // target.
        collectId = commentBean.id
        // The hint names the author of the chosen reply.
        findViewById<EditText>(R.id.et_comment).hint = "回复" + commentBean.nickname
        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_comment))
    }
}
