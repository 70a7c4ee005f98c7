/*
 * Exercises MainActivity by building it with Robolectric, tapping its views and checking which
 * screen, tab or dialog follows for logged-out, logged-in and authenticated members. start stores
 * the activity in main, which tap and started read, so start must run first. started reads the
 * intent queue, dialogWith checks the latest dialog, and texts flattens a view tree for substring
 * checks. post feeds the shared msgEvent, so the tests can see how MainActivity reacts to each
 * message.
 */
package com.telvinix.yibankeji.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jx.dingjianpos.base.event.Message
import com.sunfusheng.marqueeview.MarqueeView
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.network.BaseViewModel
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.dynamic.DynamicReleaseActivity
import com.telvinix.yibankeji.ui.home.RankingActivity
import com.telvinix.yibankeji.ui.login.LoginActivity
import com.telvinix.yibankeji.ui.message.AddFriendActivity
import com.telvinix.yibankeji.ui.message.FriendActivity
import com.telvinix.yibankeji.ui.message.NoticeIndexActivity
import com.telvinix.yibankeji.util.SPUtils
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * MainActivity, the program's start: its four tabs and their gates, the title bar's icons, the
 * notices, the banner, the start-up work for a logged-in user and the shared events.
 */
class MainTest : AppTest() {

    /**
     * Set by start; tap and started read it, so calling them earlier throws.
     */
    private lateinit var main: MainActivity

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main = it }

    private fun tap(id: Int) = main.findViewById<View>(id).performClick()

    /**
     * Each call removes one intent from the queue and returns null when nothing new was started.
     */
    private fun started(): String? = shadowOf(main).nextStartedActivity?.component?.className

    /**
     * A dialog is told apart by a view only it holds; == true turns the no-dialog case into false.
     */
    private fun dialogWith(id: Int): Boolean = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true

    /**
     * Joins the text of every TextView under v, depth first and separated by spaces, so one
     * contains check can search a whole list.
     */
    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /**
     * postValue hands the message to the main thread asynchronously, so the observers have not run
     * when it returns; the waitFor call comes before any assertion.
     */
    private fun post(msg: String) {
        BaseViewModel.UIChange.msgEvent.postValue(Message(0, msg))
        waitFor { true }
    }

    @Test
    fun startShowsTheNewsAndSendsLoggedOutUsersToLoginFromGatedTabs() {
        start()
        // Item 0 of the pager is the news fragment. Its list is complete once it holds one row for
        // each post in store flagged news.
        val news = main.pagerAdapter.getItem(0).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (news.adapter?.itemCount ?: 0) == store.posts.values.count { it.news } }
        assertTrue(texts(news).contains("签到送经验"))

        // Logged out, each gated tab opens LoginActivity instead, and the pager stays on page 0.
        for (tab in listOf(R.id.rl_message, R.id.tv_square, R.id.tv_mine)) {
            tap(tab)
            assertEquals(LoginActivity::class.java.name, started())
            assertEquals(0, main.view_pager.currentItem)
        }
    }

    @Test
    fun tabsSwitchBehindTheirGates() {
        // Logged in but not authenticated: message (1) and mine (3) open, and mine hides the title
        // bar. Square only shows the dialog with btn_right until authenticate runs.
        val id = registerAndLogIn()
        start()
        tap(R.id.rl_message)
        assertEquals(1, main.view_pager.currentItem)
        tap(R.id.tv_mine)
        assertEquals(3, main.view_pager.currentItem)
        assertEquals(View.GONE, main.title_bar.visibility)

        tap(R.id.tv_square)
        assertTrue(dialogWith(R.id.btn_right))
        assertEquals(3, main.view_pager.currentItem)

        authenticate(id)
        tap(R.id.tv_square)
        assertEquals(2, main.view_pager.currentItem)
        tap(R.id.tv_home)
        assertEquals(0, main.view_pager.currentItem)
    }

    @Test
    fun noticesShowAndOpenTheNoticeListAfterLogin() {
        start()
        val marquee = main.findViewById<MarqueeView<String>>(R.id.marqueeView)
        waitFor { marquee.childCount > 0 }
        assertEquals("欢迎来到一版，完成实名认证即可畅聊", (marquee.currentView as TextView).text)

        // The same notice view leads to login before login and to the notice list after it, so
        // login state is read at click time.
        marquee.currentView.performClick()
        assertEquals(LoginActivity::class.java.name, started())
        registerAndLogIn()
        marquee.currentView.performClick()
        assertEquals(NoticeIndexActivity::class.java.name, started())
    }

    @Test
    fun loggedInStartLoadsTheUserAndOffersTheDailySignIn() {
        val id = registerAndLogIn()
        // Dropping the cached user info makes start load it again. The sign-in dialog and the
        // loaded id follow, and isAuth stays false for a member not yet authenticated.
        SPUtils.removeKey("userInfo")
        start()
        waitFor { dialogWith(R.id.btn_sign_in) }
        assertEquals(id, SPUtils.getParcelable("userInfo", UserInfoBean::class.java)!!.id)
        assertEquals(false, SPUtils.getBoolean("isAuth"))
    }

    @Test
    fun authenticatedStartLogsIntoImAndShowsPendingFriends() {
        // other is registered first so that its id can apply from the IM side. After start logs
        // this member into IM, the badge must count that one application.
        val other = registerAndLogIn()
        val id = registerAndLogIn()
        authenticate(id)
        // Another member applies while this one is away (the IM service keeps the application).
        V2TIMManager.getInstance().login(other.toString(), "sig", null)
        V2TIMManager.getFriendshipManager().addFriend(V2TIMFriendAddApplication(id.toString()), null)
        V2TIMManager.getInstance().logout(null)

        start()
        waitFor { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED }
        assertEquals(id.toString(), V2TIMManager.getInstance().loginUser)
        waitFor { main.tv_new_friend_unread.visibility == View.VISIBLE }
        assertEquals("1", main.tv_new_friend_unread.text)
    }

    @Test
    fun aNewerVersionIsOffered() {
        // With the store's latest version code set to 2, start must show the dialog holding
        // tv_version.
        store.latest.code = 2
        start()
        waitFor { dialogWith(R.id.tv_version) }
    }

    @Test
    fun titleBarIconsAndReleaseOpenTheirScreensBehindTheirGates() {
        start()
        // The right icon depends on login state and the current tab: login when logged out,
        // ranking on the home tab, add friend on the message tab. Release needs authentication.
        tap(R.id.iv_right_icon)
        assertEquals(LoginActivity::class.java.name, started())

        val id = registerAndLogIn()
        tap(R.id.iv_right_icon)
        assertEquals(RankingActivity::class.java.name, started())
        tap(R.id.iv_release)
        assertNull(started())
        assertTrue(dialogWith(R.id.btn_right))

        authenticate(id)
        tap(R.id.iv_release)
        assertEquals(DynamicReleaseActivity::class.java.name, started())
        tap(R.id.rl_message)
        tap(R.id.iv_right_icon)
        assertEquals(AddFriendActivity::class.java.name, started())
        tap(R.id.rl_my_friend)
        assertEquals(FriendActivity::class.java.name, started())
    }

    @Test
    fun theInviteBannerCopiesTheCodeAndCloses() {
        // The banner needs loaded user info, so the cache is dropped and the test waits for start
        // to reload it before opening mine.
        authenticate(registerAndLogIn())
        val inviteCode = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)!!.inviteCode
        SPUtils.removeKey("userInfo")
        start()
        waitFor { SPUtils.getParcelable("userInfo", UserInfoBean::class.java) != null }
        tap(R.id.tv_mine)
        assertEquals(View.VISIBLE, main.layout_invite_code.visibility)

        tap(R.id.iv_invite_code_copy)
        assertEquals(inviteCode, com.blankj.utilcode.util.ClipboardUtils.getText().toString())
        assertEquals(main.getString(R.string.dk_toast_copied_to_clipboard), toast())
        // A second copy must raise the toast count by exactly one.
        val shown = ShadowToast.shownToastCount()
        tap(R.id.iv_invite_code_copy)
        assertEquals("the second copy toasts once", shown + 1, ShadowToast.shownToastCount())

        tap(R.id.iv_invite_code_layout_close)
        assertEquals(View.GONE, main.layout_invite_code.visibility)
    }

    @Test
    fun sharedEventsMoveBetweenTabsAndReloadTheUser() {
        val id = registerAndLogIn()
        authenticate(id)
        start()
        // Each message picks a page: mine 3, square 2, logout 0. The login message reloads the
        // user, which shows in the nickname changed in store.
        post("mine")
        assertEquals(3, main.view_pager.currentItem)
        post("square")
        assertEquals(2, main.view_pager.currentItem)
        post("logout")
        assertEquals(0, main.view_pager.currentItem)

        member(id).nickname = "新名字"
        post("login")
        waitFor { SPUtils.getParcelable("userInfo", UserInfoBean::class.java)!!.nickname == "新名字" }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        start()
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
