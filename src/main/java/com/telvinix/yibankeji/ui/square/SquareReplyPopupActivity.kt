/*
 * Shows one comment, received as the "commentBean" parcelable, above a paged list of its replies
 * in a full-screen window anchored to the bottom. From here the user can like the comment or a
 * reply, post a reply, delete a reply, or open a replier's homepage. initData fills the header,
 * requests the first page and then subscribes to the SquareViewModel results. collectId decides
 * which comment or reply the next posted text attaches to. isCurrentComment, currentPosition and
 * likeOperate are set just before modifyLike and read back when likeResponse arrives.
 */
package com.telvinix.yibankeji.ui.square

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.CommentBean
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

class SquareReplyPopupActivity: DinkBaseActivity(),
    OnLoadMoreListener,
    OnItemChildClickListener {
    private val squareViewModel: SquareViewModel by viewModel()
    lateinit var commentBean: CommentBean
    /**
     * Next page to request. The list observer sets it to the server's current page and adds one
     * while more pages remain.
     */
    var currentPage = 1
    lateinit var replyAdapter: ReplyAdapter
    /**
     * Target id for submitComment. It starts as the top comment's id, becomes a reply's id after
     * replyComment, and goes back to the comment's id after a successful post or a tap on the
     * reply count.
     */
    var collectId: Long = 0
    /**
     * Tells the likeResponse observer whether to update the header comment (true) or the reply at
     * currentPosition (false).
     */
    private var isCurrentComment = true
    private var currentPosition = 0
    /**
     * The isLike value being requested, 1 to like and 0 to unlike, copied onto the bean once the
     * response comes back.
     */
    private var likeOperate = 0

    override fun initView() {
        // Full-size layout with bottom gravity, so the content sits at the bottom of the screen
        // like a popup sheet.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.BOTTOM)//设置内容显示的位置

        // Pull-to-refresh is off, so more replies are only fetched through load-more paging.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)

        replyAdapter = ReplyAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = replyAdapter
        // Taps on these child views are routed to onItemChildClick.
        replyAdapter.addChildClickViewIds(R.id.tv_nickname, R.id.iv_avatar, R.id.tv_comment_count, R.id.tv_reply_comment, R.id.tv_reply, R.id.iv_delete)
        replyAdapter.setOnItemChildClickListener(this)

        setOnClickListener(
            findViewById(R.id.view_top),
            findViewById(R.id.iv_close),
            findViewById(R.id.tv_like_count),
            findViewById(R.id.tv_reply_count),
            findViewById(R.id.iv_send))
    }

    override fun initData() {
        commentBean = getParcelable("commentBean") as CommentBean
        collectId = commentBean.id
        // The title shows the reply count carried by the passed bean, not the number of rows
        // loaded.
        findViewById<AppCompatTextView>(R.id.tv_title).text = "${commentBean.replyNum}条回复"
        Glide.with(context).load(commentBean.profile).circleCrop().into(findViewById(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_nickname).text = commentBean.nickname
        findViewById<AppCompatTextView>(R.id.tv_time).text = DinkUtil.getFriendlyTimeSpanByNow(commentBean.createTime)
        findViewById<AppCompatTextView>(R.id.tv_content).text = commentBean.content

        val likeIcon = if (commentBean.isLike == 1) ContextCompat.getDrawable(context, R.drawable.icon_praise_red) else ContextCompat.getDrawable(context, R.drawable.icon_praise)
        findViewById<AppCompatTextView>(R.id.tv_like_count).setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null)

        // Zero likes shows no text and counts above 999 are capped. For example, 0 gives "", 1000
        // gives "999+" and 42 gives "42".
        val likeText = if (commentBean.likeNum == 0) ""
        else if (commentBean.likeNum > 999) "999+"
        else "${commentBean.likeNum}"
        findViewById<AppCompatTextView>(R.id.tv_like_count).text = likeText

        requestReplyData()

        squareViewModel.commentListResponse.observe(this, {
            if (it == null) {
                return@observe
            }
            // Example: a response with current 2 and pages 3 leaves currentPage at 3 for the next
            // load-more. With current 3 and pages 3 the layout switches to its no-more-data state
            // and currentPage stays 3.
            currentPage = it.current
            if (currentPage == 1) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // On page 1 an empty result leaves the adapter's existing rows as they are instead
                // of clearing them.
                if (it.records.isNotEmpty()) {
                    replyAdapter.setList(it.records)
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                replyAdapter.addData(it.records)
            }

            if (currentPage < it.pages) {
                ++currentPage
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        })

        // The emitted value is the adapter position that deleteComment passed to removeComment, so
        // that row is removed locally without reloading.
        squareViewModel.removeCommentResponse.observe(this, {
            LogUtils.e("removeAt:$it")
            replyAdapter.removeAt(it)
        })

        // After a successful post, the input is cleared, the reply target is reset to the top
        // comment and the list is reloaded from page 1, so the new reply shows up.
        squareViewModel.reportCommentResponse.observe(this, {
            findViewById<EditText>(R.id.et_comment).setText("")
            findViewById<EditText>(R.id.et_comment).hint = getString(R.string.写评论_)
            currentPage = 1
            requestReplyData()
            collectId = commentBean.id
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_comment))
        })

        squareViewModel.likeResponse.observe(this, {
            // The header comment's like icon and count are updated here only after the server
            // replies, using the likeOperate chosen at tap time.
            if (isCurrentComment) {
                commentBean.isLike = likeOperate
                val likeIcon = if (commentBean.isLike == 1) ContextCompat.getDrawable(context, R.drawable.icon_praise_red) else ContextCompat.getDrawable(context, R.drawable.icon_praise)
                findViewById<AppCompatTextView>(R.id.tv_like_count).setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null)
                commentBean.likeNum = if (likeOperate == 1) commentBean.likeNum + 1 else commentBean.likeNum - 1
                val likeText = if (commentBean.likeNum == 0) ""
                else if (commentBean.likeNum > 999) "999+"
                else "${commentBean.likeNum}"
                findViewById<AppCompatTextView>(R.id.tv_like_count).text = likeText

                // Publishes the updated bean on the view model's shared message event under the
                // "commentLike" key.
                squareViewModel.defUI.msgEvent.postValue(Message(0,
                    "commentLike",
                    obj = commentBean))
            } else {
                // Uses the position captured in replyModifyLike. The row is changed in place and
                // refreshed with a payload instead of being rebound in full.
                val replyBean = replyAdapter.data[currentPosition]
                replyBean.isLike = likeOperate
                replyBean.likeNum = if (likeOperate == 1) replyBean.likeNum + 1 else replyBean.likeNum - 1
                // 带 payload 的局部刷新
                replyAdapter.notifyItemChanged(currentPosition, 100)
            }
        })
    }

    override fun onClick(v: View?) {
        when(v) {
            // Matches the clicked view by identity against the views looked up by id.
            findViewById<View>(R.id.view_top), findViewById<AppCompatImageView>(R.id.iv_close) -> {
                // Finishes every open instance of this activity class through ActivityUtils.
                ActivityUtils.finishActivity(SquareReplyPopupActivity::class.java)
            }
            findViewById<AppCompatTextView>(R.id.tv_like_count) -> {
                commentModifyLike()
            }
            findViewById<AppCompatTextView>(R.id.tv_reply_count) -> {
                // Points the next submitted text back at the top comment.
                collectId = commentBean.id
                findViewById<EditText>(R.id.et_comment).hint = getString(R.string.回复评论_)
                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_comment))
            }
            findViewById<AppCompatImageView>(R.id.iv_send) -> {
                submitComment()
            }
        }
    }

    private fun requestReplyData() {
        // Replies are always listed for the top comment's id with type 2, at whatever page
        // currentPage holds.
        squareViewModel.getCommentList(currentPage, collectId = commentBean.id, type = 2)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // currentPage has already been advanced by the list observer, so this fetches the
        // following page.
        requestReplyData()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_nickname, R.id.iv_avatar -> {
                val bundle = Bundle()
                bundle.putLong("memberId", replyAdapter.data[position].memberId)
                startWithAuthActivity(bundle, PersonalHomepageActivity::class.java)
            }
            R.id.tv_reply_comment -> {
                replyComment(position)
            }
            // The count view on a reply row toggles that reply's like.
            R.id.tv_comment_count -> {
                replyModifyLike(position)
            }
            R.id.iv_delete -> {
                // Deletion only starts after the user confirms. Cancel just closes the dialog.
                UIDialog.Builder(context)
                    .setTitle(R.string.dk_toast_sure_to_delete)
                    .setOnClickListener(R.id.tv_ui_cancel) { dialog: BaseDialog, _: View? -> dialog.dismiss() }
                    .setOnClickListener(R.id.tv_ui_confirm) { dialog: BaseDialog, _: View? ->
                        dialog.dismiss()
                        deleteComment(position)
                    }
                    .show()
            }
            else -> {

            }
        }
    }

    /**
     * 删评论
     */
    private fun deleteComment(position: Int) {
        val replyBean = replyAdapter.data[position]
        // The position is sent along with the id so removeCommentResponse can say which row to
        // drop.
        squareViewModel.removeComment(replyBean.id, position)
    }

    /**
     * 评论
     */
    private fun submitComment() {
        // The text is trimmed, so input made only of whitespace is rejected with a toast.
        val comment = findViewById<EditText>(R.id.et_comment).text.toString().trim()
        if (TextUtils.isEmpty(comment)) {
            toast(R.string.dk_toast_input_comment)
            return
        }
        // Posts to whichever target collectId holds, the top comment or a chosen reply.
        squareViewModel.reportComment(CommentRequest(collectId, comment, 2))
    }

    /**
     * 点赞评论
     */
    private fun commentModifyLike() {
        // The flags must be set before the request, because the likeResponse observer reads them
        // to decide what to update.
        isCurrentComment = true
        // Toggles the state: a liked comment (isLike 1) is unliked with 0, and anything else is
        // liked with 1.
        likeOperate = if (commentBean.isLike == 1) 0 else 1
        squareViewModel.modifyLike(commentBean.id, likeOperate, 2)
    }

    /**
     * 点赞回复
     */
    private fun replyModifyLike(position: Int) {
        // Stores the row index so the likeResponse observer can find the same reply again.
        currentPosition = position
        isCurrentComment = false
        val replyBean = replyAdapter.data[position]
        likeOperate = if (replyBean.isLike == 1) 0 else 1
        squareViewModel.modifyLike(replyBean.id, likeOperate, 2)
    }

    /**
     * 回复评论
     */
    private fun replyComment(position: Int) {
        val replyBean = replyAdapter.data[position]
        // Later submits target this reply until a successful post or a reply-count tap resets
        // collectId.
        collectId = replyBean.id
        findViewById<EditText>(R.id.et_comment).hint = "回复${replyBean.nickname}"
        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_comment))

    }

    override fun getLayoutId(): Int {
        // The layout must contain every view id looked up above.
        return R.layout.activity_popup_comment_reply
    }
}
