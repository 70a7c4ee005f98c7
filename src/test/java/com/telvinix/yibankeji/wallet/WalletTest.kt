package com.telvinix.yibankeji.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinix.yibankeji.AppTest
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.mine.AuthenticationActivity
import com.telvinix.yibankeji.ui.mine.setting.RealNameAuthActivity
import com.telvinix.yibankeji.ui.mine.setting.SettingActivity
import com.telvinix.yibankeji.ui.mine.wallet.CoinFlowFragment
import com.telvinix.yibankeji.ui.mine.wallet.WalletActivity
import com.telvinix.yibankeji.ui.mine.wallet.WalletDetailActivity
import com.telvinix.yibankeji.ui.mine.wallet.WealthFlowFragment
import com.telvinix.yibankeji.util.SPUtils
import com.telvinix.yibankeji.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.OkHttpClient
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 10: the wallet, WeChat's pay result and real-name authentication. */
class WalletTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun <T : Activity> start(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent ?: Intent(app, c)).setup().get()


    /** WeChat hands its pay result back to the app's entry activity through the SDK's channel. */
    private fun weChatAnswers(errCode: Int): WXPayEntryActivity {
        val bundle = Bundle()
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            this.bundle = bundle
        })
        return start(WXPayEntryActivity::class.java, nextStarted())
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun cachedUser() = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)!!

    @Test
    fun walletShowsBalanceWealthAndPackages() {
        val id = registerAndLogIn()
        authenticate(id)
        giveCoins(id, 120)
        val main = start(MainActivity::class.java)
        waitFor { cachedUser().dingCoin == 120 }
        main.findViewById<View>(R.id.tv_mine).performClick()
        waitFor { main.findViewById<View>(R.id.rl_wallet) != null }
        main.findViewById<View>(R.id.rl_wallet).performClick()

        val wallet = start(WalletActivity::class.java, nextStarted())
        assertEquals("120", wallet.text(R.id.tv_balance))
        assertEquals(wallet.getString(R.string.dk_my_wealth).format(0), wallet.text(R.id.tv_wealth))
        val list = wallet.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.childCount == 3 }
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf(true, false, false), (0..2).map { list.getChildAt(it).isSelected })
        assertEquals(wallet.getString(R.string.dk_x_coin).format(300),
            list.getChildAt(1).findViewById<TextView>(R.id.tv_ding_coin).text.toString())
    }

    @Test
    fun rechargeSendsAnOrderThatStaysUnpaidUntilWeChatSaysPaid() {
        val id = registerAndLogIn()
        authenticate(id)
        val wallet = start(WalletActivity::class.java, Intent(app, WalletActivity::class.java).putExtra("dingCoin", 0))
        val list = wallet.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.childCount == 3 }
        list.getChildAt(1).performClick()
        wallet.findViewById<View>(R.id.btn_recharge).performClick()
        waitFor { store.orders.size == 1 }
        assertEquals(2, store.orders[0].itemId)
        assertEquals(2, store.orders[0].type)
        // WeChat isn't installed: nothing is paid, nothing changes
        assertEquals(0, member(id).dingCoin)
        assertEquals("0", wallet.text(R.id.tv_balance))

        // the user cancels in WeChat: the entry screen closes, nothing reloads
        assertTrue(weChatAnswers(-2).isFinishing)
        assertTrue(weChatAnswers(-1).isFinishing)
        // the payment goes through (the test credits the coins as the payment service would)
        giveCoins(id, 320)
        assertTrue(weChatAnswers(0).isFinishing)
        waitFor { wallet.text(R.id.tv_balance) == "320" }
        assertEquals(320, cachedUser().dingCoin)
    }

    @Test
    fun historyShowsCoinAndWealthFlowsWithLoadMore() {
        val other = registerAndLogIn()
        giveCoins(other, 10)
        val otherToken = SPUtils.getString("token")
        val id = registerAndLogIn()
        val myToken = SPUtils.getString("token")
        authenticate(id)
        giveCoins(id, 210)
        repeat(21) { assertTrue(call { sendFlower(other, 1) }.isSuccess) }
        SPUtils.put("token", otherToken)
        call { sendFlower(id, 1) }
        SPUtils.put("token", myToken)

        val wallet = start(WalletActivity::class.java)
        (wallet.findViewById<ViewGroup>(R.id.title_bar).getChildAt(2)).performClick()
        val detail = start(WalletDetailActivity::class.java, nextStarted())
        val page = { c: Class<*> -> detail.supportFragmentManager.fragments.firstOrNull { c.isInstance(it) }?.view }
        val coins = { page(CoinFlowFragment::class.java)!!.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor { coins().adapter!!.itemCount == 20 }
        pull(page(CoinFlowFragment::class.java)!!.findViewById(R.id.refresh_layout), 300f, 20f)
        waitFor { coins().adapter!!.itemCount == 21 }
        waitFor { coins().childCount > 0 }
        assertEquals(detail.getString(R.string.dk_reduce_coin).format(10),
            coins().getChildAt(0).findViewById<TextView>(R.id.tv_change_value).text.toString())

        val tabs = (detail.findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator).titleContainer
        tabs.getChildAt(1).performClick()
        val wealth = { page(WealthFlowFragment::class.java)?.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor { wealth()?.childCount == 1 }
        assertEquals(detail.getString(R.string.dk_plus_wealth).format(10),
            wealth()!!.getChildAt(0).findViewById<TextView>(R.id.tv_change_value).text.toString())
    }

    private fun pull(v: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        for ((a, y) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0))
    }

    @Test
    fun emptyNameOrIdNumberIsRefusedBeforeAnyRequest() {
        registerAndLogIn()
        val auth = start(AuthenticationActivity::class.java)
        auth.findViewById<View>(R.id.btn_auth).performClick()
        assertEquals("请输入姓名", toast())
        auth.findViewById<EditText>(R.id.et_name).setText("张三")
        auth.findViewById<View>(R.id.btn_auth).performClick()
        assertEquals("请输入身份证号", toast())
        assertTrue(store.orders.isEmpty())
    }

    @Test
    fun authenticationIsPaidFirstThenSubmitted() {
        val id = registerAndLogIn()
        val main = start(MainActivity::class.java)
        var auth = start(AuthenticationActivity::class.java)
        assertEquals(auth.getString(R.string.dk_btn_go_pay), auth.text(R.id.btn_auth))
        auth.findViewById<EditText>(R.id.et_name).setText("张三")
        auth.findViewById<EditText>(R.id.et_ID_number).setText("110101199003074477")
        auth.findViewById<View>(R.id.btn_auth).performClick()
        waitFor { store.orders.size == 1 }
        assertEquals(1, store.orders[0].type)
        assertEquals("张三", store.orders[0].realName)
        // unpaid: nothing changes
        assertEquals(0, member(id).isRealPay)
        assertFalse(auth.isFinishing)

        // the fee is paid (set by the test, as the payment service would) and WeChat says so
        markPaid(id)
        weChatAnswers(0)
        waitFor { auth.isFinishing && cachedUser().isRealPay.toInt() == 1 }
        assertFalse(main.isAuth())

        auth = start(AuthenticationActivity::class.java)
        assertEquals(auth.getString(R.string.dk_btn_payed_submit_auth), auth.text(R.id.btn_auth))
        auth.findViewById<EditText>(R.id.et_name).setText("张三")
        auth.findViewById<EditText>(R.id.et_ID_number).setText("110101199003074477")
        auth.findViewById<View>(R.id.btn_auth).performClick()
        waitFor { auth.isFinishing }
        assertEquals(auth.getString(R.string.dk_toast_auth_success), toast())
        waitFor { main.isAuth() }
        assertEquals(1, member(id).realNameLevel)
    }

    @Test
    fun conversionCodeIsAskedForAndRefused() {
        registerAndLogIn()
        val auth = start(AuthenticationActivity::class.java)
        auth.findViewById<View>(R.id.tv_auth_type).performClick()
        assertEquals(auth.getString(R.string.dk_btn_submit_auth), auth.text(R.id.btn_auth))
        auth.findViewById<EditText>(R.id.et_name).setText("张三")
        auth.findViewById<EditText>(R.id.et_ID_number).setText("110101199003074477")
        auth.findViewById<View>(R.id.btn_auth).performClick()
        assertEquals(auth.getString(R.string.dk_hint_input_conversion_code), toast())
        auth.findViewById<EditText>(R.id.et_conversion_code).setText("ABCD-1234")
        auth.findViewById<View>(R.id.btn_auth).performClick()
        waitFor { GlobalContext.get().get<OkHttpClient>().dispatcher.runningCallsCount() == 0 }
        assertFalse(auth.isFinishing)
        assertEquals(false, SPUtils.getBoolean("isAuth"))
    }

    @Test
    fun myRealNameDataFromSettings() {
        val id = registerAndLogIn(phone = "13912345678")
        authenticate(id)
        start(MainActivity::class.java)
        waitFor { cachedUser().realName == "张三" }
        val settings = start(SettingActivity::class.java)
        settings.findViewById<View>(R.id.layout_real_name_auth).performClick()
        val data = start(RealNameAuthActivity::class.java, nextStarted())
        assertEquals("张三", data.text(R.id.tv_real_name))
        assertEquals("139****5678", data.text(R.id.tv_phone_number))
        assertEquals("110101199003074477", data.text(R.id.tv_ID_number))
    }
}
