/*
 * Drives the password login, SMS-code login and four-screen registration flows on
 * Robolectric-built activities, then checks toasts, screen state, the saved token and the records
 * in store. Accounts other than the one being registered come from signUp, which goes straight to
 * the API. start builds a screen, next follows the intent the previous screen started, and type
 * and click operate it; settle or waitFor then lets the requests end before the test asserts.
 * events gathers the msgEvent messages seen through listen, so a test can check that a successful
 * login posts one "login" message.
 */
package com.telvinix.yibankeji.login

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.hjq.bar.TitleBar
import com.jx.dingjianpos.base.event.Message
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.LoginRequest
import com.telvinix.yibankeji.database.request.RegisterRequest
import com.telvinix.yibankeji.network.BaseViewModel
import com.telvinix.yibankeji.ui.common.BrowserActivity
import com.telvinix.yibankeji.ui.login.GenderSelectActivity
import com.telvinix.yibankeji.ui.login.LoginActivity
import com.telvinix.yibankeji.ui.login.LoginViewModel
import com.telvinix.yibankeji.ui.login.RegisterActivity
import com.telvinix.yibankeji.ui.mine.InvitationCodeActivity
import com.telvinix.yibankeji.util.SPUtils
import com.tuo.customview.VerificationCodeView
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logging in by password or SMS code, and registering through the four screens. */
class LoginTest : AppTest() {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private val events = ArrayList<String>()

    /**
     * setup() takes the activity through create, start and resume, so its views exist and accept
     * clicks; a null intent leaves Robolectric to build a default one.
     */
    private fun <A : AppCompatActivity> start(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Records the events of the shared msgEvent while [a] lives. */
    private fun listen(a: AppCompatActivity) = BaseViewModel.UIChange.msgEvent.observe(a) { m: Message -> events += m.msg }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call sees the next
     * screen started by from. If nothing was started, the intent is null and the test fails on it.
     * Rebuilding with that same intent keeps its extras.
     */
    private fun <A : AppCompatActivity> next(from: Activity, cls: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /**
     * Only sets the text and runs nothing queued on the main looper; the next click reads the
     * value.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Idling runs whatever the click posted to the main looper, such as toasts, visibility changes
     * and started activities, so the next assertion sees them.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }


    private fun Activity.str(id: Int) = getString(id)

    /** Waits until the screen's requests have all been answered. */
    private fun settle(a: AppCompatActivity) {
        // The provider returns the LoginViewModel already held in the activity's ViewModelStore,
        // or makes one if there is none.
        val vm = ViewModelProvider(a)[LoginViewModel::class.java]
        // Requests run as children of the view model's scope Job, so no active child means every
        // launched request has ended. Idling afterwards delivers their results on the main thread.
        waitFor { vm.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Creates the account through the API with the password hashed by md5; the other fields are
     * fixed, and data!! fails the test if registration returns no data.
     */
    private fun signUp(phone: String, password: String) =
        call { register(RegisterRequest(phone, "1111", md5(password), null, 2, "1990-01-01")) }.data!!

    /**
     * Null when no token is saved or the saved one is not in store.tokens; the tests read that as
     * not logged in.
     */
    private fun loggedInAs(): Long? = store.tokens[SPUtils.getString("token")]

    /**
     * With both fields empty, the phone hint is toasted first. With a phone but no password, the
     * password hint follows, and no token may be saved once settle returns.
     */
    @Test
    fun emptyFieldsAreToastedAndNothingIsSent() {
        val login = start(LoginActivity::class.java)

        login.click(R.id.btn_login)
        assertEquals(login.str(R.string.dk_hint_input_phone_number), toast())

        login.type(R.id.et_phone, newPhone())
        login.click(R.id.btn_login)
        assertEquals(login.str(R.string.请输入密码), toast())
        settle(login)
        assertTrue(SPUtils.getString("token").isNullOrEmpty())
        assertFalse(login.isFinishing)
    }

    @Test
    fun logInWithPassword() {
        val phone = newPhone()
        val id = signUp(phone, "abc12345").memberId
        val login = start(LoginActivity::class.java)
        listen(login)
        login.type(R.id.et_phone, phone)

        // A wrong password must leave no session and keep the screen open; settle waits for the
        // rejected request to end.
        login.type(R.id.et_password, "wrong999")
        login.click(R.id.btn_login)
        settle(login)
        assertNull(loggedInAs())
        assertFalse(login.isFinishing)

        login.type(R.id.et_password, "abc12345")
        login.click(R.id.btn_login)
        // Success finishes the screen, and events must hold exactly one "login", so the failed
        // attempt posted none.
        waitFor { login.isFinishing }
        assertEquals(id, loggedInAs())
        assertEquals(listOf("login"), events)
    }

    @Test
    fun logInWithSmsCode() {
        val phone = newPhone()
        val id = signUp(phone, "abc12345").memberId
        val login = start(LoginActivity::class.java)
        listen(login)

        // Switching to code login shows the code row, hides the password row and relabels the
        // switch to offer password login back.
        login.click(R.id.tv_login_type)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ll_code_layout).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.ll_password_layout).visibility)
        assertEquals(login.str(R.string.dk_password_login), login.findViewById<TextView>(R.id.tv_login_type).text)

        login.type(R.id.et_phone, phone)
        login.click(R.id.tv_get_code)
        val getCode = login.findViewById<TextView>(R.id.tv_get_code)
        // Requesting a code disables the button and starts its countdown at 60 seconds.
        waitFor { !getCode.isEnabled }
        assertEquals("60s" + login.str(R.string.后重发), getCode.text)
        val code = store.smsCodes[phone]!!

        login.click(R.id.btn_login)
        assertEquals(login.str(R.string.dk_hint_input_check_code), toast())

        // Picks a code sure to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        login.type(R.id.et_code, if (code == "0000") "1111" else "0000")
        login.click(R.id.btn_login)
        settle(login)
        assertNull(loggedInAs())
        assertFalse(login.isFinishing)

        login.type(R.id.et_code, code)
        login.click(R.id.btn_login)
        waitFor { login.isFinishing }
        assertEquals(id, loggedInAs())
        assertEquals(listOf("login"), events)
    }

    @Test
    fun registerThroughTheFourScreensThenLogIn() {
        // A fixed-number inviter is registered so that its invite code from store can pass the
        // invitation screen.
        val inviter = "13900000001"
        signUp(inviter, "abc12345")
        val inviteCode = store.byAccount(inviter).inviteCode
        val phone = newPhone()
        val login = start(LoginActivity::class.java)
        (login.findViewById<TitleBar>(R.id.title_bar).getChildAt(2)).performClick()
        // Clicking the title bar's third child, just above, must start RegisterActivity and finish
        // LoginActivity.
        val register = next(login, RegisterActivity::class.java)
        assertTrue(login.isFinishing)

        register.type(R.id.et_phone, phone)
        register.click(R.id.tv_get_code)
        // Waits both for store to record the code and for the countdown to disable the button.
        waitFor { store.smsCodes[phone] != null && !register.findViewById<View>(R.id.tv_get_code).isEnabled }
        // Checks run in order: a short password is refused before the agreement box matters, and
        // the box is checked last.
        register.type(R.id.et_password, "abc")
        register.click(R.id.btn_register)
        assertEquals(register.str(R.string.dk_toast_input_regex_password), toast())
        register.type(R.id.et_password, "abc12345")
        register.click(R.id.btn_register)
        assertEquals(register.str(R.string.请勾选使用条款和隐私政策), toast())
        register.findViewById<CheckBox>(R.id.cb_read).isChecked = true
        register.click(R.id.btn_register)

        val invitation = next(register, InvitationCodeActivity::class.java)
        // The code view's second child is taken to be its input field, and the cast fails the test
        // otherwise. Three digits are too few to submit.
        val codeInput = invitation.findViewById<VerificationCodeView>(R.id.code_view).getChildAt(1) as EditText
        codeInput.setText("123")
        invitation.click(R.id.btn_submit)
        assertEquals(invitation.str(R.string.dk_toast_input_your_invite_code), toast())
        // The help dialog opens and its tv_know button closes it. The account row then copies its
        // name to the clipboard and toasts.
        invitation.click(R.id.tv_qa)
        val qa = ShadowDialog.getLatestDialog()
        assertTrue(qa.isShowing)
        qa.findViewById<View>(R.id.tv_know).performClick()
        assertFalse(qa.isShowing)
        invitation.click(R.id.tv_WeChat_official_account)
        val clipboard = invitation.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(invitation.str(R.string.dk_WeChat_official_account), clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(invitation.str(R.string.dk_toast_WeChat_official_account_copied_to_clipboard), toast())
        codeInput.setText(inviteCode)
        invitation.click(R.id.btn_submit)

        val gender = next(invitation, GenderSelectActivity::class.java)
        // Listening starts on this last screen, where the completed registration must post exactly
        // one "login".
        listen(gender)
        // Next is refused without a gender. After female is chosen the birthday row appears, and
        // next is refused again until a date is set.
        gender.click(R.id.iv_next)
        assertEquals(gender.str(R.string.请选择性别), toast())
        gender.click(R.id.iv_female)
        gender.click(R.id.iv_next)
        assertEquals(View.VISIBLE, gender.findViewById<View>(R.id.ll_birthday).visibility)
        gender.click(R.id.iv_next)
        assertEquals(gender.str(R.string.请选择你的出生日期), toast())
        gender.click(R.id.tv_birthday)
        val picker = ShadowDialog.getLatestDialog()
        // Depth-first search of the view tree for the first view matching p, or null if none does.
        fun find(v: View, p: (View) -> Boolean): View? = if (p(v)) v else (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), p) }
        }
        val root = picker.window!!.decorView
        (find(root) { it is DatePicker } as DatePicker).updateDate(1996, 4, 20)
        // Confirms the picker by finding its button through its label text.
        find(root) { it is Button && it.text == "确定" }!!.performClick()
        // DatePicker months count from zero, so the month 4 set above shows as 05: 1996-05-20.
        assertEquals("1996-05-20", gender.findViewById<TextView>(R.id.tv_birthday).text.toString())
        gender.click(R.id.iv_next)

        // The last next saves the profile and logs in; the female choice is stored as gender 2.
        waitFor { gender.isFinishing }
        val me = store.byAccount(phone)
        assertEquals(me.id, loggedInAs())
        assertEquals(2, me.gender)
        assertEquals("1996-05-20", me.birth)
        assertEquals(listOf("login"), events)
        // Registration also finishes the two earlier screens, and the new password works through
        // the API.
        assertTrue(register.isFinishing && invitation.isFinishing)
        assertTrue(call { loginWithPassword(LoginRequest(phone, null, md5("abc12345"))) }.isSuccess)
    }

    /**
     * Each link must start BrowserActivity, whose WebView loads exactly the url extra it was
     * given.
     */
    @Test
    fun agreementAndPrivacyOpenInTheBrowser() {
        val register = start(RegisterActivity::class.java)
        for (link in listOf(R.id.tv_user_agreement, R.id.tv_privacy_policy)) {
            register.click(link)
            val browser = next(register, BrowserActivity::class.java)
            val url = shadowOf(browser.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals(browser.intent.getStringExtra("url"), url)
            assertTrue(url.startsWith("http"))
        }
    }
}
