/*
 * Exercises the settings screens: password change and reset, phone change, blacklist, customer
 * service, cache, feedback, about, version update and logout. Each screen is opened with
 * Robolectric, and the test checks its toasts and the state left in the store, SPUtils or the IM
 * SDK. Screens reached by a click are taken with next, which pops the started intent and builds
 * the activity from it, so extras pass through as in the app. Screens opened directly use open
 * with string extras. Server answers are awaited with waitToast, while local validation is read at
 * once with toast().
 */
package com.telvinix.yibankeji.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheDiskUtils
import com.luck.picture.lib.entity.LocalMedia
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.request.LoginRequest
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.common.BrowserActivity
import com.telvinix.yibankeji.ui.mine.setting.*
import com.telvinix.yibankeji.util.SPUtils
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS

class SettingsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun str(id: Int) = app.getString(id)


    /**
     * Polls until the latest toast equals the given string resource.
     */
    private fun waitToast(id: Int) = waitFor { toast() == str(id) }

    /** The next screen started, then built as the system would. */
    private inline fun <reified A : Activity> next(): A {
        // Consumes the intent, so each started screen can be taken only once.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /**
     * Builds A with string extras only; screens that need the phone get it this way.
     */
    private inline fun <reified A : Activity> open(vararg extras: Pair<String, String>): A =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })
            .setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Text on the right side of a settings row, such as the cache size.
     */
    private fun Activity.right(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.tv_right_title).text.toString()

    private fun dialogTap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Reports whether a login succeeds without failing the test, which proves which password is
     * now valid.
     */
    private fun logsIn(phone: String, password: String) =
        call { loginWithPassword(LoginRequest(phone, null, md5(password))) }.isSuccess()

    /**
     * Fills the last p.size of the old, new and confirm fields. Three values fill all three, and
     * two skip the old field, as on the SMS reset screen.
     */
    private fun passwords(a: Activity, vararg p: String) =
        listOf(R.id.et_old_password, R.id.et_new_password, R.id.et_confirm_password).takeLast(p.size)
            .forEachIndexed { i, id -> a.type(id, p[i]) }

    @Test
    fun passwordChangesWithTheOldOne() {
        val phone = newPhone()
        registerAndLogIn(phone)
        open<SettingActivity>().tap(R.id.layout_account_security)
        val screen = next<ModifyPwdByPwdActivity>()
        // abc12345 is the registration password, as the final login of the next test shows.
        passwords(screen, "abc12345", "new12345", "new12345")
        screen.tap(R.id.tv_submit)
        waitToast(R.string.dk_toast_modify_success)
        // Runs the main looper on, so a finish that follows the toast can happen.
        ShadowLooper.idleMainLooper(500, MILLISECONDS)
        assertTrue(screen.isFinishing)
        assertTrue(logsIn(phone, "new12345"))
    }

    @Test
    fun passwordChangeRefusesEmptyMismatchedAndWeakOnes() {
        val phone = newPhone()
        registerAndLogIn(phone)
        // Checks run in order: a missing old password, then new and confirm differing, then the
        // format of new-1. The last login shows that nothing changed.
        val screen = open<ModifyPwdByPwdActivity>("phone" to phone)
        screen.tap(R.id.tv_submit)
        assertEquals(str(R.string.dk_hint_input_old_password), toast())
        passwords(screen, "abc12345", "new12345", "new54321")
        screen.tap(R.id.tv_submit)
        assertEquals(str(R.string.dk_toast_password_different), toast())
        passwords(screen, "abc12345", "new-1", "new-1")
        screen.tap(R.id.tv_submit)
        assertEquals(str(R.string.dk_toast_input_regex_password), toast())
        assertTrue(logsIn(phone, "abc12345"))
    }

    @Test
    fun passwordResetsBySmsCode() {
        val phone = newPhone()
        registerAndLogIn(phone)
        val byPwd = open<ModifyPwdByPwdActivity>("phone" to phone)
        byPwd.tap(R.id.tv_forget_old_password)
        // Confirming the forgot-password dialog starts step one.
        dialogTap(R.id.tv_ui_confirm)
        val one = next<ModifyPwdByCodeStepOneActivity>()
        one.tap(R.id.tv_not_receive_check_code)
        // Asks for the code again through the not-received dialog.
        dialogTap(R.id.tv_get_again)
        waitToast(R.string.dk_toast_send_success)
        // The code is read from the store, where the server kept it for this phone.
        one.type(R.id.et_code, store.smsCodes[phone]!!)
        one.tap(R.id.tv_next_step)
        val two = next<ModifyPwdByCodeStepTwoActivity>()
        passwords(two, "sms12345", "sms12345")
        two.tap(R.id.tv_submit)
        waitToast(R.string.dk_toast_modify_success)
        ShadowLooper.idleMainLooper(500, MILLISECONDS)
        // All three screens of the flow close on success.
        assertTrue(byPwd.isFinishing && one.isFinishing && two.isFinishing)
        assertTrue(logsIn(phone, "sms12345"))
    }

    @Test
    fun phoneChangesWithACodeToTheNewNumber() {
        val old = newPhone()
        val id = registerAndLogIn(old)
        val screen = open<ModifyPhoneActivity>("phone" to old)
        val phone = newPhone()
        // The code goes to the new number; the same next button first sends it and then submits.
        screen.type(R.id.et_phone, phone)
        screen.tap(R.id.tv_next_step)
        waitToast(R.string.dk_toast_send_success)
        screen.type(R.id.et_code, store.smsCodes[phone]!!)
        screen.tap(R.id.tv_next_step)
        waitToast(R.string.dk_toast_modify_success_login_again)
        // The token is cleared and MainActivity restarts, so the user must log in again, and the
        // server account now holds the new phone.
        assertEquals("", SPUtils.getString("token"))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(phone, member(id).account)
    }

    @Test
    fun blacklistShowsBlockedUsersAndUnblocksTheTappedRow() {
        val others = List(3) { registerAndLogIn() }
        val me = registerAndLogIn()
        authenticate(me)
        // The authenticated user blocks the other three through black(o, 1).
        others.forEach { o -> call { black(o, 1) } }
        open<SettingActivity>().tap(R.id.layout_blacklist_manage)
        val screen = next<BlacklistActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == 3 }
        for (left in listOf(2, 1)) {
            // The top row's id is taken before its remove button is clicked. That id must then be
            // gone from the adapter, and the store must shrink by one.
            val row = screen.blacklistAdapter.data[0].memberId
            screen.blacklistAdapter.getViewByPosition(0, R.id.tv_remove)!!.performClick()
            waitFor { list.adapter!!.itemCount == left && store.blacks.size == left }
            assertFalse(screen.blacklistAdapter.data.any { it.memberId == row })
        }
        // The remaining rows match the store's block records in order.
        assertEquals(screen.blacklistAdapter.data.map { it.memberId }, store.blacks.map { it.to })
    }

    @Test
    fun customerServiceShowsAndCopiesWeChatAndEmail() {
        registerAndLogIn()
        val screen = open<ContactCustomerServiceActivity>()
        // The expected contacts come from the store's config.
        val wechat = store.config.get("serviceWechat").asString
        waitFor { screen.findViewById<TextView>(R.id.tv_wechat).text.toString() == wechat }
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        screen.tap(R.id.tv_copy_email)
        // Reading the system clipboard shows that each copy replaces the previous one.
        assertEquals(store.config.get("serviceEmail").asString, clip.primaryClip!!.getItemAt(0).text.toString())
        screen.tap(R.id.tv_copy_wechat)
        assertEquals(wechat, clip.primaryClip!!.getItemAt(0).text.toString())
        waitToast(R.string.dk_toast_copied_to_clipboard)
    }

    @Test
    fun cacheClearsAfterTheConfirmDialog() {
        registerAndLogIn()
        // 2048 bytes make the cache size above zero before clearing.
        CacheDiskUtils.getInstance().put("k", ByteArray(2048))
        val screen = open<SettingActivity>()
        assertTrue(screen.right(R.id.layout_clear_cache).toLong() > 0)
        screen.tap(R.id.layout_clear_cache)
        dialogTap(R.id.tv_ui_confirm)
        // The row reads 0 right after confirming, with no wait.
        assertEquals("0", screen.right(R.id.layout_clear_cache))
        assertEquals(str(R.string.dk_clear_success), toast())
    }

    @Test
    fun feedbackIsSentOnceWithItsImagesAfterTheChecks() {
        val id = registerAndLogIn()
        val screen = open<FeedbackActivity>()
        val image = File(app.filesDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The result callback is built on the screen's grid adapter, so the image is added without
        // the picker screen.
        FeedbackActivity.MyResultCallback(screen.girdImageAdapter)
            .onResult(listOf(LocalMedia().apply { path = image.path; compressPath = image.path }))
        // Checks run in order: content missing, then contact missing, then success.
        screen.tap(R.id.tv_submit)
        waitToast(R.string.dk_toast_input_feedback)
        screen.type(R.id.et_content, "更多功能")
        screen.tap(R.id.tv_submit)
        waitToast(R.string.dk_hint_input_feedback_contact)
        screen.type(R.id.et_contact, "me@example.com")
        screen.tap(R.id.tv_submit)
        waitToast(R.string.dk_feedback_success)
        ShadowLooper.idleMainLooper(500, MILLISECONDS)
        assertTrue(screen.isFinishing)
        // single() shows the feedback was sent exactly once.
        val sent = store.feedbacks.single()
        assertEquals(listOf(id, "me@example.com", "更多功能"), listOf(sent["from"], sent["contact"], sent["content"]))
        val url = (sent["image"] as List<*>).single().toString()
        // The last segment of the image URL is the file's key in the store, and its bytes must
        // match the picked file.
        assertTrue(store.files[url.substringAfterLast("/")]!!.bytes.contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun aboutUsOpensPagesAndIntroductionAndFindsNoNewerVersion() {
        val screen = open<AboutUsActivity>()
        screen.tap(R.id.layout_user_agreement)
        // The agreement and privacy rows open the browser with fixed URLs.
        assertEquals("http://app.example/agreement.html", next<BrowserActivity>().intent.getStringExtra("url"))
        screen.tap(R.id.layout_privacy_policy)
        assertEquals("http://app.example/privacy.html", shadowOf(app).nextStartedActivity.getStringExtra("url"))
        screen.tap(R.id.layout_app_introduction)
        val intro = ShadowDialog.getLatestDialog()
        intro.findViewById<View>(R.id.tv_know).performClick()
        assertFalse(intro.isShowing)
        screen.tap(R.id.layout_check_version)
        waitToast(R.string.dk_current_is_latest_version)
    }

    @Test
    fun newerVersionIsOfferedAndDownloaded() {
        synchronized(store) {
            // A higher version code on the server makes the check offer an update named 2.0.
            store.latest.code = 2
            store.latest.name = "2.0"
            store.latest.apk = byteArrayOf(7, 7, 7)
        }
        val screen = open<AboutUsActivity>()
        screen.tap(R.id.layout_check_version)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_version)?.text == "2.0" }
        dialogTap(R.id.btn_right)
        assertEquals(str(R.string.dk_toast_downloading), toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The APK is expected as app-2.apk in the external downloads folder, or in filesDir when
        // that is unavailable.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir, "app-2.apk")
        waitFor { file.exists() && file.readBytes().contentEquals(byteArrayOf(7, 7, 7)) }
    }

    @Test
    fun logoutLeavesImClearsTheTokenAndTakesMainHome() {
        val id = registerAndLogIn()
        authenticate(id)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tv_mine.performClick()
        // The Mine tab is pager item 3.
        assertEquals(3, main.view_pager.currentItem)
        var imIn = false
        // Logs into IM with a user signature from the API, so logout has an IM session to end.
        TUIKit.login(id.toString(), call { getUserSig() }.data!!, object : IUIKitCallBack {
            override fun onSuccess(data: Any?) { imIn = true }
            override fun onError(module: String?, errCode: Int, errMsg: String?) {}
        })
        waitFor { imIn }
        val settings = open<SettingActivity>()
        settings.tap(R.id.tv_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Logout returns MainActivity to its first tab and closes settings. It also logs out of IM
        // and clears the token, the auth flag and the cached user.
        waitFor { main.view_pager.currentItem == 0 }
        assertTrue(settings.isFinishing)
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.getInstance().loginStatus)
        assertEquals("", SPUtils.getString("token"))
        assertFalse(SPUtils.getBoolean("isAuth")!!)
        assertNull(SPUtils.getParcelable("userInfo", UserInfoBean::class.java))
    }
}
