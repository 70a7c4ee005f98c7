/*
 * Shows one square post with its images, like and comment counts, and a paged list of its
 * comments, and lets a signed-in user like the post or a comment, write comments and replies, and
 * delete comments. initData reads the post id and source page, fires the detail and first
 * comment-page requests, and observes the view model's LiveData. Each user action calls a view
 * model method, and the matching observer then updates the screen. commentType, collectId,
 * commentPosition and likeOperate are shared state: a click sets them before a request and the
 * response observer reads them back, so they must still hold the same values when the response
 * arrives.
 */
package com.telvinix.yibankeji.ui.square

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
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
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.frame.other.GridSpaceDecoration
import com.telvinix.yibankeji.ui.dialog.SquareMoreBottomDialog
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.home.adapter.CommentAdapter
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.adapter.ImageAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.DinkUtil
import com.telvinix.yibankeji.util.GlideEngine
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the load-more listener for the comment list, as the status action whose showComplete and
 * showEmpty use the layout from getHintLayout, and as the child-click listener for comment rows.
 */
class DynamicDetailActivity : DinkBaseActivity(), OnLoadMoreListener, StatusAction,
    OnItemChildClickListener {

    /**
     * Obtained through Koin's viewModel delegate, so it is created lazily on first use and shared
     * by all the observers below.
     */
    private val squareViewModel: SquareViewModel by viewModel()

    /**
     * Page to ask for next: each response sets it from its current page and then moves it one on
     * while pages remain, so onLoadMore requests the following page.
     */
    var currentPage: Int = 1
    lateinit var commentAdapter: CommentAdapter

    /**
     * Source page name, read only by the post-like observer to choose which message name to post.
     */
    private lateinit var fromPage: String
    private var id = 0L
    lateinit var squareBean: SquareBean
    lateinit var imageAdapter: ImageAdapter
    /**
     * 1 targets the post and 2 a comment; it is sent with collectId in CommentRequest and
     * modifyLike, and the response observers branch on it to update the header or a single row.
     */
    var commentType = 1
    /**
     * Target id for the next comment or like: the post id when commentType is 1, the id of a
     * comment when it is 2.
     */
    var collectId = 0L

    /**
     * Adapter row that the pending reply or comment like refers to; it stays -1 until a row is
     * picked, and the commentLike, reply and like handlers index the adapter data with it.
     */
    private var commentPosition = -1

    private var likeNumTemp = 0

    private var likeOperate = 0 //点赞1取消0

    private var isArticle = true

    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_detail
    }

    override fun initView() {
        // Only load-more is enabled; after a post comment the list is reloaded from page 1 by code
        // rather than by a pull.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)

        commentAdapter = CommentAdapter()
        findViewById<RecyclerView>(R.id.recycler_view_comment).adapter = commentAdapter

        // Taps on these row views reach onItemChildClick, which also matches the raw id 2131297150
        // listed here.
        commentAdapter.addChildClickViewIds(
            R.id.iv_avatar,
            R.id.tv_nickname,
            R.id.iv_like,
            2131297150,
            R.id.tv_reply,
            R.id.iv_delete
        )
        commentAdapter.setOnItemChildClickListener(this)

        setOnClickListener(
            findViewById(R.id.iv_back),
            findViewById(R.id.iv_avatar),
            findViewById(R.id.iv_more),
            findViewById(R.id.iv_like),
            findViewById(R.id.iv_comment),
            findViewById(R.id.iv_send)
        )
    }

    override fun initData() {
        // id identifies the post for the detail, comment and like requests, so it must be set
        // before requestDetail and requestCommentData run.
        id = getLong("id")
        fromPage = getString("fromPage")

        commentType = 1
        // The first send comments on the post until a reply or like changes the target.
        collectId = id

        requestDetail()
        requestCommentData()

        squareViewModel.run {
            defUI.msgEvent.observe(this@DynamicDetailActivity, Observer { message ->
                when (message.msg) {
                    "commentLike" -> {
                        // Swaps in the bean carried by the message at commentPosition and
                        // refreshes that row with payload 100, the same payload the comment-like
                        // branch uses.
                        commentAdapter.data[commentPosition] = message.obj as CommentBean
                        commentAdapter.notifyItemChanged(commentPosition, 100)
                    }
                    "updateAttention" -> {
                        // Keeps the follow flag in squareBean in step with the value carried in
                        // arg1.
                        squareBean.isAttention = message.arg1
                    }
                }
            })

            commentListResponse.observe(
                this@DynamicDetailActivity,
                Observer { commentListBean ->
                    if (commentListBean == null) {
                        return@Observer
                    } else {
                        // The page number reported by the server overrides the local counter
                        // before it is compared with pages.
                        currentPage = commentListBean.current

                        // Page 1 replaces the list, or shows the empty state when it has no
                        // records; later pages append to what is shown.
                        if (currentPage == 1) {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                            if (commentListBean.records.isNotEmpty()) {
                                showComplete()
                                commentAdapter.setList(commentListBean.records)
                            } else {
                                showEmpty()
                            }
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                            commentAdapter.addData(commentListBean.records)
                        }

                        // Example: with pages = 3 and a response for page 2, currentPage becomes
                        // 3, so the next load-more asks for page 3; the page-3 response then stops
                        // load-more with no more data.
                        if (currentPage < commentListBean.pages) {
                            currentPage += 1
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
                        }
                    }
                })

            removeCommentResponse.observe(this@DynamicDetailActivity, Observer {
                LogUtils.e("removeAt:$it")
                // The response carries the position given to removeComment, so the row is dropped
                // by index without reloading the list.
                commentAdapter.removeAt(it)
            })

            reportCommentResponse.observe(this@DynamicDetailActivity, Observer {
                findViewById<EditText>(R.id.et_comment).setText("")

                // Each send adds one to squareBean.commentNum.
                squareBean.commentNum += 1
                val commentNum = squareBean.commentNum
                findViewById<AppCompatTextView>(R.id.tv_comment_num).text = "${commentNum}条评论"

                // Example: 1000 comments show "999+", 999 show "999".
                findViewById<AppCompatTextView>(R.id.tv_comment_badge).text =
                    if (commentNum > 999) "999+" else commentNum.toString()

                // A post comment reloads the list from page 1. A reply only bumps replyNum on the
                // replied row, with payload 101.
                if (commentType == 1) {
                    currentPage = 1
                    requestCommentData()
                } else {
                    // commentPosition was set by replyComment when the reply target was chosen.
                    val bean = commentAdapter.data[commentPosition]
                    bean.replyNum += 1
                    commentAdapter.notifyItemChanged(commentPosition, 101)
                }

                // After any send the target returns to the post, so a following send is a
                // top-level comment.
                commentType = 1
                collectId = id

                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_comment))
            })

            likeResponse.observe(this@DynamicDetailActivity, Observer {
                // The type tells which like came back: 1 is set by squareModifyLike for the post,
                // 2 by commentModifyLike for a comment row.
                if (commentType == 1) {
                    squareBean.isLike = likeOperate

                    findViewById<AppCompatImageView>(R.id.iv_like).apply {
                        setImageDrawable(if (likeOperate == 1) ContextCompat.getDrawable(context, R.drawable.icon_praise_red) else ContextCompat.getDrawable(context, R.drawable.icon_praise))
                    }

                    // likeOperate 1 adds one and 0 takes one away; for example, unliking a post
                    // with 5 likes leaves 4.
                    squareBean.likeNum = if (likeOperate == 1) squareBean.likeNum + 1 else squareBean.likeNum - 1

                    findViewById<AppCompatTextView>(R.id.tv_like_badge).apply {
                        text = if (squareBean.likeNum > 999) "999+" else squareBean.likeNum.toString()
                    }
                    // The badge is hidden at zero likes and shown otherwise.
                    findViewById<AppCompatTextView>(R.id.tv_like_badge).visibility =
                        if (squareBean.likeNum == 0) View.GONE else View.VISIBLE

                    // An unknown fromPage gives an empty message name.
                    val msgType = when (fromPage) {
                        "square" -> {
                            "dynamicLikeSquare"
                        }
                        "mineDynamic" -> {
                            "dynamicLikeMine"
                        }
                        "otherDynamic" -> {
                            "dynamicLikeOther"
                        }
                        else -> ""
                    }

                    // Posted on the shared msgEvent; this activity's own msgEvent observer handles
                    // only commentLike and updateAttention, so it ignores these names.
                    squareViewModel.defUI.msgEvent.postValue(Message(0, msgType, obj = squareBean))
                } else {
                    // commentPosition was set by commentModifyLike for the row whose like icon was
                    // tapped.
                    val bean = commentAdapter.data[commentPosition]
                    bean.isLike = likeOperate
                    bean.likeNum = if (likeOperate == 1) bean.likeNum + 1 else bean.likeNum - 1

                    commentAdapter.notifyItemChanged(commentPosition, 100)
                    // The next comment goes to the post again, as after a send.
                    commentType = 1
                    collectId = id
                }
            })
        }
    }

    /**
     * Requests currentPage, which the last comment response has already moved to the next page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestCommentData()
    }

    private fun submitComment() {
        // The text is trimmed, so input of only spaces counts as empty and shows the toast instead
        // of sending.
        val comment = findViewById<EditText>(R.id.et_comment).text.toString().trim()

        if (TextUtils.isEmpty(comment)) {
            toast(R.string.dk_toast_input_comment)
            return
        }

        // collectId and commentType come from the last post-comment, reply or like action.
        squareViewModel.reportComment(CommentRequest(collectId, comment, commentType))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_avatar, R.id.tv_nickname -> {
                val bundle = Bundle()
                // Opens the homepage of the comment's author, not the post's author.
                bundle.putLong("memberId", commentAdapter.data[position].memberId)
                startWithAuthActivity(bundle, PersonalHomepageActivity::class.java)
            }
            R.id.iv_like -> {
                if (isAuth()) {
                    commentModifyLike(position)
                } else {
                    startAuthActivity()
                }
            }
            R.id.tv_reply -> {
                // Stores the row before the reply popup opens, for later handlers that read
                // commentPosition.
                commentPosition = position
                val bundle = Bundle()
                bundle.putParcelable("commentBean", commentAdapter.data[position])
                startWithAuthActivity(bundle, SquareReplyPopupActivity::class.java)
            }
            2131297150 -> {
                //在当前页回复评论
                if (isAuth()) {
                    replyComment(position)
                } else {
                    startAuthActivity()
                }
            }
            R.id.iv_delete -> {
                // The comment is deleted only from the confirm button; cancel just closes the
                // dialog.
                UIDialog.Builder(context).setTitle(R.string.dk_toast_sure_to_delete)
                    .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View>{
                        override fun onClick(dialog: BaseDialog?, view: View?) {
                            dialog?.dismiss()
                        }
                    })
                    .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View>{
                        override fun onClick(dialog: BaseDialog?, view: View?) {
                            dialog?.dismiss()
                            deleteComment(position)
                        }
                    })
                    .show()
            }
        }
    }

    private fun deleteComment(position: Int) {
        var bean = commentAdapter.data[position]
        // The position is passed along so that removeCommentResponse can remove the same row.
        squareViewModel.removeComment(bean.id, position)
    }

    /**
     * Turns the next send into a reply to this comment: type 2, the comment's id as target, the
     * nickname in the hint, and the row remembered for the reply observer.
     */
    private fun replyComment(position: Int) {
        var bean = commentAdapter.data[position]
        commentType = 2
        collectId = bean.id

        findViewById<EditText>(R.id.et_comment).hint =
            "回复" + bean.nickname
        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_comment))

        commentPosition = position
    }

    /**
     * Toggles the like on a comment: isLike 1 sends 0 to unlike, any other value sends 1. Type 2
     * makes likeResponse update this row, and that observer sets the type back to 1.
     */
    private fun commentModifyLike(position: Int) {
        commentPosition = position
        commentType = 2
        var bean = commentAdapter.data[position]
        likeOperate = if (bean.isLike == 1) 0 else 1
        squareViewModel.modifyLike(bean.id, likeOperate, commentType)
    }


    override fun onClick(v: View?) {
        // Until the detail response has set squareBean, the avatar, more and like taps, which read
        // it, do nothing.
        if (!::squareBean.isInitialized && v in listOf<View>(findViewById(R.id.iv_avatar), findViewById(R.id.iv_more), findViewById(R.id.iv_like))) return
        // Closes this screen by its class through ActivityUtils.
        if (v == findViewById<AppCompatImageView>(R.id.iv_back)) {
            ActivityUtils.finishActivity(this::class.java)
        } else if (v == findViewById<AppCompatImageView>(R.id.iv_avatar)) {
            val userInfo =
                SPUtils.getParcelable("userInfo", UserInfoBean::class.java)

            // On the user's own post the detail screen closes and a "mine" message is posted
            // instead of opening their homepage.
            if (userInfo != null && userInfo.id == squareBean.memberId) {
                ActivityUtils.finishActivity(this::class.java)
                squareViewModel.defUI.msgEvent.postValue(Message(0, "mine"))
                return
            }

            val bundle = Bundle()
            bundle.putLong("memberId", squareBean.memberId)
            startWithAuthActivity(bundle, PersonalHomepageActivity::class.java)
        } else if (v == findViewById<AppCompatImageView>(R.id.iv_more)) {
            if (isAuth()) {
                // The bottom dialog receives this activity's view model and the loaded post.
                SquareMoreBottomDialog.Builder(context)
                    .initViewModel(squareViewModel)
                    .setSquareBean(squareBean)
                    .show()
            } else {
                startAuthActivity()
            }
        } else if (v == findViewById<AppCompatImageView>(R.id.iv_like)) {
            if (isAuth()) {
                squareModifyLike()
            } else {
                startAuthActivity()
            }
        } else if (v == findViewById<AppCompatImageView>(R.id.iv_comment)) {
            if (isAuth()) {
                // Pointing the next send back at the post cancels any pending reply target.
                commentType = 1
                collectId = id

                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_comment))
            } else {
                startAuthActivity()
            }
        } else if (v == findViewById<AppCompatImageView>(R.id.iv_send)) {
            if (isAuth()) {
                submitComment()
            } else {
                startAuthActivity()
            }
        }
    }

    /**
     * Sends the detail request and then observes squareResponse; the observer fills the header and
     * sets squareBean, which the click, like and comment-count code read.
     */
    private fun requestDetail() {
        squareViewModel.getSquareDetail(id)
        squareViewModel.squareResponse.observe(this@DynamicDetailActivity, Observer {
            squareBean = it

            val userInfo =
                SPUtils.getParcelable("userInfo", UserInfoBean::class.java)

            // Hides the more button on the user's own post; both ids are compared as strings, and
            // a null userInfo gives "null", which no id string equals.
            findViewById<AppCompatImageView>(R.id.iv_more).visibility =
                if (userInfo?.id.toString() == it.memberId.toString()) View.GONE else View.VISIBLE

            Glide.with(context)
                .load(it.profile)
                .circleCrop()
                .into(findViewById(R.id.iv_avatar))

            findViewById<AppCompatTextView>(R.id.tv_nickname).text = it.nickname
            findViewById<AppCompatTextView>(R.id.tv_time).text = DinkUtil.getFriendlyTimeSpanByNow(it.createTime)
            findViewById<AppCompatTextView>(R.id.tv_content).text = it.content

            // Each count is capped at "999+" in its badge, and a zero count hides its badge.
            findViewById<AppCompatTextView>(R.id.tv_comment_num).text = "${it.commentNum}条评论"
            findViewById<AppCompatTextView>(R.id.tv_like_badge).text =
                if (it.likeNum > 999) "999+" else it.likeNum.toString()
            findViewById<AppCompatTextView>(R.id.tv_like_badge).visibility =
                if (it.likeNum == 0) View.GONE else View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_comment_badge).text =
                if (it.commentNum > 999) "999+" else it.commentNum.toString()
            findViewById<AppCompatTextView>(R.id.tv_comment_badge).visibility =
                if (it.commentNum == 0) View.GONE else View.VISIBLE

            findViewById<AppCompatImageView>(R.id.iv_like).apply {
                setImageDrawable(if (it.isLike == 1) ContextCompat.getDrawable(context, R.drawable.icon_praise_red) else ContextCompat.getDrawable(context, R.drawable.icon_praise))
            }

            // The image grid is built only when the post has images; otherwise imageAdapter is
            // never set.
            if (it.imageList != null && it.imageList.isNotEmpty()) {
                imageAdapter = ImageAdapter()
                imageAdapter.setList(it.imageList)
                findViewById<RecyclerView>(R.id.recycler_view_image).layoutManager =
                    GridLayoutManager(context, 3)
                findViewById<RecyclerView>(R.id.recycler_view_image).addItemDecoration(
                    GridSpaceDecoration(8)
                )
                findViewById<RecyclerView>(R.id.recycler_view_image).adapter = imageAdapter

                // The image paths are wrapped as LocalMedia so that PictureSelector can preview
                // them all, starting at the tapped image.
                val selectList = ArrayList<LocalMedia>()
                for (path in it.imageList) {
                    val media = LocalMedia()
                    media.path = path
                    selectList.add(media)
                }
                imageAdapter.setOnItemClickListener { adapter, view, position ->
                    if (selectList.size > 0) {
                        PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(true)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, selectList)
                    }
                }
            }
        })
    }

    private fun requestCommentData() {
        // Always asks for comments of type 1 on the post id, whatever collectId holds at that
        // moment.
        squareViewModel.getCommentList(currentPage, collectId = id, type = 1)
    }

    private fun squareModifyLike() {
        commentType = 1
        // The next comment then goes to the post too, as type and target go together.
        collectId = id

        // Toggles the post like: isLike 1 sends 0 to unlike, any other value sends 1; likeResponse
        // applies the same likeOperate to the header.
        likeOperate = if (squareBean.isLike == 1) 0 else 1

        squareViewModel.modifyLike(id, likeOperate, commentType)
    }

    override fun getHintLayout(): HintLayout {
        // Gives StatusAction the layout in which showComplete and showEmpty display the comment
        // list state.
        return findViewById(R.id.hint_layout)
    }

}
