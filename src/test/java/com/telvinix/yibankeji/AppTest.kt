package com.telvinix.yibankeji

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.ApiServer
import com.blankj.utilcode.util.ActivityUtils
import backend.Store
import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.request.AuthRequest
import com.telvinix.yibankeji.database.request.RegisterRequest
import com.telvinix.yibankeji.network.BaseViewModel
import com.telvinix.yibankeji.network.HttpResult
import com.telvinix.yibankeji.util.SPUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.time.Duration

/**
 * Base of the tests: each runs through the app's own Application (which starts Koin anew), against
 * the backend stand-in on 127.0.0.1, emptied before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /** Started once (per JVM and class loader) on a free port. */
        val server: ApiServer by lazy { ApiServer.start(0) }
        private var phones = 13800000000L
    }

    @Before
    fun startBackend() {
        // SPUtils keeps the store of the first test's Application: each test starts on its own.
        SPUtils.mmkv = MMKV.defaultMMKV()
        server.reset()
        System.setProperty("api.baseUrl", server.baseUrl())
    }

    @After
    fun stopApp() {
        // Frames a screen has asked for run while its app still stands; then its windows go, so
        // that nothing of theirs runs in the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { windows.removeView(windows.getRootView(it), true) }
        // The screens a test leaves open stop hearing the shared events, so they don't act on the next test's.
        fun quiet(fragments: FragmentManager): Unit = fragments.fragments.forEach {
            BaseViewModel.UIChange.msgEvent.removeObservers(it)
            quiet(it.childFragmentManager)
        }
        ActivityUtils.getActivityList().filterIsInstance<FragmentActivity>().forEach {
            BaseViewModel.UIChange.msgEvent.removeObservers(it)
            quiet(it.supportFragmentManager)
        }
        stopKoin()
    }

    /** Runs the main looper until [done] holds, so that answers from other threads land. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** A finger drags on [v] from y=[from] to y=[to]. */
    fun drag(v: View, from: Float, to: Float) = listOf(
        MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to
    ).forEach { (a, y) -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10f, y, 0)) }

    /** Scrolls a refresh layout's scroll view to its end and pulls up for the next page. */
    fun loadMore(layout: ViewGroup) {
        (layout.getChildAt(0) as ViewGroup).let { it.scrollTo(0, it.getChildAt(0).height) }
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); !layout.getChildAt(0).canScrollVertically(1) }
        drag(layout, 300f, 20f)
    }

    /** The text of the latest toast: utilcode's ToastUtils draws its own view, so it is read from there. */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { firstText(it) }

    private fun firstText(v: View): String? = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { firstText(v.getChildAt(it)) }
        else -> null
    }

    /** The backend's state. Only tests mark a user paid or give coins, here. */
    val store: Store get() = server.store

    fun member(id: Long): Store.Member = store.members[id]!!

    fun markPaid(id: Long) = synchronized(store) { member(id).isRealPay = 1 }

    fun giveCoins(id: Long, coins: Int) = synchronized(store) { member(id).dingCoin += coins }

    /** Calls the app's Api (from Koin) and waits for the answer. */
    fun <T> call(request: suspend Api.() -> HttpResult<T>): HttpResult<T> =
        runBlocking { GlobalContext.get().get<Api>().request() }

    fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    fun newPhone(): String = (++phones).toString()

    /**
     * Registers a fresh user through the app's Api and logs it in as the app does: the token, the
     * profile and the authentication flag in SPUtils. Returns the member id.
     */
    fun registerAndLogIn(phone: String = newPhone(), password: String = "abc12345", gender: Int = 1): Long {
        val user = call { register(RegisterRequest(phone, "1111", md5(password), null, gender, "1995-03-04")) }.data!!
        SPUtils.put("token", user.token)
        val info = call { getUserInfo() }.data!!
        SPUtils.put("userInfo", info)
        SPUtils.put("isAuth", info.realNameLevel != 0)
        return user.memberId
    }

    /**
     * Takes the logged-in user [id] through real-name authentication as a paying user would: the
     * fee is marked paid here (tests only), the app's Api authenticates, and the flag is saved as
     * MainActivity saves it.
     */
    fun authenticate(id: Long) {
        markPaid(id)
        call { authentication(AuthRequest("110101199003074477", "张三")) }
        SPUtils.put("isAuth", call { getUserInfo() }.data!!.realNameLevel != 0)
    }
}
