/*
 * Shows one news item, chosen by the "id" launch extra, with its paged comments, and lets the user
 * like it, follow its author, comment on it and reply to comments. initData starts the detail and
 * first comment-page requests and subscribes to HomeViewModel's LiveData. Each tap calls a
 * view-model method, and the matching observer then updates the views and the held SquareBean or
 * CommentBean. commentType and collectId together decide whether the next send or like targets the
 * news (1, id) or a comment (2, its id). commentPosition names the adapter row that the
 * reply-count, comment-like and "commentLike" handlers change.
 */
package com.telvinix.yibankeji.ui.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.CommentBean
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.home.adapter.CommentAdapter
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.DinkUtil
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_news_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Handles its own clicks, comment-row child clicks and load-more paging through the interfaces it
 * implements.
 */
class NewsDetailActivity : DinkBaseActivity(), StatusAction,OnLoadMoreListener,OnItemChildClickListener {

    private lateinit var commentAdapter: CommentAdapter

    private val homeViewModel: HomeViewModel by viewModel()

    /**
     * News id read from the launch extras in initData; it drives the detail request, every
     * comment-list request and the default comment target.
     */
    private var id = 0L
    // Target of the next comment or like: the news itself or a replied comment
    private var collectId = 0L

    /**
     * Page to request next: set from each response's current page, then advanced by one while more
     * pages remain.
     */
    private var currentPage = 1

    private lateinit var squareBean: SquareBean
    /**
     * 1 targets the news item and 2 targets a comment; it is sent with reportComment and
     * newsModifyLike and decides which branch their observers take.
     */
    private var commentType = 1
    /**
     * Adapter row of the last comment tapped for reply or like; stays -1 until such a tap, and the
     * handlers that index with it rely on that tap coming first.
     */
    private var commentPosition = -1
    private var likeNumTemp = 0

    /**
     * 1 to like, 0 to unlike, always the opposite of the current isLike; the like observer applies
     * it once the server answers.
     */
    private var likeOperate = 0
    private var attentionOperate = 0

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun initView() {
        // Pull-to-refresh is off, so comment paging only moves forward through load-more.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setOnLoadMoreListener(this)

        commentAdapter = CommentAdapter()
        recycler_view_comment.adapter = commentAdapter
        // Taps on these child views reach onItemChildClick; the raw id 2131297150 is handled there
        // by replyComment.
        commentAdapter.addChildClickViewIds(
            R.id.tv_username,
            R.id.tv_nickname,
            R.id.tv_like_count,
            2131297150,
            R.id.tv_reply,
            R.id.iv_delete
        )
        commentAdapter.setOnItemChildClickListener(this)
        setOnClickListener(iv_back,iv_attention,iv_like,iv_comment,iv_send)
    }

    override fun initData() {
        // collectId starts equal to id, so a send before any reply tap comments on the news item.
        id = getLong("id")
        collectId = id
        commentType =1
        requestDetail()
        requestCommentData()

        // msgEvent is shared through defUI; only "commentLike" is handled here, and its obj
        // replaces the row at commentPosition.
        homeViewModel.defUI.msgEvent.observe(this, Observer {
            when(it.msg){
                "commentLike" ->{
                    commentAdapter.data[commentPosition] = it.obj as CommentBean
                    commentAdapter.notifyItemChanged(commentPosition,0x64)
                }
            }
        })

        // Runs after a successful send: clears the input, restores the hint and bumps the shown
        // count.
        homeViewModel.reportCommentResponse.observe(this, Observer { response ->
            et_comment.setText("")
            et_comment.hint = getString(R.string.写评论_)
            // Each send adds one to the loaded detail's count.
            squareBean.commentNum += 1
            val commentNum = squareBean.commentNum
            tv_comment_num.text = "${commentNum}条评论"
            // Counts above 999 are capped in the badge, e.g. 1000 shows "999+" while 999 shows
            // "999".
            tv_comment_badge.text = if(commentNum>999) "999+" else "$commentNum"
            // A news comment reloads from page 1 so the new comment appears; a reply only raises
            // the replied row's replyNum.
            if (commentType == 1){
                currentPage = 1
                requestCommentData()
            }else{

                val bean = commentAdapter.data[commentPosition]
                bean.replyNum+=1
                commentAdapter.notifyItemChanged(commentPosition,0x65)
            }
            commentType =1
            collectId = id
            KeyboardUtils.hideSoftInput(et_comment)
        })
        homeViewModel.commentListResponse.observe(this, Observer {
            // A null response is ignored, leaving the list and load-more state as they were.
            if (it == null) {
                return@Observer
            }
            currentPage = it.current
            // Page 1 replaces the list (or shows the empty state); later pages append.
            if (currentPage == 1) {
                refresh_layout.finishRefresh()
                if (it.records.isNotEmpty()) {
                    showComplete()
                    commentAdapter.setList(it.records)
                } else {
                    showEmpty()
                }
            } else {
                refresh_layout.finishLoadMore()
                commentAdapter.addData(it.records)
            }
            // E.g. current 1 of 3 pages sets currentPage to 2 for the next load-more; at 3 of 3
            // load-more is closed.
            if (currentPage < it.pages) {
                currentPage++
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        })
        // The value is the adapter position passed to removeComment, so the row is removed without
        // reloading the list.
        homeViewModel.removeCommentResponse.observe(this, Observer {
            LogUtils.e("removeAt:$it")
            commentAdapter.removeAt(it)
        })

        // commentType picks which object the like applies to, matching the request sent.
        homeViewModel.newsLikeResponse.observe(this, Observer {
            if (commentType == 1){
                squareBean.isLike = likeOperate
                iv_like.setImageDrawable(if (likeOperate==1) ContextCompat.getDrawable(context,R.drawable.icon_praise_red ) else ContextCompat.getDrawable(context,R.drawable.icon_praise ))
                // E.g. isLike 1, likeNum 5: the tap sets likeOperate 0, so the count becomes 4 and
                // the badge hides only when it reaches 0.
                squareBean.likeNum= if (likeOperate==1) { squareBean.likeNum + 1 } else squareBean.likeNum - 1
                tv_like_badge.text = if(squareBean.likeNum>999) "999+" else "${squareBean.likeNum}"
                tv_like_badge.visibility=if(squareBean.likeNum==0) View.GONE else View.VISIBLE
            }else{
                val commentBean = commentAdapter.data[commentPosition]
                commentBean.isLike=likeOperate
                commentBean.likeNum= if (likeOperate==1) { commentBean.likeNum + 1 } else commentBean.likeNum - 1
                commentAdapter.notifyItemChanged(commentPosition,0x64)
                // The next comment goes to the news item again, as after a send.
                commentType = 1
                collectId = id
            }
        })
        // Toggles the follow icon and posts "newsAttention" with the updated bean on the shared
        // msgEvent so other observers can update.
        homeViewModel.attentionResponse.observe(this, Observer {
            squareBean.isAttention = attentionOperate
            iv_attention.setImageResource(if (attentionOperate==1) R.drawable.img_news_attentioned else R.drawable.img_news_attention )
            homeViewModel.defUI.msgEvent.postValue(Message(0,"newsAttention",0,0,squareBean))
        })
    }

    /**
     * currentPage was already advanced by the last list response, so this fetches the following
     * page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestCommentData()
    }

    private fun submitComment() {
        // Trimmed, so whitespace-only input is rejected with a toast and no request is made.
        val comment = et_comment.text.toString().trim();
        if (TextUtils.isEmpty(comment)) {
            toast(R.string.dk_toast_input_comment)
            return
        }
        homeViewModel.reportComment(CommentRequest(collectId, comment, commentType))
    }

    private fun requestCommentData() {
        // Always lists the news item's own comments (type 1, news id), whatever collectId
        // currently holds.
        homeViewModel.getCommentList(currentPage, collectId = id, type = 1)
    }
    private fun requestDetail() {
        homeViewModel.getNewsDetail(id)
        // requestDetail runs only from initData, so this observer is registered once.
        homeViewModel.newsResponse.observe(this, Observer {
            // squareBean is only assigned here. onClick lets the like and follow taps through only
            // once it is set; the comment-count handler needs this response to have arrived first.
            squareBean = it
            likeNumTemp = if (it.isLike ==1) it.likeNum - 1 else it.likeNum
            iv_attention.setImageResource(if (it.isAttention ==1) R.drawable.img_news_attentioned else R.drawable.img_news_attention )
            Glide.with(context).load(it.profile).circleCrop().into(iv_avatar)
            tv_title.text = it.title
            tv_author.text = it.nickname
            tv_time.text = DinkUtil.getFriendlyTimeSpanByNow(it.createTime)
            if (it.content != null) {
                // Keep inline images within the page width
                val webContent = it.content!!.replace("<img", "<img style=\"max-width:100%;height:auto\"")
                // The body is wrapped in a page with a device-width viewport and loaded with no
                // base URL.
                web_content.loadDataWithBaseURL(
                    null,
                    "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"></head><body>%s</body></html>".format(
                        webContent
                    ), "text/html", "utf-8", null
                )
            }
            tv_like_badge.text = if(it.likeNum>999) "999+" else "${it.likeNum}"
            tv_like_badge.visibility=if(squareBean.likeNum==0) View.GONE else View.VISIBLE
            // Shows the count followed by "条评论", the same wording the send handler uses.
            tv_comment_num.text = "%d条评论".format(it.commentNum)
            tv_comment_badge.text = if(it.commentNum>999) "999+" else "${it.commentNum}"
            iv_like.setImageDrawable(if (it.isLike ==1) ContextCompat.getDrawable(context,R.drawable.icon_praise_red ) else ContextCompat.getDrawable(context,R.drawable.icon_praise ))
        })
    }

    override fun onClick(v: View) {
        // Until the detail response has set squareBean, the like and follow taps, which read it,
        // do nothing.
        if (!::squareBean.isInitialized && (v == iv_like || v == iv_attention)) return
        when (v) {
            // Closes this screen through ActivityUtils.
            iv_back -> {
                ActivityUtils.finishActivity(NewsDetailActivity::class.java)
            }
            iv_attention -> {
                // Unauthenticated taps open the auth screen instead of acting; the other actions
                // follow the same rule.
                if(isAuth()) modifyAttention() else startAuthActivity()
            }
            iv_like -> {
                if(isAuth()) newsModifyLike() else startAuthActivity()
            }
            iv_comment -> {
                if(isAuth()){
                    commentType = 1
                    collectId = id
                    KeyboardUtils.showSoftInput(et_comment)
                }else{
                    startAuthActivity()
                }
            }

            iv_send -> {
                if(isAuth()) submitComment() else startAuthActivity()
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            // Opens the commenter's homepage, passing memberId in the bundle.
            R.id.tv_username,R.id.tv_nickname->{
                val bundle = Bundle()
                bundle.putLong("memberId",commentAdapter.data[position].memberId)
                startWithAuthActivity(bundle,PersonalHomepageActivity::class.java)
            }
            R.id.tv_like_count ->{
                if(isAuth()) commentModifyLike(position) else startAuthActivity()
            }
            R.id.tv_reply->{
                val commentBean = commentAdapter.data[position]
                val bundle =Bundle()
                // The reply popup receives the comment itself. A later "commentLike" message
                // replaces the row at commentPosition (see initData).
                bundle.putParcelable("commentBean",commentBean)
                commentPosition = position
                startWithAuthActivity(bundle,NewsReplyPopupActivity::class.java)
            }
            R.id.iv_delete->{
                // Deletion happens only on confirm; cancel just dismisses the dialog.
                UIDialog.Builder(context)
                    .setTitle(R.string.dk_toast_sure_to_delete)
                    .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View?> {
                        override fun onClick(dialog: BaseDialog?, view: View?) {
                            dialog?.dismiss() }
                                    })
                    .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View?> {
                        override fun onClick(dialog: BaseDialog?, view: View?) {
                            dialog?.dismiss()
                            deleteComment(position)
                        }
                    })
                    .show()

            }
            // Same auth check as the other actions before starting a reply.
            2131297150 ->{
                if(isAuth()) replyComment(position) else startAuthActivity()
            }
        }
    }

    private fun deleteComment(position: Int) {
        val commentBean =commentAdapter.data[position]
        // The position goes with the request so removeCommentResponse can remove that row.
        homeViewModel.removeComment(commentBean.id,position)
    }

    /**
     * Switches the input to reply mode: type 2, the comment's id as target and its nickname in the
     * hint, until the next send or news action resets it.
     */
    private fun replyComment(position: Int) {
        val commentBean = commentAdapter.data[position]
        commentType = 2
        collectId =commentBean.id
        et_comment.hint = "回复${commentBean.nickname}"
        KeyboardUtils.showSoftInput(et_comment)
        commentPosition = position

    }

    private fun commentModifyLike(position: Int) {
        commentPosition = position
        // Type 2 makes newsLikeResponse update the comment at commentPosition instead of the news
        // item.
        commentType = 2
        val commentBean = commentAdapter.data[position]
        // E.g. a comment with isLike 0 sends likeOperate 1; the observer then raises its likeNum
        // by one.
        likeOperate = if (commentBean.isLike==1) 0 else 1
        homeViewModel.newsModifyLike(commentBean.id,likeOperate,commentType)
    }

    private fun newsModifyLike() {
        commentType = 1
        // The next comment then goes to the news item too, as type and target go together.
        collectId = id
        likeOperate = if (squareBean.isLike==1) 0 else 1
        homeViewModel.newsModifyLike(id,likeOperate,commentType)
    }

    private fun modifyAttention(){
        // Only isAttention 0 becomes a follow (1); any other value sends 0.
        attentionOperate = if (squareBean.isAttention==0) 1 else 0
        homeViewModel.attention(squareBean.memberId,attentionOperate)
    }
}
