/*
 * Exercises the square feed in MainActivity, a post's detail with its comments and replies popup,
 * the release screen and the report screen, all under Robolectric against the backend store from
 * AppTest. post registers authors and posts for them through the Api before me logs in the member
 * who drives the screens, so whoever registered last is the viewer. Screens started by a tap are
 * found with started and then built with open from that intent, since Robolectric only records
 * started intents. RecyclerView.row scrolls and waits until a position is bound, and pick hands
 * temp files to PictureSelector's listener as the gallery would.
 */
package com.telvinix.yibankeji.square

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.common.ReportActivity
import com.telvinix.yibankeji.ui.dynamic.DynamicReleaseActivity
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.ui.square.SquareFragment
import com.telvinix.yibankeji.ui.square.SquareReplyPopupActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The square: the feed, a post and its comments, likes, follows, posting a dynamic, reporting. */
class SquareTest : AppTest() {

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun s(id: Int) = app.getString(id)

    /** A new author posts [texts] (each with [images] images); returns the author's id. */
    private fun post(vararg texts: String, images: Int = 0): Long = registerAndLogIn().also {
        // The images are URLs under store.base named x0, x1 and so on. With images 0 the list is
        // empty, not null.
        texts.forEach { t -> call { releaseDynamic(ReleaseRequest(1, t, List(images) { "${store.base}files/x$it.png" })) } }
    }

    /** Logs in a new user who has paid and is authenticated. */
    private fun me(): Long = registerAndLogIn().also { authenticate(it) }

    /**
     * Defaults to a plain intent for A. Pass the intent found by started to get the extras the app
     * put on it.
     */
    private inline fun <reified A : Activity> open(intent: Intent = Intent(app, A::class.java)): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** The next started screen of class [c]. */
    private fun started(c: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == c.name }

    /** MainActivity on its Square tab, once the feed has rows. */
    private fun square(): SquareFragment {
        val main = open<MainActivity>()
        main.tv_square.performClick()
        // Picks the SquareFragment from the fragments the manager holds after the tab tap.
        val f = main.supportFragmentManager.fragments.first { it is SquareFragment } as SquareFragment
        // A missing adapter counts as 0 rows, so this waits until the feed has at least one post.
        waitFor { f.list().adapter?.itemCount ?: 0 > 0 }
        return f
    }

    private fun SquareFragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    private fun RecyclerView.row(i: Int): View {
        // Scrolls first so a row outside the visible ones gets a holder, then waits for the layout
        // pass to bind it.
        scrollToPosition(i)
        waitFor { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()


    /** Lets the screen's delayed work (a close after 500 ms) run. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Presses the confirm button of the latest dialog, which the delete steps need.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()

    /** PictureSelector ignores a tap within 800 ms of its last one: tap again, as a user would, until [done]. */
    private fun tapUntil(v: View, done: () -> Boolean) = waitFor { v.performClick(); done() }

    /** Taps the grid's "+" and hands [n] picked images to PictureSelector's result listener, as the gallery would. */
    private fun pick(screen: Activity, n: Int) {
        // Clears the listener so that a new one appearing shows the tap on the grid's first cell
        // opened the selector.
        PictureSelectionConfig.listener = null
        tapUntil(screen.findViewById<RecyclerView>(R.id.recycler_view).row(0)) { PictureSelectionConfig.listener != null }
        PictureSelectionConfig.listener.onResult(MutableList(n) {
            // Each picked file is a 3-byte temp file. compressPath is the same path and
            // isCompressed is set, so the screen finds a compressed copy ready.
            val f = File.createTempFile("pick", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            LocalMedia().apply { path = f.path; compressPath = f.path; isCompressed = true }
        })
    }

    @Test
    fun feedRefreshesLoadsMoreAndLaysRowsOutByImageCount() {
        // 20 posts by one author and then a 3-image post by another. The image post is newest and
        // first, and the first page is full at 20.
        post(*Array(20) { "第${it}条" })
        post("三张图", images = 3)
        me()
        val f = square()
        val list = f.list()
        assertEquals(20, list.adapter!!.itemCount)
        // The view type follows the image count: 3 for the image post and 0 for a text-only one.
        assertEquals(3, list.adapter!!.getItemViewType(0))
        assertNotNull(list.row(0).findViewById(R.id.iv_image3))
        assertEquals(0, list.adapter!!.getItemViewType(1))

        // An upward drag loads the next page, which holds the one remaining post.
        drag(f.requireView(), 300f, 20f)
        waitFor { list.adapter!!.itemCount == 21 }

        // The viewer posts and a downward drag refreshes. The new post tops the list, and the list
        // is back to a single page of 20.
        call { releaseDynamic(ReleaseRequest(1, "新的", null)) }
        drag(f.requireView(), 20f, 300f)
        waitFor { list.row(0).text(R.id.tv_content) == "新的" }
        assertEquals(20, list.adapter!!.itemCount)
    }

    @Test
    fun postOpensWithItsImageGridLikesAndComments() {
        post("三张图", images = 3)
        // The last key is taken as the newest post's id.
        val id = store.posts.keys.last()
        // The like and the comment come from the author, still logged in, before me() switches the
        // viewer.
        call { squareModifyLike(id, 1, 1) }
        call { squareReportComment(CommentRequest(id, "沙发", 1)) }
        me()
        square().list().row(0).performClick()
        val detail = open<DynamicDetailActivity>(started(DynamicDetailActivity::class.java))
        val comments = detail.findViewById<RecyclerView>(R.id.recycler_view_comment)
        waitFor { detail.text(R.id.tv_content) == "三张图" && comments.adapter?.itemCount == 1 }
        assertEquals("1", detail.text(R.id.tv_like_badge))
        // The count text is the number followed by 条评论.
        assertEquals("1条评论", detail.text(R.id.tv_comment_num))
        assertEquals("沙发", comments.row(0).text(R.id.tv_content))

        val grid = detail.findViewById<RecyclerView>(R.id.recycler_view_image)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(3, grid.adapter!!.itemCount)
        // Tapping the third image starts the external preview. Taps repeat until that start is
        // seen.
        tapUntil(grid.row(2)) { shadowOf(app).nextStartedActivity?.component?.className == PictureExternalPreviewActivity::class.java.name }
    }

    @Test
    fun likesInTheFeedAndTheDetailAndTheFeedRowFollows() {
        post("赞我")
        // Keeps the post's likes set from the store, read again after each tap.
        val likes = store.posts.values.last().likes
        val me = me()
        val list = square().list()
        val praise = { list.row(0).findViewById<TextView>(R.id.tv_praise) }
        praise().performClick()
        waitFor { praise().text == "1" }
        assertEquals(setOf(me), likes)
        praise().performClick()
        // An empty badge means no likes, not 0.
        waitFor { praise().text == "" }
        assertTrue(likes.isEmpty())

        list.row(0).performClick()
        val detail = open<DynamicDetailActivity>(started(DynamicDetailActivity::class.java))
        waitFor { detail.text(R.id.tv_content) == "赞我" }
        detail.findViewById<View>(R.id.iv_like).performClick()
        // A like made in the detail also shows on the feed row, which is still open underneath.
        waitFor { detail.text(R.id.tv_like_badge) == "1" && praise().text == "1" }
    }

    @Test
    fun commentReplyInPlaceLikeDeleteAndTheRepliesPopup() {
        post("聊聊")
        val id = store.posts.keys.last()
        me()
        val detail = open<DynamicDetailActivity>(
            Intent(app, DynamicDetailActivity::class.java).putExtra("id", id).putExtra("fromPage", "square"))
        val input = detail.findViewById<EditText>(R.id.et_comment)
        val send = detail.findViewById<View>(R.id.iv_send)
        val comments = detail.findViewById<RecyclerView>(R.id.recycler_view_comment)
        waitFor { detail.text(R.id.tv_content) == "聊聊" }
        send.performClick()
        // Sending with empty input only toasts.
        assertEquals(s(R.string.dk_toast_input_comment), toast())

        input.setText("第一")
        send.performClick()
        waitFor { comments.adapter!!.itemCount == 1 }
        assertEquals("1条评论", detail.text(R.id.tv_comment_num))
        assertEquals("", input.text.toString())

        // Tapping this view on the comment row puts the input in reply mode, shown by a hint
        // starting with 回复.
        comments.row(0).findViewById<View>(2131297150).performClick()
        assertTrue(input.hint.startsWith("回复"))
        input.setText("回一下")
        send.performClick()
        // A reply nests under its comment instead of adding a row, yet it raises the post's count
        // to 2.
        waitFor { comments.row(0).text(R.id.tv_reply) == "共1条回复 >" }
        assertTrue(comments.row(0).findViewById<View>(R.id.tv_reply).isShown)
        assertEquals("2条评论", detail.text(R.id.tv_comment_num))

        comments.row(0).findViewById<View>(R.id.iv_like).performClick()
        waitFor { comments.row(0).text(R.id.tv_praise) == "1" }

        comments.row(0).findViewById<View>(R.id.tv_reply).performClick()
        val popup = open<SquareReplyPopupActivity>(started(SquareReplyPopupActivity::class.java))
        val replies = popup.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { replies.adapter!!.itemCount == 1 }
        assertEquals("1条回复", popup.text(R.id.tv_title))
        // In the popup, tapping tv_comment_count on a reply row likes it, as the praise check
        // shows.
        replies.row(0).findViewById<View>(R.id.tv_comment_count).performClick()
        waitFor { replies.row(0).text(R.id.tv_praise) == "1" }
        replies.row(0).findViewById<View>(R.id.tv_reply_comment).performClick()
        popup.findViewById<EditText>(R.id.et_comment).setText("再回")
        popup.findViewById<View>(R.id.iv_send).performClick()
        waitFor { replies.adapter!!.itemCount == 2 }
        assertTrue(replies.row(1).text(R.id.tv_content).endsWith("再回"))
        // unliking the comment in the popup shows in the post's list too ("commentLike")
        popup.findViewById<View>(R.id.tv_like_count).performClick()
        waitFor { popup.text(R.id.tv_like_count) == "" && comments.row(0).text(R.id.tv_praise) == "" }
        replies.row(1).findViewById<View>(R.id.iv_delete).performClick()
        confirm()
        waitFor { replies.adapter!!.itemCount == 1 }

        // Deleting the comment also removes its remaining reply, so the store holds no comments at
        // all.
        comments.row(0).findViewById<View>(R.id.iv_delete).performClick()
        confirm()
        waitFor { comments.adapter!!.itemCount == 0 }
        assertTrue(store.comments.isEmpty())
    }

    @Test
    fun aCommentWithTwoPagesLoadedReloadsTheFirstPage() {
        post("热帖")
        val id = store.posts.keys.last()
        // 22 comments make a first page of 20 and a second page of 2.
        repeat(22) { call { squareReportComment(CommentRequest(id, "评论$it", 1)) } }
        me()
        val detail = open<DynamicDetailActivity>(Intent(app, DynamicDetailActivity::class.java).putExtra("id", id))
        val comments = detail.findViewById<RecyclerView>(R.id.recycler_view_comment)
        waitFor { detail.text(R.id.tv_content) == "热帖" && comments.adapter?.itemCount == 20 }
        loadMore(detail.findViewById(R.id.refresh_layout))
        waitFor { comments.adapter!!.itemCount == 22 }
        comments.row(0).findViewById<View>(R.id.iv_like).performClick()
        waitFor { comments.row(0).text(R.id.tv_praise) == "1" }
        detail.findViewById<EditText>(R.id.et_comment).setText("我也去过")
        detail.findViewById<View>(R.id.iv_send).performClick()
        // After a new comment only the first page reloads, so the 22 loaded rows drop to 20 with
        // the new comment on top. Loading more then brings all 23.
        waitFor { comments.adapter!!.itemCount == 20 }
        assertEquals("我也去过", comments.row(0).text(R.id.tv_content))
        loadMore(detail.findViewById(R.id.refresh_layout))
        waitFor { comments.adapter!!.itemCount == 23 }
    }

    @Test
    fun moreSheetFollowsUnfollowsAndReportsTheAuthor() {
        val author = post("关注我")
        val me = me()
        val list = square().list()
        // Each call reopens the more sheet on the first row and returns the newest dialog.
        val sheet = {
            list.row(0).findViewById<View>(R.id.iv_attention).performClick()
            ShadowDialog.getLatestDialog()
        }
        sheet().findViewById<View>(R.id.tv_attention).performClick()
        waitFor { toast() == s(R.string.dk_toast_operate_success) }
        assertTrue(store.follows.any { it.from == me && it.to == author })

        val again = sheet()
        // After the follow, the same sheet offers to cancel it.
        assertEquals(s(R.string.dk_cancel_attention), again.findViewById<TextView>(R.id.tv_attention).text.toString())
        again.findViewById<View>(R.id.tv_attention).performClick()
        // Unfollowing empties follows, since this was the only follow.
        waitFor { store.follows.isEmpty() }

        sheet().findViewById<View>(R.id.tv_report).performClick()
        assertEquals(author, started(ReportActivity::class.java).getLongExtra("memberId", 0))
    }

    @Test
    fun aRefusedFollowFromTheMoreSheetChangesNothing() {
        post("他的")
        me()
        // The viewer's own post is newest, so it is row 0 and the other author's post is row 1.
        call { releaseDynamic(ReleaseRequest(1, "我的", null)) }
        val list = square().list()
        val sheet = { row: Int ->
            list.row(row).findViewById<View>(R.id.iv_attention).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_attention)
        }
        sheet(1).performClick()
        waitFor { toast() == s(R.string.dk_toast_operate_success) }
        // following oneself is refused: the earlier answer must not act for it
        sheet(0).performClick()
        Thread.sleep(300)
        later()
        // Reopening the sheet on the viewer's row still shows the follow label.
        assertEquals(s(R.string.dk_attention), sheet(0).text.toString())
    }

    @Test
    fun avatarOpensTheAuthorsHomepageOrTheMineTab() {
        val author = post("他的")
        me()
        call { releaseDynamic(ReleaseRequest(1, "我的", null)) }
        val f = square()
        // only one's own post offers delete
        assertEquals(View.VISIBLE, f.list().row(0).findViewById<View>(R.id.tv_delete).visibility)
        assertEquals(View.GONE, f.list().row(1).findViewById<View>(R.id.tv_delete).visibility)
        f.list().row(1).findViewById<View>(R.id.iv_avatar).performClick()
        assertEquals(author, started(PersonalHomepageActivity::class.java).getLongExtra("memberId", 0))

        f.list().row(0).findViewById<View>(R.id.iv_avatar).performClick()
        // Tapping one's own avatar switches MainActivity's pager to page 3 instead of starting a
        // homepage.
        waitFor { (f.requireActivity() as MainActivity).view_pager.currentItem == 3 }
    }

    @Test
    fun releasedPostWithImagesAndVisibilityAppearsAtTheTopOfTheFeed() {
        post("旧的")
        me()
        val f = square()
        (f.requireActivity() as MainActivity).iv_release.performClick()
        val release = open<DynamicReleaseActivity>(started(DynamicReleaseActivity::class.java))
        val text = release.findViewById<EditText>(R.id.et_content)
        text.setText("好".repeat(140))
        text.setSelection(140)
        // Inserting a 141st character is refused with a toast. The text stays at 140 and the
        // counter reads 140/140.
        text.text.insert(140, "多")
        assertEquals("不能超过140 个字", toast())
        assertEquals(140, text.length())
        assertEquals("140/140", release.text(R.id.tv_words_number))

        text.setText("新动态")
        pick(release, 2)
        release.findViewById<View>(R.id.tv_visibility).performClick()
        // radio_3 in the visibility popup gives the post authOpen 3, labelled 禁止评论.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.radio_3).performClick()
        assertEquals(s(R.string.禁止评论), release.text(R.id.tv_visibility))
        release.findViewById<View>(R.id.tv_release).performClick()
        // Waits for both the success toast and the new post at the top of the feed.
        waitFor { toast() == s(R.string.发布成功) && f.list().row(0).text(R.id.tv_content) == "新动态" }
        val posted = store.posts.values.last()
        assertEquals(3, posted.authOpen)
        assertEquals(2, posted.images.size)
        // The screen closes itself after a delay, which later lets run.
        later()
        assertTrue(release.isFinishing)
    }

    @Test
    fun emptyTextToastsAndLeavesTheScreenUsable() {
        me()
        val release = open<DynamicReleaseActivity>()
        // One image without text is refused with a toast, and no dialog stays showing.
        pick(release, 1)
        release.findViewById<View>(R.id.tv_release).performClick()
        waitFor { toast() == s(R.string.请输入说说内容) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        release.findViewById<EditText>(R.id.et_content).setText("补上文字")
        release.findViewById<View>(R.id.tv_release).performClick()
        waitFor { toast() == s(R.string.发布成功) }
        later()
        assertTrue(release.isFinishing)
        // The single picked image was kept with the new post.
        assertEquals(1, store.posts.values.single { !it.news }.images.size)
    }

    @Test
    fun reportNeedsAReasonAndTheBackendKeepsIt() {
        // The member to report is registered but not authenticated. me() then logs in the
        // reporter.
        val author = registerAndLogIn()
        me()
        val report = open<ReportActivity>(Intent(app, ReportActivity::class.java).putExtra("memberId", author))
        pick(report, 1)
        report.findViewById<View>(R.id.tv_submit).performClick()
        // An image without a reason is refused.
        waitFor { toast() == s(R.string.dk_hint_input_report_reason) }

        report.findViewById<EditText>(R.id.et_content).setText("发广告")
        report.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { toast() == s(R.string.dk_toast_report_success) }
        later()
        assertTrue(report.isFinishing)
        // The store keeps the report as a map holding the reported member's id, the text and the
        // list of images.
        val kept = store.reports.single()
        assertEquals(author, kept["memberId"])
        assertEquals("发广告", kept["content"])
        assertEquals(1, (kept["image"] as List<*>).size)
    }
}
