/*
 * Drives the Mine tab, the profile editor, the sign-in page and the experience history through
 * Robolectric against the store that AppTest exposes. Each test checks what the screens show and
 * what the store or SPUtils ends up holding. Most tests register and log in a user, often seed
 * store fields under synchronized(store), build an activity and click its views. They then poll
 * with waitFor or settle until asynchronous answers reach the main looper. Pages opened through
 * signInPage need a user already cached in SPUtils, because the intent carries that user's
 * inviteCode.
 */
package com.telvinix.yibankeji.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Store
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.bar.TitleBar
import com.jx.dingjianpos.base.event.Message
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.sunfusheng.marqueeview.MarqueeView
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.request.ModifyInfoRequest
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.dynamic.DynamicReleaseActivity
import com.telvinix.yibankeji.ui.message.NoticeIndexActivity
import com.telvinix.yibankeji.ui.mine.ExpFlowActivity
import com.telvinix.yibankeji.ui.mine.MineFragment
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.mine.PersonalDataEditActivity
import com.telvinix.yibankeji.ui.mine.SignInActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.util.SPUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.time.Period

/** Issue 8: the Mine tab, editing the profile, sign-in and tasks. */
class MineTest : AppTest() {

    /**
     * Collects this view and every descendant that is an instance of type, depth-first with a
     * parent before its children. It reaches buttons and pickers inside dialogs whose ids are not
     * known. A view that is not a ViewGroup gives only itself or nothing.
     */
    private fun <V : View> View.all(type: Class<V>): List<V> = (if (type.isInstance(this)) listOf(type.cast(this)!!) else listOf()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: listOf())


    /**
     * Reads the TextView sub nested inside the view id, by default the value slot of a key-value
     * row; it throws if either view is absent.
     */
    private fun View.text(id: Int, sub: Int = R.id.tv_value) = findViewById<View>(id).findViewById<TextView>(sub).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pops the next intent the application started, so each call consumes one; callers dereference
     * its component directly.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The most recently created dialog, which may already be dismissed, so tests check isShowing
     * themselves.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /** Hands a picked image to the gallery's result listener, as the gallery would. */
    private fun pickImage() {
        // The file only has to exist with some bytes, because the listener is handed its path as
        // compressPath.
        val file = File.createTempFile("pick", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The listener is read from a static field, so each caller first clicks the view that
        // opens the picker on the current screen.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { compressPath = file.path }))
    }

    /** Lets answers still on their way land. */
    private fun settle() = repeat(3) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The user cached under userInfo; the !! makes a test fail at once if nothing has been cached.
     */
    private fun saved(): UserInfoBean = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)!!

    /** A user signed in today (so no sign-in dialog) on MainActivity's Mine tab; returns the tab's view. */
    private fun openMine(): View {
        // Signs in through the API before MainActivity exists, so start-up sees today as signed
        // and shows no sign-in dialog.
        call { signIn() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching to the Mine tab attaches its fragment only after the main looper runs, hence
        // the idle before the lookup.
        main.findViewById<View>(R.id.tv_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if no MineFragment or more than one is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
    }

    @Test
    fun headerShowsTheUserAndReloadsOnPullAndMessages() {
        // Two users are registered; the later one is the user the Mine tab is expected to show,
        // and the first becomes its follower.
        val fan = registerAndLogIn()
        val me = registerAndLogIn()
        val mine = openMine()
        fun nickname() = mine.findViewById<TextView>(R.id.tv_nickname).text
        assertEquals(member(me).nickname, nickname())
        assertEquals("0", mine.text(R.id.layout_fans))

        // Store edits happen under its lock, so they do not interleave with requests being served;
        // the screen learns of them only through a reload.
        synchronized(store) {
            store.follows.add(Store.Rel().apply { from = fan; to = me })
            member(me).nickname = "小明"
        }
        // A drag from y 20 down to 300 is a pull-down refresh, while the opposite drag elsewhere
        // in this file loads more.
        drag(mine.findViewById(R.id.refresh_layout), 20f, 300f)
        waitFor { nickname() == "小明" }
        assertEquals("1", mine.text(R.id.layout_fans))
        // A new follower also shows the unread dot on the fans row.
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.layout_fans).findViewById<View>(R.id.iv_unread).visibility)
        // The reload also writes the fresh user back into the SPUtils cache.
        assertEquals("小明", saved().nickname)
        // Each of these event names, posted on the view model's shared msgEvent, must trigger a
        // reload; setting the nickname to the event name first makes each reload visible on its
        // own.
        for (msg in listOf("login", "updateMineInfo", "authSuccess", "recharge")) {
            synchronized(store) { member(me).nickname = msg }
            GlobalContext.get().get<MineViewModel>().defUI.msgEvent.postValue(Message(0, msg))
            waitFor { nickname() == msg }
        }

        val marquee = mine.findViewById<MarqueeView<String>>(R.id.marqueeView)
        // The marquee must hold its views before currentView can be read.
        waitFor { marquee.childCount == 2 }
        assertEquals("欢迎来到一版，完成实名认证即可畅聊", (marquee.currentView as TextView).text)
        marquee.currentView.performClick()
        assertEquals(NoticeIndexActivity::class.java.name, started().component!!.className)
        mine.findViewById<View>(R.id.ll_sign_in_layout).performClick()
        // The sign-in row passes the user's inviteCode to the page it opens.
        assertEquals(member(me).inviteCode, started().getStringExtra("inviteCode"))
    }

    @Test
    fun pickedImageBecomesTheHeaderBackground() {
        val me = registerAndLogIn()
        val mine = openMine()
        mine.findViewById<View>(R.id.iv_change_bg).performClick()
        pickImage()
        // The upload answers asynchronously, so the cached user is polled until a background URL
        // appears.
        waitFor { saved().background != null }
        // The URL lies under the test server's file path, and the server's member record matches
        // the cache.
        assertTrue(saved().background!!.startsWith(server.baseUrl() + "files/u"))
        assertEquals(saved().background, member(me).background)
    }

    @Test
    fun dataTabShowsTheProfileAndCopiesTheId() {
        val me = registerAndLogIn()
        // The profile is set through the API and the refreshed user is cached before the tab
        // opens, so the data page starts from these values.
        call { modifySelfInfo(ModifyInfoRequest(education = 2, emotion = 3, address = "440305", hobby = "读书")) }
        SPUtils.put("userInfo", call { getUserInfo() }.data!!)
        val mine = openMine()
        (mine.findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator).titleContainer.getChildAt(1).performClick()
        // Title 1 of the indicator is the data page; idling lets the page switch finish.
        shadowOf(Looper.getMainLooper()).idle()
        // Stored codes become display text here: education 2 and emotion 3 give the first two
        // entries, address 440305 expands to province, city and district, and the unset label
        // shows as --.
        assertEquals(listOf("本科", "已婚", "读书", "--", "广东省 深圳市 南山区", member(me).idCode),
            listOf(R.id.kv_education, R.id.kv_emotion, R.id.kv_hobby, R.id.kv_label, R.id.kv_address, R.id.kv_id_code).map { mine.text(it) })

        // The icon inside the id row copies the id code and shows a toast.
        mine.findViewById<View>(R.id.kv_id_code).findViewById<View>(R.id.iv_icon).performClick()
        assertEquals(member(me).idCode, ClipboardUtils.getText())
        assertEquals("已复制到剪贴板", toast())
    }

    @Test
    fun myPostsPageOpenLikeAndDelete() {
        val me = registerAndLogIn()
        // 21 posts are one more than a page of 20, so the list first shows 20 and needs a
        // load-more for the last one.
        for (i in 1..21) call { releaseDynamic(ReleaseRequest(1, "动态$i", null)) }
        val pager = openMine().findViewById<View>(R.id.view_pager)
        val list = pager.findViewById<RecyclerView>(R.id.recycler_view)
        // rows is the adapter's live data list, so the waits below see its appends and removals.
        @Suppress("UNCHECKED_CAST") val rows = (list.adapter as BaseQuickAdapter<SquareBean, *>).data
        waitFor { rows.size == 20 }
        drag(pager.findViewById(R.id.refresh_layout), 300f, 20f)
        waitFor { rows.size == 21 }
        // Newest first: the first post released ends up last, at index 20.
        assertEquals("动态1", rows[20].content)
        // Only laid-out positions have a view holder; the !! fails for rows off screen.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

        row(1).performClick()
        val open = started()
        assertEquals(DynamicDetailActivity::class.java.name, open.component!!.className)
        assertEquals(rows[1].id, open.getLongExtra("id", 0))
        assertEquals("mineDynamic", open.getStringExtra("fromPage"))

        // The store's own post object is read, so its likes set shows each toggle.
        val post = store.posts[rows[0].id]!!
        // The first tap likes and the second unlikes: the count text goes to 1 and then to empty,
        // and the likes set follows.
        for (likes in listOf(setOf(me), setOf())) {
            row(0).findViewById<View>(R.id.tv_praise).performClick()
            waitFor { row(0).findViewById<TextView>(R.id.tv_praise).text == if (likes.isEmpty()) "" else "1" }
            assertEquals(likes, post.likes)
        }

        // each delete takes away its own row, and only it
        repeat(2) {
            // The id is taken before the delete, because rows shifts once the row is removed.
            val gone = rows[0].id
            row(0).findViewById<View>(R.id.tv_delete).performClick()
            dialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
            waitFor { !dialog().isShowing && toast() == "删除成功" }
            // Clearing toasts keeps the next round's wait from matching this round's message.
            ShadowToast.reset()
            settle()
            assertTrue(gone !in store.posts)
            // The rows must equal the ids of the store's posts whose news flag is false, reversed,
            // so nothing is removed twice or left behind.
            assertEquals(store.posts.values.filter { !it.news }.map { it.id }.reversed(), rows.map { it.id })
        }
        // after the last page, a pull lets the next page load again
        repeat(2) { call { releaseDynamic(ReleaseRequest(1, "新", null)) } }
        // After two deletes 19 posts remain, and two more make 21. A refresh on this ancestor view
        // must show 20, and load-more must then bring the 21st, so paging starts over.
        drag(pager.parent.parent.parent as View, 20f, 300f)
        waitFor { rows.size == 20 }
        drag(pager.findViewById(R.id.refresh_layout), 300f, 20f)
        waitFor { rows.size == 21 }
    }

    @Test
    fun editProfileSavesEachFieldAndShowsIt() {
        val me = registerAndLogIn()
        val edit = Robolectric.buildActivity(PersonalDataEditActivity::class.java).setup().get()
        val root = edit.window.decorView
        // Clicks a confirm button, then waits until the row id shows the expected text, because
        // the row updates asynchronously.
        fun confirm(id: Int, shown: String, button: () -> View) {
            button().performClick()
            waitFor { root.text(id) == shown }
        }
        // Picker dialogs expose no id for OK, so the button is found by its label among all
        // Buttons in the dialog.
        fun ok() = dialog().window!!.decorView.all(Button::class.java).first { it.text == "确定" }

        edit.findViewById<View>(R.id.iv_avatar).performClick()
        pickImage()
        // The avatar upload is checked on the server's member record, not on the screen.
        waitFor { !member(me).profile.isNullOrEmpty() }
        // Free-text fields; the hobby entered with a full-width comma comes back with an ASCII
        // comma.
        for ((id, text, shown) in listOf(Triple(R.id.kv_nickname, "小红", "小红"), Triple(R.id.kv_signature, "你好呀", "你好呀"),
                Triple(R.id.kv_hobby, "读书，跑步", "读书,跑步"), Triple(R.id.kv_profession, "老师", "老师"), Triple(R.id.kv_label, "开朗,温柔", "开朗,温柔"))) {
            edit.findViewById<View>(id).performClick()
            dialog().findViewById<EditText>(R.id.et_content).setText(text)
            confirm(id, shown) { dialog().findViewById(R.id.tv_ui_confirm) }
        }
        // Wheel fields; each list sets the dialog's NumberPickers in view order, and the address
        // uses three wheels.
        for ((id, rows, shown) in listOf(Triple(R.id.kv_education, listOf(2), "硕士"), Triple(R.id.kv_emotion, listOf(0), "单身"),
                Triple(R.id.kv_address, listOf(2, 1, 1), "广东省 深圳市 南山区"))) {
            edit.findViewById<View>(id).performClick()
            val wheels = dialog().window!!.decorView.all(NumberPicker::class.java)
            rows.forEachIndexed { i, r -> wheels[i].value = r }
            confirm(id, shown, ::ok)
        }
        edit.findViewById<View>(R.id.kv_age).performClick()
        // DatePicker months are zero-based, so 4 is May; the row shows whole years from 1990-05-17
        // to today.
        dialog().window!!.decorView.all(DatePicker::class.java).single().updateDate(1990, 4, 17)
        confirm(R.id.kv_age, Period.between(LocalDate.of(1990, 5, 17), LocalDate.now()).years.toString(), ::ok)

        with(member(me)) {
            // Here the stored codes are one above the wheel row: education row 2 is saved as 3 and
            // emotion row 0 as 1. The address is saved as its code, 440305.
            assertEquals(listOf("小红", "你好呀", "读书,跑步", "老师", "开朗,温柔", "1990-05-17", "440305", "3", "1"),
                listOf(nickname, introduction, hobby, profession, label, birth, address, "$education", "$emotion"))
        }
    }

    @Test
    fun emptyOrOverLongFieldsAreRefusedAndTheDialogStays() {
        val me = registerAndLogIn()
        val edit = Robolectric.buildActivity(PersonalDataEditActivity::class.java).setup().get()
        // A blank nickname, five labels and a five-character profession are each refused with a
        // toast while the dialog stays open.
        for ((id, text, msg) in listOf(Triple(R.id.kv_nickname, "  ", "请输入昵称"),
                Triple(R.id.kv_label, "一,二,三,四,五", "输入不符合要求"), Triple(R.id.kv_profession, "软件工程师", "输入不符合要求"))) {
            edit.findViewById<View>(id).performClick()
            dialog().findViewById<EditText>(R.id.et_content).setText(text)
            dialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
            assertEquals(msg, toast())
            assertTrue(dialog().isShowing)
            // Dismissed by hand, so the next field opens a fresh dialog.
            dialog().dismiss()
        }
        settle()
        // Nothing reached the server: the nickname still matches the cache, and label and
        // profession stay null.
        assertEquals(listOf(saved().nickname, null, null), with(member(me)) { listOf(nickname, label, profession) })
    }

    /**
     * Opens the sign-in page the way the Mine tab does, with the cached inviteCode, so a cached
     * user is required.
     */
    private fun signInPage() = Robolectric.buildActivity(SignInActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SignInActivity::class.java).putExtra("inviteCode", saved().inviteCode)).setup().get()

    /** The colour of a day cell's title: white today, purple signed, dark to come. */
    private fun Activity.day(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.tv_title).currentTextColor

    /**
     * Seeds a streak; lastSignDay is an epoch day, today when today is true and yesterday
     * otherwise, so the page shows either today already signed or signing still open.
     */
    private fun signedDays(me: Long, days: Int, today: Boolean) = synchronized(store) {
        member(me).signDay = days
        member(me).lastSignDay = LocalDate.now().toEpochDay() - if (today) 0 else 1
    }

    @Test
    fun signInDialogAtStartSignsInAndOpensTheSignInPage() {
        val me = registerAndLogIn()
        // No sign-in has been made today, so start-up shows the sign-in dialog.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The dialog is picked out by containing btn_sign_in, because other dialogs may be showing
        // too.
        fun d() = ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.btn_sign_in) != null }
        waitFor { d() != null }
        assertEquals("今日签到可获得5经验值", d()!!.findViewById<TextView>(R.id.tv_exp).text)
        d()!!.findViewById<View>(R.id.btn_sign_in).performClick()
        waitFor { !d()!!.isShowing }
        assertEquals(SignInActivity::class.java.name, started().component!!.className)
        // Signing in from the dialog gives 5 exp to a user with no streak.
        assertEquals(5, member(me).exp)
    }

    @Test
    fun signInPageShowsTheWeekAndSigningInAddsExpOnce() {
        val me = registerAndLogIn()
        // Two days signed through yesterday make today day 3.
        signedDays(me, 2, false)
        val page = signInPage()
        waitFor { page.text(R.id.tv_sign_in_days) == "已连续签到2天" }
        assertEquals("明天继续签到可领取20经验值", page.text(R.id.tv_sign_in_tomorrow))
        assertEquals("15经验值", page.window.decorView.text(R.id.day_3, R.id.tv_subtitle))
        // Signed days are purple, today is white and days still to come are dark.
        assertEquals(listOf(PURPLE, PURPLE, WHITE, DARK), listOf(R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4).map { page.day(it) })

        page.findViewById<View>(R.id.tv_sign_in).performClick()
        waitFor { page.text(R.id.tv_sign_in) == "已签到" }
        // Day 3 is worth 15 exp, and the shown total becomes 15.
        assertEquals(listOf("已连续签到3天", "15"), listOf(page.text(R.id.tv_sign_in_days), page.text(R.id.tv_exp)))
        page.findViewById<View>(R.id.tv_sign_in).performClick() // refused: signed in today already
        settle()
        // Server and cache both hold 15, so the second tap added nothing.
        assertEquals(listOf(15, 15), listOf(member(me).exp, saved().exp))

        // The title bar's child at index 2 is clicked to open the exp history.
        page.findViewById<TitleBar>(R.id.title_bar).getChildAt(2).performClick()
        assertEquals(ExpFlowActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun seventhDayIsTodayThenTheLastSigned() {
        val me = registerAndLogIn()
        // Six days through yesterday make today the seventh, shown on tv_day_7 rather than on a
        // day_N cell.
        signedDays(me, 6, false)
        var page = signInPage()
        waitFor { page.text(R.id.tv_sign_in_days) == "已连续签到6天" }
        assertEquals("明天继续签到可领取5经验值", page.text(R.id.tv_sign_in_tomorrow))
        assertEquals(WHITE, page.findViewById<TextView>(R.id.tv_day_7).currentTextColor)
        page.findViewById<View>(R.id.tv_sign_in).performClick()
        // Waits for the total to read 50 after signing the seventh day.
        waitFor { page.text(R.id.tv_exp) == "50" }

        // A fresh page is opened because the signed state is shown when the page loads.
        page = signInPage()
        waitFor { page.text(R.id.tv_sign_in_days) == "已连续签到7天" }
        assertEquals("明天继续签到可领取5经验值", page.text(R.id.tv_sign_in_tomorrow))
        // Day 6 stays purple, and day 7 keeps white as the last signed day.
        assertEquals(listOf(PURPLE, WHITE), listOf(page.day(R.id.day_6), page.findViewById<TextView>(R.id.tv_day_7).currentTextColor))
    }

    @Test
    fun expHistoryLoadsMoreWithoutRepeats() {
        registerAndLogIn()
        // Signs in 21 times, moving the store's clock on by 86,400,000 ms after each, so the
        // history holds 21 entries.
        repeat(21) {
            call { signIn() }
            synchronized(store) { store.timeShift += 86_400_000 }
        }
        val page = Robolectric.buildActivity(ExpFlowActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 20 and load-more brings the 21st; settle then shows that no
        // duplicate rows arrive late.
        waitFor { list.adapter!!.itemCount == 20 }
        drag(page.findViewById(R.id.refresh_layout), 300f, 20f)
        waitFor { list.adapter!!.itemCount > 20 }
        settle()
        assertEquals(21, list.adapter!!.itemCount)
        // The top entry is expected to read +50.
        assertEquals("+50", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_change_value).text)
    }

    @Test
    fun eachTaskButtonDoesWhatItsTargetSays() {
        val me = registerAndLogIn()
        authenticate(me)
        call { signIn() }
        // MainActivity stays alive, so the task that switches its pager can be checked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the row to be bound, then returns its status button.
        fun task(page: Activity, list: Int, row: Int): TextView {
            val rv = page.findViewById<RecyclerView>(list)
            waitFor { rv.findViewHolderForAdapterPosition(row) != null }
            return rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.btn_status)
        }
        var page = signInPage()
        assertEquals(listOf("未完成", "已完成"), listOf(0, 2).map { task(page, R.id.recycler_view_task, it).text })
        // The invite task copies the invite code and shows a toast.
        task(page, R.id.recycler_view_task2, 0).apply { assertEquals("去邀请", text) }.performClick()
        assertEquals(member(me).inviteCode, ClipboardUtils.getText())
        assertEquals("邀请码已复制", toast())

        // Task row 1 closes the page and opens the post editor.
        task(page, R.id.recycler_view_task, 1).performClick()
        assertTrue(page.isFinishing)
        assertEquals(DynamicReleaseActivity::class.java.name, started().component!!.className)
        // Every task that closes the page needs a new page for the next check.
        page = signInPage()
        task(page, R.id.recycler_view_task, 0).performClick()
        // Task row 0 closes the page and moves MainActivity's pager to item 2.
        waitFor { page.isFinishing && main.findViewById<ViewPager>(R.id.view_pager).currentItem == 2 }
        page = signInPage()
        task(page, R.id.recycler_view_task, 2).performClick()
        assertTrue(page.isFinishing)
        assertNotNull(dialog().findViewById<View>(R.id.btn_right)) // AuthenticationDialog
    }

    /**
     * Expected text colours of the day cells, compared with currentTextColor.
     */
    companion object {
        val WHITE = Color.WHITE
        val PURPLE = Color.parseColor("#D500F9")
        val DARK = Color.parseColor("#333333")
    }
}
