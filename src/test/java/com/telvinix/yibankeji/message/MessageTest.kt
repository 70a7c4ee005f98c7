/*
 * Runs friend requests, chats, blocking, system notices and square notifications through
 * MainActivity and the message screens against the IM service's V2TIMManager. One process plays
 * several members in turn. newUser registers and authenticates a member, use switches the saved
 * token and user info to a member, openApp restarts MainActivity as that member and waits for its
 * IM login, and im logs into IM alone. IM calls act as whoever logged in last, so the order of im,
 * use and openApp in each test decides who sends, accepts or reads. imValue turns an IM callback
 * into a value, next and started read the application's started-intent queue, and row and views
 * search rendered lists.
 */
package com.telvinix.yibankeji.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.hjq.bar.TitleBar
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.common.ReportActivity
import com.telvinix.yibankeji.ui.message.*
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.util.SPUtils
import com.tencent.imsdk.v2.*
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Issue 11: friends and chat over the IM stand-in, system notices, comment and like notifications. */
class MessageTest : AppTest() {

    /**
     * Keeps the token saved just after the member's login, so use can switch back to that member
     * later.
     */
    private class User(val id: Long, val token: String)

    /** A registered user who has paid and authenticated (tests only), left logged in. */
    private fun newUser(): User {
        /**
         * The member stays the current one in the app until another newUser or use call.
         */
        val id = registerAndLogIn()
        authenticate(id)
        return User(id, SPUtils.getString("token")!!)
    }

    private fun use(u: User) {
        // The token goes in first because getUserInfo runs with the saved token. isAuth is set
        // true because each User comes from newUser, which authenticates.
        SPUtils.put("token", u.token)
        SPUtils.put("userInfo", call { getUserInfo() }.data!!)
        SPUtils.put("isAuth", true)
    }

    /**
     * Read from store on each call, so a nickname changed there is seen.
     */
    private fun name(u: User) = member(u.id).nickname

    /** u starts the app: MainActivity logs u into the IM service and sets u's IM profile. */
    private fun openApp(u: User): MainActivity {
        // Logging out first means the wait below passes only once MainActivity itself logs in as
        // u, not on an earlier session as u.
        V2TIMManager.getInstance().logout(null)
        use(u)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { V2TIMManager.getInstance().loginUser == u.id.toString() }
        idle()
        return main
    }

    /** Logs into the IM service alone, as another device would. */
    private fun im(id: String) {
        // The callback is null, so the outcome is not observed here.
        V2TIMManager.getInstance().login(id, "sig", null)
    }

    /**
     * a applies from the IM side, then b opens the app and accepts the first pending application,
     * so b must have no other pending ones. b stays logged in afterwards.
     */
    private fun befriend(a: User, b: User) {
        im(a.id.toString())
        V2TIMManager.getFriendshipManager().addFriend(V2TIMFriendAddApplication(b.id.toString()), null)
        openApp(b)
        val received = imValue<V2TIMFriendApplicationResult> { V2TIMManager.getFriendshipManager().getFriendApplicationList(it) }
        V2TIMManager.getFriendshipManager().acceptFriendApplication(received.friendApplicationList[0], null)
    }

    /** What the IM service answers the logged-in user. */
    private fun <T> imValue(request: (V2TIMValueCallback<T>) -> Unit): T {
        var value: T? = null
        // onError fails the test at once; onSuccess stores the value that the wait below looks
        // for.
        request(object : V2TIMValueCallback<T> {
            override fun onSuccess(t: T) { value = t }
            override fun onError(code: Int, desc: String?) = fail(desc)
        })
        waitFor { value != null }
        return value!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The activity started last, checked and built as Android would. */
    private inline fun <reified T : Activity> next(): T {
        // The application's shadow collects intents started from any activity, so a screen opened
        // from a list row or dialog is still found; each call removes one.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Same queue as next, without the class check or building the activity.
     */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The view and all its descendants, in pre-order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()


    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The TitleBar's first child is taken to be its title text.
     */
    private fun title(a: Activity) = (a.findViewById<TitleBar>(R.id.title_bar).getChildAt(0) as TextView).text.toString()

    /** The row of a list whose view [id] shows [text]. */
    private fun row(list: RecyclerView, id: Int, text: String): View {
        // The wait covers rows that are still binding. The row returned is the RecyclerView's
        // direct child whose view id shows text.
        waitFor { views(list).any { it.id == id && (it as TextView).text.toString() == text } }
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(id).text.toString() == text }
    }

    /**
     * The message tab's root view, found among MainActivity's fragments.
     */
    private fun tab(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is MessageFragment }.requireView()

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun homepage(of: User): PersonalHomepageActivity =
        Robolectric.buildActivity(PersonalHomepageActivity::class.java, Intent().putExtra("memberId", of.id)).setup().get()

    /** Types [text] into the chat's input and taps send. */
    private fun ChatLayout.send(text: String) {
        (inputLayout.getChildAt(0) as EditText).setText(text)
        // The input layout's first child is taken as the text field and its second as the send
        // button.
        inputLayout.getChildAt(1).performClick()
    }

    /**
     * Opens a chat directly from a ChatInfo of type 1 carrying the partner's id and the given
     * title.
     */
    private fun chat(with: User, name: String): ChatActivity = Robolectric.buildActivity(
        ChatActivity::class.java, Intent().putExtra("chatInfo", ChatInfo().apply { type = 1; id = with.id.toString(); chatName = name })
    ).setup().get()

    /**
     * A second member exists, so the search must pick b by idCode; the result row opens b's
     * homepage.
     */
    @Test
    fun memberFoundByIdCodeOpensTheirHomepage() {
        val b = newUser()
        newUser()
        val screen = Robolectric.buildActivity(AddFriendActivity::class.java).setup().get()
        val input = screen.findViewById<EditText>(R.id.et_content)
        input.setText(member(b.id).idCode)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { screen.findViewById<View>(R.id.result_layout).visibility == View.VISIBLE }
        assertEquals(name(b), screen.text(R.id.tv_nickname))

        screen.click(R.id.result_layout)
        assertEquals(b.id, next<PersonalHomepageActivity>().intent.getLongExtra("memberId", 0))
    }

    /**
     * b gets two applications, one from a with a message and a remark and one from IM id 900, so
     * the badge shows 2.
     */
    @Test
    fun friendApplicationsAreSentThenAcceptedOrRefused() {
        val b = newUser()
        val a = newUser()
        openApp(a)
        val page = homepage(b)
        waitFor { page.text(R.id.btn_send_message) == str(R.string.dk_btn_add_friend) }
        page.click(R.id.btn_send_message)
        (dialogView(R.id.et_content) as EditText).setText("你好，我是A")
        (dialogView(R.id.et_remark) as EditText).setText("B同学")
        dialogView(R.id.tv_send).performClick()
        waitFor { toast() == "等待好友审核同意" }
        im("900")
        V2TIMManager.getFriendshipManager().addFriend(V2TIMFriendAddApplication(b.id.toString()), null)

        val main = openApp(b)
        waitFor { main.text(R.id.tv_new_friend_unread) == "2" }
        main.click(R.id.rl_my_friend)
        val friends = Robolectric.buildActivity(FriendActivity::class.java, started()).setup()
        waitFor { friends.get().text(R.id.tv_new_friend_num) == "2" }
        friends.get().click(R.id.layout_new_friend)
        val list = next<NewFriendActivity>().findViewById<RecyclerView>(R.id.recycler_view_new_friend)
        val fromA = row(list, R.id.tv_name, name(a))
        assertEquals("你好，我是A", fromA.findViewById<TextView>(R.id.tv_content).text.toString())
        // Accepting a lowers the badge to 1 and refusing 900 hides it. Pausing and resuming the
        // friend screen then reloads its list to just a.
        fromA.findViewById<View>(R.id.tv_accept).performClick()
        waitFor { main.text(R.id.tv_new_friend_unread) == "1" }
        row(list, R.id.tv_name, "900").findViewById<View>(R.id.tv_refuse).performClick()
        waitFor { main.findViewById<View>(R.id.tv_new_friend_unread).visibility == View.GONE }

        friends.pause().resume()
        val friendList = friends.get().findViewById<RecyclerView>(R.id.recycler_view)
        row(friendList, R.id.tv_name, name(a)).performClick()
        assertEquals(a.id, next<PersonalHomepageActivity>().intent.getLongExtra("memberId", 0))
        assertEquals(1, friendList.adapter!!.itemCount)

        // a's own list shows b under the remark a typed in the application dialog.
        openApp(a)
        val mine = Robolectric.buildActivity(FriendActivity::class.java).setup().get()
        row(mine.findViewById(R.id.recycler_view), R.id.tv_name, "B同学")
    }

    /**
     * While they are not yet friends, a opens a temporary chat from b's homepage, and its notice
     * offers the add-friend dialog.
     */
    @Test
    fun chatReachesThePartnerWithAnUnreadCount() {
        val b = newUser()
        val a = newUser()
        openApp(a)
        val page = homepage(b)
        waitFor { page.text(R.id.btn_send_message) == str(R.string.dk_btn_add_friend) }
        page.click(R.id.btn_temp_send_message)
        val screen = next<ChatActivity>()
        assertEquals(name(b), title(screen))
        val chat = screen.findViewById<ChatLayout>(R.id.chat_layout)
        waitFor { chat.noticeLayout.visibility == View.VISIBLE }
        assertEquals("当前为临时会话,发送照片需添加好友", "${chat.noticeLayout.content.text}${chat.noticeLayout.contentExtra.text}")
        chat.noticeLayout.performClick()
        assertTrue(dialogView(R.id.et_remark).isShown)
        dialogView(R.id.tv_cancel).performClick()

        chat.send("周末一起爬山吗")
        // Idling lets the send finish before openApp hands IM over to b.
        idle()

        val main = openApp(b)
        // b sees one unread on the badge and on the conversation row, which also shows the last
        // message.
        waitFor { main.text(R.id.tv_msg_unread) == "1" }
        main.click(R.id.rl_message)
        val conversation = row(tab(main).findViewById(R.id.recycler_view), R.id.tv_name, name(a))
        assertEquals("周末一起爬山吗", conversation.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("1", conversation.findViewById<TextView>(R.id.tv_unread).text.toString())
        conversation.performClick()
        val reply = next<ChatActivity>()
        assertEquals(name(a), title(reply))
        waitFor { views(reply.findViewById(R.id.chat_layout)).any { it is TextView && it.text.toString() == "周末一起爬山吗" } }
    }

    /**
     * The first ImageView in the sent message is taken as the sender's avatar. Tapping it must
     * switch the still-open MainActivity to page 3.
     */
    @Test
    fun ownAvatarInAChatOpensTheMineTab() {
        val b = newUser()
        val main = openApp(newUser())
        val chat = chat(b, name(b)).findViewById<ChatLayout>(R.id.chat_layout)
        chat.send("看我主页")
        waitFor { chat.messageLayout.childCount == 1 }
        views(chat.messageLayout).first { it is ImageView }.performClick()
        waitFor { main.findViewById<ViewPager>(R.id.view_pager).currentItem == 3 }
    }

    @Test
    fun chatSettingsShowTheFriendSetARemarkAndReport() {
        val a = newUser()
        val b = newUser()
        befriend(a, b)
        openApp(a)
        val screen = chat(b, name(b))
        // onRightClick with null opens the chat settings.
        screen.onRightClick(null)
        val settings = next<ChatSettingActivity>()
        waitFor { settings.text(R.id.tv_nickname) == name(b) }
        assertEquals(str(R.string.dk_btn_delete), settings.text(R.id.tv_delete))

        settings.click(R.id.layout_remark)
        val remark = next<RemarkModifyActivity>()
        remark.findViewById<EditText>(R.id.et_remark).setText("老同学")
        remark.click(R.id.tv_complete)
        waitFor { toast() == str(R.string.dk_toast_modify_success) }
        // A new remark must reach both the open chat's title and the name shown in settings.
        waitFor { title(screen) == "老同学" && settings.text(R.id.tv_nickname) == "老同学" }

        settings.click(R.id.layout_report)
        assertEquals(b.id, next<ReportActivity>().intent.getLongExtra("memberId", 0))
    }

    /**
     * A remark made only of spaces counts as empty: it toasts and the screen stays open.
     */
    @Test
    fun emptyRemarkIsRefused() {
        val b = newUser()
        val remark = Robolectric.buildActivity(RemarkModifyActivity::class.java,
            Intent().putExtra("memberId", b.id).putExtra("friendRemark", "旧备注")).setup().get()
        remark.findViewById<EditText>(R.id.et_remark).setText("  ")
        remark.click(R.id.tv_complete)
        waitFor { toast() == str(R.string.hint_input_remark) }
        assertFalse(remark.isFinishing)
    }

    @Test
    fun friendIsBlockedThenDeletedOnBothSides() {
        val a = newUser()
        val b = newUser()
        befriend(a, b)
        openApp(a)
        var screen = chat(b, name(b))
        screen.onRightClick(null)
        var settings = next<ChatSettingActivity>()
        settings.click(R.id.iv_black)
        // Confirming adds a→b to store.blacks. Both screens close only after a delay, which
        // idleFor covers by moving the looper clock 500 ms.
        dialogView(R.id.tv_confirm).performClick()
        waitFor { toast() == str(R.string.dk_toast_operate_success) }
        assertTrue(store.blacks.any { it.from == a.id && it.to == b.id })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(settings.isFinishing && screen.isFinishing)

        screen = chat(b, name(b))
        val chat = screen.findViewById<ChatLayout>(R.id.chat_layout)
        // Sending a message first gives the pair a conversation, so deleting the friend can be
        // seen removing it.
        chat.send("再见")
        screen.onRightClick(null)
        settings = next<ChatSettingActivity>()
        waitFor { settings.text(R.id.tv_nickname) == name(b) }
        settings.click(R.id.tv_delete)
        dialogView(R.id.tv_delete).performClick()
        waitFor { settings.isFinishing && screen.isFinishing }

        // After deleting, a has no conversation left, and checkFriend with type 2 reports
        // resultType 0.
        assertEquals(0, imValue<List<V2TIMConversation>> { V2TIMManager.getConversationManager().getConversationList(it) }.size)
        // neither is the other's friend any more
        assertEquals(0, imValue<V2TIMFriendCheckResult> { V2TIMManager.getFriendshipManager().checkFriend(b.id.toString(), 2, it) }.resultType)
    }

    /**
     * newUser leaves a current, so a blocks b through the API. b's message sent while blocked
     * leaves a with no conversation. After unblocking, only the second message reaches a, as one
     * unread.
     */
    @Test
    fun aBlockedMembersMessagesArriveOnlyOnceUnblocked() {
        val b = newUser()
        val a = newUser()
        val say = { im(b.id.toString()); V2TIMManager.getInstance().sendC2CTextMessage("在吗", a.id.toString(), null) }
        call { black(b.id, 1) }
        say()
        im(a.id.toString())
        assertEquals(0, imValue<List<V2TIMConversation>> { V2TIMManager.getConversationManager().getConversationList(it) }.size)
        call { black(b.id, 0) }
        say()
        val main = openApp(a)
        waitFor { main.text(R.id.tv_msg_unread) == "1" }
    }

    @Test
    fun systemNoticesAreListedAndRefreshed() {
        newUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val marquee = main.findViewById<com.sunfusheng.marqueeview.MarqueeView<String>>(R.id.marqueeView)
        waitFor { marquee.currentView != null }
        marquee.currentView.performClick()
        val notices = next<NoticeIndexActivity>()
        val list = notices.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == 2 }

        // Adds the notice while holding store's monitor.
        synchronized(store) {
            store.notices.add(JsonParser.parseString("""{"id":4,"content":"新功能上线","createTime":1714800000000,"isShow":1}"""))
        }
        val refresh = notices.findViewById<View>(R.id.refresh_layout)
        // Simulates a pull to refresh on the refresh layout: down at y 20, then move and up at y
        // 300, a 280-pixel drag.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
        // The refreshed list must show the new notice.
        row(list, R.id.tv_content, "新功能上线")
    }

    @Test
    fun commentAndLikeNotificationsOpenPostsAndProfilesAndTakeReplies() {
        val b = newUser()
        val a = newUser()
        // a, current after newUser, releases the post; b then comments on it and likes it through
        // the API.
        call { releaseDynamic(ReleaseRequest(1, "今天天气好", null)) }
        val post = store.posts.values.last().id
        use(b)
        call { squareReportComment(CommentRequest(post, "真不错", 1)) }
        call { squareModifyLike(post, 1, 1) }

        val main = openApp(a)
        main.click(R.id.rl_message)
        // Opening the message tab must show one comment and one like; opening the comment list
        // clears the comment badge.
        waitFor { main.text(R.id.tv_comment_num) == "1" && main.text(R.id.tv_praise_num) == "1" }
        main.click(R.id.layout_comment)
        val comments = next<SquareMessageActivity>()
        val row = row(comments.findViewById(R.id.recycler_view), R.id.tv_name, name(b))
        assertEquals("真不错", row.findViewById<TextView>(R.id.tv_his_content).text.toString())
        waitFor { main.findViewById<View>(R.id.tv_comment_num).visibility == View.GONE }

        // Tapping the row opens the post's detail, and tapping its name starts b's homepage by
        // memberId.
        row.performClick()
        assertEquals(post, next<DynamicDetailActivity>().intent.getLongExtra("id", 0))
        row.findViewById<View>(R.id.tv_name).performClick()
        assertEquals(b.id, started().getLongExtra("memberId", 0))

        row.findViewById<View>(R.id.tv_reply).performClick()
        assertEquals(View.VISIBLE, comments.findViewById<View>(R.id.ll_comment_layout).visibility)
        comments.click(R.id.iv_send)
        waitFor { toast() == str(R.string.dk_toast_input_comment) }
        // b adds 20 more comments, then a becomes current again so the reply is sent as a.
        use(b); repeat(20) { call { squareReportComment(CommentRequest(post, "好", 1)) } }; use(a)
        comments.findViewById<EditText>(R.id.et_comment).setText("谢谢")
        comments.click(R.id.iv_send)
        waitFor { toast() == str(R.string.dk_toast_operate_success) }
        assertTrue(store.comments.values.any { it.memberId == a.id && it.content == "谢谢" })
        val list = comments.findViewById<RecyclerView>(R.id.recycler_view)
        // a now has 21 comment notifications. The first page holds 20, and after scrolling to its
        // end, load more fetches the 21st.
        waitFor { list.scrollToPosition(19); list.adapter!!.itemCount == 20 }
        loadMore(list.parent as ViewGroup)
        waitFor { list.adapter!!.itemCount == 21 }
        comments.click(R.id.tv_reply)
        comments.findViewById<EditText>(R.id.et_comment).setText("好")
        comments.click(R.id.iv_send)
        // After another reply the list shows 20 rows again, the size of the first page.
        waitFor { list.adapter!!.itemCount == 20 }

        main.click(R.id.layout_praise)
        val likes = next<SquareMessageActivity>()
        val like = row(likes.findViewById(R.id.recycler_view), R.id.tv_name, name(b))
        // Likes reuse SquareMessageActivity, and like rows hide the reply button.
        assertEquals(View.GONE, like.findViewById<View>(R.id.tv_reply).visibility)
    }
}
