/*
 * Collects a real name and ID number and submits identity verification by one of two routes,
 * chosen by isAuthWithPay: a paid route or a conversion-code route. initView sets the starting
 * visibility and click handlers, initData reads the cached user from SPUtils and observes the view
 * model's responses, and onClick sends the auth button to authentication(). On the paid route, a
 * user whose isRealPay is 1 is verified directly; otherwise an order is created, and its response
 * is parsed into a WxPayBean and sent as a WeChat payment request. A non-empty userSig in either
 * auth response counts as success: an "authSuccess" message is posted and the screen closes, and a
 * "recharge" message also closes it.
 */
package com.telvinix.yibankeji.ui.mine

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.frame.widget.RegexEditText
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.entity.WxPayBean
import com.telvinix.yibankeji.database.request.AuthRequest
import com.telvinix.yibankeji.database.request.ConversionCodeAuthRequest
import com.telvinix.yibankeji.database.request.OrderRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.WhyPayQADialog
import com.telvinix.yibankeji.util.SPUtils
import com.google.gson.Gson
import com.jx.dingjianpos.base.event.Message
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 身份认证页面
 */
class AuthenticationActivity : DinkBaseActivity() {

    /**
     * Read in initData from the "userInfo" preference; if nothing is cached it stays null, and the
     * paid route then always goes through order creation.
     */
    private var userInfo: UserInfoBean? = null
    private val mineViewModel: MineViewModel by viewModel()

    /**
     * 是否支付认证 ：true 使用支付认证，false 使用转换码认证
     */
    private var isAuthWithPay = true

    override fun getLayoutId(): Int {
        return R.layout.activity_authentication
    }

    override fun initView() {
        // The flag defaults to true, so the conversion-code field and its divider start hidden.
        findViewById<LinearLayoutCompat>(R.id.ll_conversion_layout).visibility = if (isAuthWithPay) View.GONE else View.VISIBLE
        findViewById<View>(R.id.view_conversion_line).visibility = if (!isAuthWithPay) View.VISIBLE else View.GONE
        setOnClickListener(
            findViewById(R.id.btn_auth),
            findViewById(R.id.tv_auth_type),
            findViewById(R.id.tv_why_pay)
        )
    }

    override fun initData() {
        userInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
        // When isRealPay is 1 the button shows the paid-submit label, but the toggle in onClick
        // later overwrites it with the go-pay or submit label whatever isRealPay is.
        if (userInfo != null && userInfo!!.isRealPay.toInt() == 1) {
            findViewById<AppCompatButton>(R.id.btn_auth).text = getString(R.string.dk_btn_payed_submit_auth)
        } else {
            findViewById<AppCompatButton>(R.id.btn_auth).text = getString(if (isAuthWithPay) R.string.dk_btn_go_pay else R.string.dk_btn_submit_auth)
        }

        // msgEvent is shared with postAuthSuccessEvent, which posts "authSuccess" to it; only
        // "recharge" is acted on here.
        mineViewModel.defUI.msgEvent.observe(this, Observer {
            when (it.msg) {
                "recharge" -> {
                    finishThisActivity()
                }
            }
        })
        mineViewModel.authResponse.observe(this, Observer {
            // TextUtils.isEmpty treats null as empty, so a null response and a missing userSig
            // both count as failure.
            if(TextUtils.isEmpty(it?.userSig)){
                toast(R.string.dk_toast_auth_defeat)
            }else{
                postAuthSuccessEvent()
            }
        })
        mineViewModel.conversionCodeAuthResponse.observe(this, Observer {
            if(TextUtils.isEmpty(it?.userSig)){
                toast(R.string.dk_toast_auth_defeat)
            }else{
                postAuthSuccessEvent()
            }
        })
        mineViewModel.orderResponse.observe(this, Observer {
            // The order response is parsed with Gson, and its fields are copied one by one into a
            // PayReq.
            var wxBean = Gson().fromJson(it, WxPayBean::class.java)
            var wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
            val request = PayReq()
            request.appId = "YOUR_WX_APP_ID"
            request.partnerId = wxBean.partnerid
            request.prepayId = wxBean.prepayid
            request.packageValue = wxBean.packages
            request.nonceStr = wxBean.noncestr
            request.timeStamp = wxBean.timestamp
            request.sign = wxBean.sign
            // sendReq only hands the request to the WeChat client; no payment result callback is
            // handled in this class.
            wxApi.sendReq(request)
        })
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a freshly looked-up widget, so a click
        // matches only its own branch.
        when(v){
            //认证按钮
            findViewById<AppCompatButton>(R.id.btn_auth) -> {
                authentication()
            }
            //切换选择认证方式按钮
            findViewById<AppCompatTextView>(R.id.tv_auth_type) -> {
                //取反
                isAuthWithPay = !isAuthWithPay
                // The visibility rules from initView are applied again, and both labels are
                // swapped to match the new route.
                findViewById<LinearLayoutCompat>(R.id.ll_conversion_layout).visibility = if (isAuthWithPay) View.GONE else View.VISIBLE
                findViewById<View>(R.id.view_conversion_line).visibility = if (!isAuthWithPay) View.VISIBLE else View.GONE
                findViewById<AppCompatTextView>(R.id.tv_auth_type).text = getString(if (isAuthWithPay) R.string.dk_btn_conversion_auth else R.string.dk_btn_common_auth)
                findViewById<AppCompatButton>(R.id.btn_auth).text = getString(if (isAuthWithPay) R.string.dk_btn_go_pay else R.string.dk_btn_submit_auth)
            }
            //为什么需要支付提示文字
            findViewById<AppCompatTextView>(R.id.tv_why_pay) -> {
                WhyPayQADialog.Builder(context)
                    .show()
            }
        }
    }

    /**
     * 提交认证
     */
    private fun authentication(){
        // Both inputs are trimmed, so whitespace-only input is rejected as empty.
        var userName = findViewById<RegexEditText>(R.id.et_name).text.toString().trim()
        if(TextUtils.isEmpty(userName)) {
            toast(R.string.请输入姓名)
            return
        }
        val idNumber = findViewById<RegexEditText>(R.id.et_ID_number).text.toString().trim()
        if(TextUtils.isEmpty(idNumber)) {
            toast(R.string.请输入身份证号)
            return
        }
        if (isAuthWithPay) { //支付认证
            // A user who has already paid skips payment and is verified directly with the entered
            // name and ID.
            if(userInfo != null && userInfo!!.isRealPay.toInt() == 1){
                mineViewModel.authentication(AuthRequest(idCard = idNumber, realName = userName))
            } else {
                //微信支付
                authWithWeixin(userName, idNumber)
            }
        } else { //转换码认证
            // The conversion code is read and checked only on this route.
            val conversionCode = findViewById<RegexEditText>(R.id.et_conversion_code).text.toString().trim()
            if(TextUtils.isEmpty(conversionCode)){
                toast(R.string.dk_hint_input_conversion_code)
                return
            }else{
                mineViewModel.conversionCodeAuth(ConversionCodeAuthRequest(idCard = idNumber, code = conversionCode, realName = userName))
            }
            
        }
    }

    //微信发起支付
    private fun authWithWeixin(userName: String, idNumber: String){
        // The created order comes back through orderResponse, which initData observes to start the
        // payment.
        mineViewModel.createOrder(OrderRequest(0, 1, 2, userName, idNumber))
    }

    /**
     * 上报认证成功事件
     */
    private fun postAuthSuccessEvent(){
        toast(R.string.dk_toast_auth_success)
        // The view model's msgEvent receives this message, but this activity's own observer
        // ignores it because it matches only "recharge".
        mineViewModel.defUI.msgEvent.postValue(Message(0, "authSuccess"))
        finishThisActivity()
    }

    private fun finishThisActivity(){
        // ActivityUtils finishes by class, so every open instance of this activity is closed, not
        // only this one.
        ActivityUtils.finishActivity(AuthenticationActivity::class.java)
    }
}
