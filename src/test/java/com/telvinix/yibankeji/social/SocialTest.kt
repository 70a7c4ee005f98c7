/*
 * Drives the social screens under Robolectric and checks both what they show and what the backend
 * store from AppTest records. Members come from newMember, which saves each one's token in tokens.
 * logIn later switches the app to one of them, and actAs makes a single Api call as another member
 * without changing who the open screens act for. Screens are built with start or straight from a
 * started intent, then driven through helpers for rows, tabs, dialogs and the refresh layout,
 * which wait with waitFor for answers to arrive. messages collects what the screens post on the
 * shared channel, and tapFlower sets up the three flower tests.
 */
package com.telvinix.yibankeji.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.jx.dingjianpos.base.event.Message
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.network.BaseViewModel
import com.telvinix.yibankeji.network.HttpResult
import com.telvinix.yibankeji.ui.common.ReportActivity
import com.telvinix.yibankeji.ui.mine.AttentionActivity
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.mine.ReceivedGiftActivity
import com.telvinix.yibankeji.ui.mine.SecretLoveActivity
import com.telvinix.yibankeji.ui.mine.VisitorActivity
import com.telvinix.yibankeji.ui.mine.wallet.WalletActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.util.SPUtils
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A member's homepage, follows and fans, visitors, gifts, secret loves and flowers. */
class SocialTest : AppTest() {

    /**
     * Holds the token of each member made by newMember, keyed by id. logIn and actAs read it back,
     * so they are meant for members created through newMember in the same test.
     */
    private val tokens = HashMap<Long, String>()

    /** A new authenticated member (unless [auth] is false), left logged in. */
    private fun newMember(auth: Boolean = true): Long {
        val id = registerAndLogIn()
        if (auth) authenticate(id)
        // Read right after registering, while this member is still the logged-in one. The !! fails
        // the test if no token was saved.
        tokens[id] = SPUtils.getString("token")!!
        return id
    }

    private fun logIn(id: Long) {
        // The token goes back first because getUserInfo on the next line runs with whatever token
        // is saved, so the stored userInfo belongs to this member.
        SPUtils.put("token", tokens[id])
        SPUtils.put("userInfo", call { getUserInfo() }.data!!)
        // Set to true whatever newMember did, including for members created with auth false.
        SPUtils.put("isAuth", true)
    }

    /** Member [id] does something through the Api meanwhile. */
    private fun <T> actAs(id: Long, block: suspend Api.() -> HttpResult<T>) {
        // Saves the current token so the finally block restores it even when the call throws. Only
        // the token is swapped and userInfo stays as it was, so open screens keep showing the
        // logged-in member.
        val mine = SPUtils.getString("token")
        SPUtils.put("token", tokens[id])
        try {
            call(block)
        } finally {
            SPUtils.put("token", mine)
        }
    }

    private fun nickname(id: Long) = member(id).nickname

    /**
     * Direction matters: has(follows, a, b) is true only for a relation from a to b, never for b
     * to a.
     */
    private fun has(list: List<Store.Rel>, from: Long, to: Long) = list.any { it.from == from && it.to == to }

    /**
     * Runs the activity through setup, then returns the live instance with the given extras on its
     * intent.
     */
    private fun <A : Activity> start(cls: Class<A>, extras: Bundle = Bundle()): A =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get()

    /**
     * Returns only after the page's nickname matches the member's, so callers get a page whose
     * profile answer has landed.
     */
    private fun homepage(id: Long) = start(PersonalHomepageActivity::class.java, Bundle().apply { putLong("memberId", id) })
        .also { page -> waitFor { text(page.window.decorView, R.id.tv_nickname) == nickname(id) } }

    /**
     * In the tests below, type 2 with personType 1 lists a member's fans, and type 1 lists the
     * members they follow.
     */
    private fun attentionList(type: Int, personType: Int, id: Long) = start(AttentionActivity::class.java,
        Bundle().apply { putInt("type", type); putInt("personType", personType); putLong("memberId", id) })

    /**
     * Takes the next intent off the activity's queue of started intents, so each call uses one up.
     */
    private fun opened(from: Activity): Intent = shadowOf(from).nextStartedActivity

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun list(root: View): RecyclerView = root.findViewById(R.id.recycler_view)

    /**
     * Waits for the holder because rows are bound only after the adapter's data arrives and a
     * layout pass has run.
     */
    private fun row(list: RecyclerView, i: Int): View {
        waitFor { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun status(list: RecyclerView, i: Int) = text(row(list, i), R.id.tv_status)

    private fun tapStatus(list: RecyclerView, i: Int) = row(list, i).findViewById<View>(R.id.tv_status).performClick()

    /** The text of the latest toast (utilcode's ToastUtils draws its own view). */
    /** Pulls the refresh layout down from the top ([down]) or up (load more). */
    private fun pull(root: View, down: Boolean = true) {
        // Scrolls the content back to its top first, since a downward pull refreshes only from
        // there.
        val layout = root.findViewById<ViewGroup>(R.id.refresh_layout)
        if (down) layout.getChildAt(0).scrollTo(0, 0)
        // A drag from y 20 to 300 pulls down to refresh, and a drag from 300 to 20 pulls up to
        // load more. All three events share one timestamp and x of 100.
        val (from, to) = if (down) 20f to 300f else 300f to 20f
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }

    /**
     * Taps the i-th title of the indicator, as a user choosing that tab would. The cast throws if
     * the navigator is not a CommonNavigator.
     */
    private fun tab(root: View, i: Int) =
        (root.findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator).titleContainer.getChildAt(i).performClick()

    /**
     * The view of the most recently shown dialog. The !! fails the test if that dialog has no
     * window.
     */
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * The third child of the title bar is the button that opens the sheet with report and secret
     * love, as the tests use it.
     */
    private fun more(page: Activity) = page.findViewById<ViewGroup>(R.id.title_bar).getChildAt(2).performClick()

    /** The messages posted on the app's shared channel while [block] runs. */
    private fun messages(block: () -> Unit): List<String> {
        // Collects messages in posting order, and only those posted while block runs.
        val seen = ArrayList<String>()
        val observer = Observer<Message> { seen.add(it.msg) }
        // observeForever needs no lifecycle owner. The finally block removes the observer even
        // when block fails, so it cannot keep collecting into later tests.
        BaseViewModel.UIChange.msgEvent.observeForever(observer)
        try {
            block()
        } finally {
            BaseViewModel.UIChange.msgEvent.removeObserver(observer)
        }
        return seen
    }

    @Test
    fun homepageShowsTheMemberTheirPostsAndDataAndRecordsTheVisit() {
        val b = newMember()
        // b posts before a exists, so the only visit and like on the page come from a, the last
        // member registered.
        actAs(b) { releaseDynamic(ReleaseRequest(1, "你好", null)) }
        member(b).address = "110105"
        val a = newMember()
        val page = homepage(b)
        val root = page.window.decorView
        // Opening the homepage by itself records a visit from a to b, and b's visitor count on the
        // page shows it.
        assertTrue(has(store.visits, a, b))
        assertEquals("1", text(root.findViewById(R.id.layout_visitor), R.id.tv_value))

        val posts = list(root)
        waitFor { posts.adapter!!.itemCount == 1 }
        // News posts are left out, and single fails unless b's post is the only other one.
        val post = store.posts.values.single { !it.news }
        row(posts, 0).findViewById<View>(R.id.tv_praise).performClick()
        waitFor { post.likes == setOf(a) }
        row(posts, 0).performClick()
        assertEquals(DynamicDetailActivity::class.java.name, opened(page).component!!.className)
        // Tab 1 shows b's profile data in key-value rows.
        tab(root, 1)
        waitFor { text(root.findViewById(R.id.kv_nickname), R.id.tv_value) == nickname(b) }
        assertEquals("北京市 北京市 朝阳区", text(root.findViewById(R.id.kv_address), R.id.tv_value))

        // someone follows b and b posts again: a pull shows both
        val c = newMember()
        // newMember left c logged in, so a logs back in. c's follow and b's second post then go
        // through actAs, and the open page still acts as a.
        logIn(a)
        actAs(c) { attention(b, 1) }
        actAs(b) { releaseDynamic(ReleaseRequest(1, "再见", null)) }
        tab(root, 0)
        // One pull must refresh the fan count and the post list together, so both are checked in
        // one wait.
        pull(root)
        waitFor { text(root.findViewById(R.id.layout_fans), R.id.tv_value) == "1" && posts.adapter!!.itemCount == 2 }
        Robolectric.buildActivity(PersonalHomepageActivity::class.java, page.intent).setup().recreate() // pages made anew
    }

    @Test
    fun followAndUnfollowFromTheHomepageAndSeeTheirFollows() {
        // b already follows a, so b's following list opened at the end holds a.
        val b = newMember()
        val a = newMember()
        actAs(b) { attention(a, 1) }
        val page = homepage(b)
        val button = page.findViewById<TextView>(R.id.btn_attention)
        button.performClick()
        // The button switches to the cancel label only after the follow call has answered.
        waitFor { button.text == page.getString(R.string.dk_cancel_attention) }
        assertEquals(page.getString(R.string.dk_toast_operate_success), toast())
        assertTrue(has(store.follows, a, b))
        button.performClick()
        waitFor { button.text == page.getString(R.string.dk_attention) }
        assertFalse(has(store.follows, a, b))

        // Tapping the follow count opens b's following list. It is rebuilt from the intent the
        // page started.
        page.findViewById<View>(R.id.layout_attention).performClick()
        val rows = list(Robolectric.buildActivity(AttentionActivity::class.java, opened(page)).setup().get().window.decorView)
        waitFor { rows.adapter!!.itemCount == 1 }
        assertEquals(nickname(a), text(row(rows, 0), R.id.tv_nickname))
        // On another member's following list, the rows show no follow status.
        assertEquals(View.GONE, row(rows, 0).findViewById<View>(R.id.tv_status).visibility)
    }

    @Test
    fun myFansAndFollowingListsLoadMoreFollowBackUnfollowAndOpenTheHomepage() {
        val a = newMember()
        // With 21 fans and a first page of 20 rows, one load more is needed to reach the last fan.
        val fans = (1..21).map { newMember(auth = false) }
        fans.forEach { actAs(it) { attention(a, 1) } }
        // The list is newest first, so x, the last fan, is row 0 and fans[19], who blocks a, is
        // row 1.
        actAs(fans[19]) { black(a, 1) }
        val x = fans.last()
        logIn(a)
        val seen = messages {
            val screen = attentionList(2, 1, a)
            val rows = list(screen.window.decorView)
            waitFor { rows.adapter!!.itemCount == 20 }
            pull(screen.window.decorView, down = false)
            waitFor { rows.adapter!!.itemCount == 21 }
            // _attention is the follow-back label on a fan that a does not follow yet. Tapping it
            // makes a follow x.
            assertEquals(screen.getString(R.string._attention), status(rows, 0))
            tapStatus(rows, 0)
            waitFor { status(rows, 0) == screen.getString(R.string.attentioned) }
            assertTrue(has(store.follows, a, x))
            rows.adapter!!.notifyItemChanged(0) // bound again, as when scrolled back: still followed
            waitFor { true }
            assertEquals(screen.getString(R.string.attentioned), status(rows, 0))
            // the next fan has blocked a: the server refuses, and the earlier answer doesn't land on this row
            tapStatus(rows, 1)
            waitFor { true }
            assertEquals(screen.getString(R.string._attention), status(rows, 1))
        }
        // Opening the fans list posts updateFansUnread and brings the new-fans count back to 0.
        assertTrue("updateFansUnread" in seen)
        assertEquals(0, call { getUserInfo() }.data!!.addFansNum)

        // Type 1 lists the members a follows, which is only x, now mutual. Tapping the status
        // toggles between each_attentioned and _attention, and the store follows each change.
        val screen = attentionList(1, 1, a)
        val rows = list(screen.window.decorView)
        waitFor { rows.adapter!!.itemCount == 1 }
        assertEquals(screen.getString(R.string.each_attentioned), status(rows, 0))
        tapStatus(rows, 0)
        waitFor { status(rows, 0) == screen.getString(R.string._attention) }
        assertFalse(has(store.follows, a, x))
        tapStatus(rows, 0)
        waitFor { status(rows, 0) == screen.getString(R.string.each_attentioned) }
        assertTrue(has(store.follows, a, x))
        row(rows, 0).performClick()
        assertEquals(x, opened(screen).getLongExtra("memberId", 0))
    }

    @Test
    fun visitorsWhoViewedMeAndWhomIViewed() {
        val b = newMember()
        val c = newMember()
        val a = newMember()
        // b views a and then a, the logged-in member, views c. That gives a one visitor and one
        // visited member.
        actAs(b) { getUserInfoByMemberId(a) }
        call { getUserInfoByMemberId(c) }
        val seen = messages {
            val screen = start(VisitorActivity::class.java)
            // Page 0 of the pager exists after setup, so its view is read at once.
            val toMe = list(screen.pagerAdapter.getItem(0).requireView())
            waitFor { toMe.adapter!!.itemCount == 1 }
            assertEquals(nickname(b), text(row(toMe, 0), R.id.tv_nickname))
            // The new marker shows on the row of someone who visited me, and the visit time is not
            // empty.
            assertEquals(View.VISIBLE, row(toMe, 0).findViewById<View>(R.id.iv_new).visibility)
            assertTrue(status(toMe, 0).isNotEmpty())

            tab(screen.window.decorView, 1)
            // Page 1 is created only after its tab is chosen, so its view is waited for first.
            waitFor { screen.pagerAdapter.getItem(1).view != null }
            val byMe = list(screen.pagerAdapter.getItem(1).requireView())
            waitFor { byMe.adapter!!.itemCount == 1 }
            assertEquals(nickname(c), text(row(byMe, 0), R.id.tv_nickname))
            assertEquals(View.GONE, row(byMe, 0).findViewById<View>(R.id.iv_new).visibility)
            row(byMe, 0).performClick()
            assertEquals(c, opened(screen).getLongExtra("memberId", 0))
        }
        assertTrue("updateVisitorUnread" in seen)
        assertEquals(0, call { getUserInfo() }.data!!.addVisitorNum)
        Robolectric.buildActivity(VisitorActivity::class.java).setup().recreate() // pages made anew
    }

    @Test
    fun receivedGiftsShowTheTotalAndTheRows() {
        val b = newMember()
        val a = newMember()
        // b gets 20 coins before sending a two flowers.
        giveCoins(b, 20)
        repeat(2) { actAs(b) { sendFlower(a, 1) } }
        val seen = messages {
            val screen = start(ReceivedGiftActivity::class.java)
            val rows = list(screen.window.decorView)
            waitFor { rows.adapter!!.itemCount == 2 }
            assertEquals(screen.getString(R.string.dk_total_received_gift).format(2), text(screen.window.decorView, R.id.tv_total))
            // Each row counts +1, and both rows are from b.
            assertEquals("+1", text(row(rows, 0), R.id.tv_count))
            assertEquals(nickname(b), text(row(rows, 1), R.id.tv_nickname))
        }
        // Opening the gifts screen posts updateGiftUnread and brings the new-flower count back to
        // 0.
        assertTrue("updateGiftUnread" in seen)
        assertEquals(0, call { getUserInfo() }.data!!.addFlowerNum)
    }

    @Test
    fun secretlyLikeFromTheHomepageThenCancelAndRenewInMyList() {
        val b = newMember()
        val a = newMember()
        val page = homepage(b)
        more(page)
        dialog().findViewById<View>(R.id.tv_secret_love).performClick()
        // Waits both for the store to hold the love and for the sheet to close.
        waitFor { has(store.loves, a, b) && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(page.getString(R.string.dk_toast_operate_success), toast())

        val screen = start(SecretLoveActivity::class.java)
        val rows = list(screen.window.decorView)
        waitFor { rows.adapter!!.itemCount == 1 }
        assertEquals(nickname(b), text(row(rows, 0), R.id.tv_nickname))
        // Tapping the status toggles: cancelling removes the love and shows dk_secret_love, and
        // tapping again restores both.
        tapStatus(rows, 0)
        waitFor { status(rows, 0) == screen.getString(R.string.dk_secret_love) }
        assertFalse(has(store.loves, a, b))
        tapStatus(rows, 0)
        waitFor { status(rows, 0) == screen.getString(R.string.cancel_secret_love) }
        assertTrue(has(store.loves, a, b))
        row(rows, 0).performClick()
        assertEquals(b, opened(screen).getLongExtra("memberId", 0))
    }

    /** a, given [coins], with the service config saved as the app saves it, taps the flower on b's homepage. */
    private fun tapFlower(coins: Int): Triple<Long, Long, PersonalHomepageActivity> {
        // a is created last and so is the viewer. In these tests one flower costs 10 coins: 10
        // coins buy exactly one, and 5 are not enough.
        val b = newMember()
        val a = newMember()
        // Saves serviceConfig under config, so the page reads its flower settings from prefs.
        SPUtils.put("config", call { serviceConfig() }.data!!)
        giveCoins(a, coins)
        // Logs a in again after giveCoins so the saved userInfo is fetched after the coins were
        // given.
        logIn(a)
        val page = homepage(b)
        page.findViewById<View>(R.id.iv_gift).performClick()
        return Triple(a, b, page)
    }

    @Test
    fun sendAFlower() {
        val (a, b, page) = tapFlower(10)
        // With exactly 10 coins, the confirm dialog states the price of 10.
        assertEquals(page.getString(R.string.dk_send_flower_dialog_tip).format(10), text(dialog(), R.id.tv_content))
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        // The sender banner appearing marks the send as done. After it, the dialog is closed and
        // a's balance is 0.
        waitFor { page.findViewById<View>(R.id.layout_gift_sender).visibility == View.VISIBLE }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, member(a).dingCoin)
        logIn(b)
        assertEquals(nickname(a), call { receiveFlowerList(1, 20) }.data!!.records.single().nickname)
        // the balance fell: the next flower asks for a recharge
        page.findViewById<View>(R.id.iv_gift).performClick()
        // The second tap shows the title formatted with 10, not the confirm text.
        assertEquals(page.getString(R.string.dk_send_flower_dialog_title).format(10), text(dialog(), R.id.tv_ui_title))
    }

    @Test
    fun aFlowerTheBackendRefusesShowsNoBanner() {
        // With 20 coins, the page counts enough for two flowers.
        val (a, _, page) = tapFlower(20)
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        val banner = page.findViewById<View>(R.id.layout_gift_sender)
        waitFor { banner.visibility == View.VISIBLE }
        // Advances the main looper by 2000 ms so the first banner's delayed work runs before the
        // second send.
        shadowOf(page.mainLooper).idleFor(Duration.ofMillis(2000))
        // 5 coins spent elsewhere: the page still counts 10, the backend refuses the second
        giveCoins(a, -5)
        page.findViewById<View>(R.id.iv_gift).performClick()
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        // Waits real time for the refused send to answer, then idles the main looper so its result
        // is handled before the checks.
        Thread.sleep(300)
        shadowOf(page.mainLooper).idle()
        assertEquals(View.INVISIBLE, banner.visibility)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Only the first flower reached the store.
        assertEquals(1, store.flowers.size)
    }

    @Test
    fun aFlowerIsRefusedForWantOfCoinsAndTheWalletIsOffered() {
        val (_, _, page) = tapFlower(5)
        // With 5 coins the dialog reports the balance, and its confirm opens the wallet instead of
        // sending.
        assertEquals(page.getString(R.string.dk_send_flower_dialog_balance).format(5), text(dialog(), R.id.tv_content))
        dialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals(WalletActivity::class.java.name, opened(page).component!!.className)
        assertTrue(store.flowers.isEmpty())
    }

    @Test
    fun reportChatAndAddFriendFromTheHomepage() {
        val b = newMember()
        val a = newMember()
        // b takes anyone as a friend; a is logged into IM, as MainActivity does for an authenticated user
        V2TIMManager.getInstance().login("$b", "sig", null)
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = 0 }, null)
        V2TIMManager.getInstance().login("$a", "sig", null)
        val page = homepage(b)
        more(page)
        dialog().findViewById<View>(R.id.tv_report).performClick()
        val report = opened(page)
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        // The report intent carries b's id as memberId.
        assertEquals(b, report.getLongExtra("memberId", 0))

        page.findViewById<View>(R.id.btn_temp_send_message).performClick()
        // Temporary chat opens with a ChatInfo whose id is b's id as text.
        assertEquals("$b", (opened(page).getSerializableExtra("chatInfo") as ChatInfo).id)

        val send = page.findViewById<TextView>(R.id.btn_send_message)
        assertEquals(page.getString(R.string.dk_btn_add_friend), send.text)
        send.performClick()
        dialog().findViewById<View>(R.id.tv_send).performClick()
        // The add-friend request succeeds, shown by the toast 成功.
        waitFor { toast() == "成功" }

        // friends now: the homepage offers to send a message
        pull(page.window.decorView)
        // Only after the refresh does the button read send message.
        waitFor { send.text == page.getString(R.string.dk_btn_send_message) }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_tag_each_friend).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_temp_send_message).visibility)
        send.performClick()
        assertEquals("$b", (opened(page).getSerializableExtra("chatInfo") as ChatInfo).id)
    }
}
