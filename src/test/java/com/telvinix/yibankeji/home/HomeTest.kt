/*
 * Drives the home feed, news detail, replies popup and ranking screens against the backend,
 * checking each action in both the views and the backend's Store. Helpers register users, post
 * comments through the Api and build activities with Robolectric. row() scrolls a RecyclerView and
 * runs frames until that row is bound, because only bound rows have views. Most waits run the main
 * looper through waitFor, so network answers reach the screens.
 */
package com.telvinix.yibankeji.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.network.BaseViewModel
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.home.HomeFragment
import com.telvinix.yibankeji.ui.home.NewsDetailActivity
import com.telvinix.yibankeji.ui.home.NewsReplyPopupActivity
import com.telvinix.yibankeji.ui.home.RankingActivity
import com.telvinix.yibankeji.ui.home.RankingFragment
import com.telvinix.yibankeji.ui.login.LoginActivity
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class HomeTest : AppTest() {

    /**
     * The backend's news item whose title starts with the given prefix; first throws if no such
     * item exists.
     */
    private val news: Store.Post get() = store.posts.values.first { it.news && it.title.startsWith("一版上线") }

    /**
     * Registers, logs in and authenticates a fresh user so that screens behind the authentication
     * gate open, and returns its id. Being registered last, it is the user the app sees.
     */
    private fun me(): Long = registerAndLogIn().also { authenticate(it) }

    /** Comments (type 1) on the news item, or replies (type 2) to a comment, as the logged-in user. */
    private fun comment(text: String, target: Long = news.id, type: Int = 1) =
        call { newsReportComment(CommentRequest(target, text, type)) }

    /**
     * Advances the main looper's clock by 20 ms, so posted frames and delayed work run.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))


    private fun text(v: View): String? = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { text(v.getChildAt(it)) }
        else -> null
    }

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Only rows near the visible range are bound, so the list scrolls to the position and frames
     * run until its holder exists.
     */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        waitFor { frames(); findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun RecyclerView.count() = adapter!!.itemCount

    /**
     * Collects every shared msgEvent message while owner is active; AppTest's teardown removes
     * these observers from open screens.
     */
    private fun events(owner: LifecycleOwner) = mutableListOf<String>().also { list ->
        BaseViewModel.UIChange.msgEvent.observe(owner, Observer { list += it.msg })
    }

    /**
     * Takes the next started intent from the activity's shadow and checks its target class, so
     * each call consumes one recorded start.
     */
    private fun started(from: android.app.Activity, screen: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }

    /**
     * Deletions ask first, so this waits for the latest dialog to show and presses its confirm
     * view.
     */
    private fun confirm() {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Finds the HomeFragment among MainActivity's fragments and waits until it has a view and its
     * adapter holds news.
     */
    private fun feed(main: MainActivity) =
        (main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment).also { f ->
            waitFor { f.view != null && f.newsAdapter.data.isNotEmpty() }
        }

    /**
     * Opens the detail page for the target news by id; a filled title marks the detail answer as
     * arrived.
     */
    private fun open(): NewsDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("id", news.id)
        return Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get().also { d ->
            waitFor { d.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        }
    }

    private val NewsDetailActivity.list get() = findViewById<RecyclerView>(R.id.recycler_view_comment)

    private fun NewsDetailActivity.send(text: String) {
        findViewById<EditText>(R.id.et_comment).setText(text)
        findViewById<View>(R.id.iv_send).performClick()
    }

    /** Another user writes [n] comments, then an authenticated viewer opens the news with its first page listed. */
    private fun openWithComments(n: Int): NewsDetailActivity {
        registerAndLogIn()
        repeat(n) { comment("评论$it") }
        me()
        // Comments load in pages of 20, so only the first page shows at first: n = 3 waits for 3
        // rows, n = 22 for 20.
        return open().also { d -> waitFor { d.list.count() == minOf(n, 20) } }
    }

    /** Adds news items to the backend's shipped ones, each the newest. */
    private fun addNews(vararg titles: String) = synchronized(store) {
        // Every added item takes the shipped news item's author.
        val author = news.memberId
        titles.forEach { t ->
            val n = Store.Post().apply { id = 900L + store.posts.size; news = true; memberId = author; title = t; content = t }
            // The key is the id built above as 900 plus the post count before insertion: with 5
            // posts the first title gets 905 and the next 906, so keys within one call don't
            // collide.
            store.posts[n.id] = n
        }
    }

    @Test
    fun feedRefreshesLoadsMoreAndEnds() {
        // Twenty extra items fill the first page exactly, so the feed shows 20 rows.
        addNews(*Array(20) { "旧闻$it" })
        val feed = feed(main())
        val layout = feed.requireView().findViewById<View>(R.id.refresh_layout)
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(20, list.count())

        addNews("快讯")
        store.posts.values.last().images = List(4) { "x" }
        // Dragging down from y = 20 to 300 pulls to refresh, and the wait then looks for the new
        // item at the top.
        drag(layout, 20f, 300f)
        waitFor { feed.newsAdapter.data[0].title == "快讯" }
        // A refresh replaces the list with page one, so the count stays at 20.
        assertEquals(20, list.count())
        list.scrollToPosition(19)
        waitFor { frames(); !list.canScrollVertically(1) }
        // Dragging up at the list's end asks for the next page; the waits expect 26 rows in all.
        drag(layout, 300f, 20f)
        waitFor { list.count() >= 26 }
        list.scrollToPosition(25)
        waitFor { frames(); !list.canScrollVertically(1) }
        // A third pull at the end must add nothing. The sleep and frames give any stray request
        // time to land before the counts are checked.
        drag(layout, 300f, 20f)
        Thread.sleep(500)
        frames()
        // one more page, no row twice, and no page after the last
        assertEquals(26, list.count())
        assertEquals(26, feed.newsAdapter.data.map { it.id }.toSet().size)
        // a row's layout follows the item's image count
        assertEquals(feed.newsAdapter.data[25].imageList.size, list.getChildViewHolder(list.row(25)).itemViewType)
    }

    @Test
    fun newsOpensAfterLoginWithItsContentCountsAndComments() {
        val main = main()
        val feed = feed(main)
        // The row is looked up by the target news id, wherever that item sits in the feed.
        val row = feed.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(feed.newsAdapter.data.indexOfFirst { it.id == news.id })
        // Logged out, the click leads to the login screen, not the detail.
        row.performClick()
        started(main, LoginActivity::class.java)

        registerAndLogIn()
        // 21 comments are one more than a page. The detail shows 20 first and the 21st after
        // loading more, while the count label already says 21.
        repeat(21) { comment("评论$it") }
        call { newsModifyLike(news.id, 1, 1) }
        row.performClick()
        val intent = started(main, NewsDetailActivity::class.java)
        val d = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        waitFor { d.list.count() == 20 }
        assertEquals(news.title, d.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("21条评论", d.findViewById<TextView>(R.id.tv_comment_num).text)
        assertEquals("1", d.findViewById<TextView>(R.id.tv_like_badge).text)
        assertTrue(shadowOf(d.findViewById<WebView>(R.id.web_content)).lastLoadDataWithBaseURL.data.contains("一版正式上线"))
        // Comments are listed newest first, so the last one written heads the list.
        assertEquals("评论20", d.list.row(0).text(R.id.tv_content))

        loadMore(d.findViewById(R.id.refresh_layout))
        waitFor { d.list.count() == 21 }
    }

    @Test
    fun likeUnlikeAndFollowTheAuthor() {
        val me = me()
        val d = open()
        val events = events(d)
        val badge = d.findViewById<TextView>(R.id.tv_like_badge)

        // The badge shows the like count and hides at zero; the store's likes set is checked after
        // each click.
        d.findViewById<View>(R.id.iv_like).performClick()
        waitFor { badge.visibility == View.VISIBLE && badge.text == "1" }
        assertEquals(setOf(me), news.likes)
        d.findViewById<View>(R.id.iv_like).performClick()
        waitFor { badge.visibility == View.GONE }
        assertTrue(news.likes.isEmpty())

        d.findViewById<View>(R.id.iv_attention).performClick()
        // The follow is confirmed by the newsAttention message on the shared event and by the
        // follow stored in the backend.
        waitFor { "newsAttention" in events }
        assertTrue(store.follows.any { it.from == me && it.to == news.memberId })
    }

    @Test
    fun commentShowsInTheListAndTheCount() {
        me()
        val d = open()
        d.send("写得真好")
        waitFor { d.list.count() == 1 }
        assertEquals("写得真好", d.list.row(0).text(R.id.tv_content))
        assertEquals("1条评论", d.findViewById<TextView>(R.id.tv_comment_num).text)
        // A sent comment also clears the input field.
        assertEquals("", d.findViewById<EditText>(R.id.et_comment).text.toString())
    }

    @Test
    fun afterACommentLikeEachNextCommentGoesToTheNewsAndCounts() {
        val d = openWithComments(3)
        // The first comment is liked before sending; each following send must still add a row and
        // raise both the label and the badge.
        d.list.row(0).findViewById<View>(R.id.tv_like_count).performClick()
        waitFor { d.list.row(0).text(R.id.tv_praise) == "1" }
        d.send("先赞后评")
        waitFor { d.list.count() == 4 }
        d.send("再评一次")
        waitFor { d.list.count() == 5 }
        assertEquals("5条评论", d.findViewById<TextView>(R.id.tv_comment_num).text)
        assertEquals("5", d.findViewById<TextView>(R.id.tv_comment_badge).text)
        // so after a reply is started and the news liked
        d.list.row(0).findViewById<View>(2131297150).performClick()
        d.findViewById<View>(R.id.iv_like).performClick()
        waitFor { d.findViewById<TextView>(R.id.tv_like_badge).text == "1" }
        // The send after these steps is still expected to add a sixth row to the list.
        d.send("赞后再评")
        waitFor { d.list.count() == 6 }
    }

    @Test
    fun aCommentWithTwoPagesLoadedReloadsTheFirstPage() {
        val d = openWithComments(22)
        loadMore(d.findViewById(R.id.refresh_layout))
        waitFor { d.list.count() == 22 }
        // With two pages loaded, a new comment reloads page one. The list drops to 20 rows with
        // the new comment on top, and loading more then brings all 23.
        d.send("我来晚了")
        waitFor { d.list.count() == 20 }
        assertEquals("我来晚了", d.list.row(0).text(R.id.tv_content))
        loadMore(d.findViewById(R.id.refresh_layout))
        waitFor { d.list.count() == 23 }
    }

    @Test
    fun emptyCommentIsRefusedWithAToast() {
        me()
        val d = open()
        // Blank text is refused before any request: the toast shows the input prompt, and the
        // store gets no comment.
        d.send("   ")
        assertEquals(d.getString(R.string.dk_toast_input_comment), toast())
        assertTrue(store.comments.isEmpty())
    }

    @Test
    fun replyStartsFromTheCommentTextAndCountsOnItsRow() {
        registerAndLogIn()
        comment("沙发")
        me()
        val d = open()
        waitFor { d.list.count() == 1 }
        val nickname = d.list.row(0).text(R.id.tv_name)
        d.list.row(0).findViewById<View>(2131297150).performClick()
        // After the click, the input hint becomes the reply prefix followed by the row's nickname.
        assertEquals("回复$nickname", d.findViewById<EditText>(R.id.et_comment).hint)

        d.send("同意")
        waitFor { d.list.row(0).findViewById<View>(R.id.tv_reply).visibility == View.VISIBLE }
        assertEquals("共1条回复 >", d.list.row(0).text(R.id.tv_reply))
        // The reply is stored with rootId set to the first comment's key, the only top-level
        // comment here.
        assertTrue(store.comments.values.any { it.content == "同意" && it.rootId == store.comments.keys.first() })
    }

    @Test
    fun likeACommentOpenItsAuthorAndDeleteOnesOwn() {
        val other = registerAndLogIn()
        comment("他的评论")
        me()
        comment("我的评论")
        val d = open()
        waitFor { d.list.count() == 2 }
        // Comments come newest first, so row 1 is the other user's and row 0 the viewer's own;
        // only one's own comment shows the delete icon.
        val his = d.list.row(1)
        assertEquals(View.GONE, his.findViewById<View>(R.id.iv_delete).visibility)

        his.findViewById<View>(R.id.tv_like_count).performClick()
        waitFor { d.list.row(1).text(R.id.tv_praise) == "1" }
        his.findViewById<View>(R.id.tv_nickname).performClick()
        assertEquals(other, started(d, PersonalHomepageActivity::class.java).getLongExtra("memberId", 0))

        d.list.row(0).findViewById<View>(R.id.iv_delete).performClick()
        // Deletion goes through the confirm dialog; afterwards only the other comment remains, in
        // the list and in the store.
        confirm()
        waitFor { d.list.count() == 1 }
        assertEquals("他的评论", d.list.row(0).text(R.id.tv_content))
        assertEquals(listOf("他的评论"), store.comments.values.map { it.content })
    }

    @Test
    fun repliesPopupRepliesLikesDeletesAndCloses() {
        val other = registerAndLogIn()
        comment("楼主")
        // The only comment so far is the top one, and type 2 makes the next comment a reply to its
        // key.
        val top = store.comments.keys.first()
        comment("沙发", top, 2)
        me()
        val d = open()
        d.list.row(0).findViewById<View>(R.id.tv_reply).performClick()
        // The popup is built from the intent the detail page started.
        val p = Robolectric.buildActivity(NewsReplyPopupActivity::class.java, started(d, NewsReplyPopupActivity::class.java)).setup().get()
        val replies = p.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { replies.count() == 1 }
        val nickname = replies.row(0).text(R.id.tv_name)

        // the top comment: a like reaches the detail page's row
        p.findViewById<View>(R.id.tv_like_count).performClick()
        waitFor { p.findViewById<TextView>(R.id.tv_like_count).text == "1" }
        // The second wait checks that the like made in the popup also shows on the detail page's
        // row.
        waitFor { d.list.row(0).text(R.id.tv_praise) == "1" }

        p.findViewById<View>(R.id.tv_reply_count).performClick()
        // Tapping the top comment's reply count sets the hint for replying to that comment itself.
        assertEquals(p.getString(R.string.回复评论_), p.findViewById<EditText>(R.id.et_comment).hint)
        p.findViewById<EditText>(R.id.et_comment).setText("赞同")
        p.findViewById<View>(R.id.iv_send).performClick()
        waitFor { replies.count() == 2 }

        replies.row(0).findViewById<View>(R.id.tv_like_number).performClick()
        assertEquals("回复$nickname", p.findViewById<EditText>(R.id.et_comment).hint)
        p.findViewById<EditText>(R.id.et_comment).setText("好")
        p.findViewById<View>(R.id.iv_send).performClick()
        waitFor { replies.count() == 3 }
        // A reply to a reply is shown with the reply prefix, the target's nickname and a
        // full-width colon before its text.
        assertEquals("回复$nickname：好", replies.row(2).text(R.id.tv_content))

        replies.row(0).findViewById<View>(R.id.iv_like).performClick()
        waitFor { replies.row(0).text(R.id.tv_praise) == "1" }

        // Replies are listed oldest first here, so row 1 is the viewer's first reply; its removal
        // is checked in the store.
        replies.row(1).findViewById<View>(R.id.iv_delete).performClick()
        confirm()
        waitFor { replies.count() == 2 }
        assertTrue(store.comments.values.none { it.content == "赞同" })

        replies.row(0).performClick()
        assertEquals(other, started(p, PersonalHomepageActivity::class.java).getLongExtra("memberId", 0))
        p.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(p.isFinishing)
    }

    @Test
    fun rankingsListMembersAndTheOwnRowGoesToMine() {
        val other = registerAndLogIn()
        me()
        // The viewer follows other, and other is then expected at the top of the popularity
        // ranking with a value of 1.
        call { attention(other, 1) }
        val main = main()
        main.findViewById<View>(R.id.iv_right_icon).performClick()
        val ranking = Robolectric.buildActivity(RankingActivity::class.java, started(main, RankingActivity::class.java)).setup().get()
        val events = events(main)

        val popularity = (ranking.pagerAdapter.getItem(0) as RankingFragment).also { f -> waitFor { f.rankingAdapter.data.isNotEmpty() } }.requireView()
        assertEquals(ranking.getString(R.string.dk_renqizhi), popularity.text(R.id.tv_value_key))
        assertEquals(ranking.getString(R.string.dk_not_no_list), popularity.text(R.id.tv_rank))
        val list = popularity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("1", list.row(0).text(R.id.tv_integral))
        list.row(0).performClick()
        assertEquals(other, started(ranking, PersonalHomepageActivity::class.java).getLongExtra("memberId", 0))

        ((ranking.findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator).titleContainer.getChildAt(2)).performClick()
        // Clicking the third indicator title switches to page 2, and its fragment is awaited until
        // its header is filled.
        val exp = ranking.pagerAdapter.getItem(2).also { f -> waitFor { f.view?.text(R.id.tv_value_key)?.isNotEmpty() == true } }.requireView()
        assertEquals(ranking.getString(R.string.dk_jingyanzhi), exp.text(R.id.tv_value_key))
        waitFor { exp.text(R.id.tv_nickname).isNotEmpty() }

        // Tapping one's own row posts the mine message on the shared event and finishes the
        // ranking screen.
        exp.findViewById<View>(R.id.ll_mine_layout).performClick()
        waitFor { "mine" in events }
        assertTrue(ranking.isFinishing)
    }

    @Test
    fun rankingsKeepTheirListsWhenRecreated() {
        // After recreate() rebuilds the activity, the first fragment in the manager must still
        // fill its header.
        val ranking = Robolectric.buildActivity(RankingActivity::class.java).setup().recreate().get()
        val popularity = ranking.supportFragmentManager.fragments[0].also { f -> waitFor { f.view?.text(R.id.tv_value_key)?.isNotEmpty() == true } }
        assertEquals(ranking.getString(R.string.dk_renqizhi), popularity.requireView().text(R.id.tv_value_key))
    }
}
