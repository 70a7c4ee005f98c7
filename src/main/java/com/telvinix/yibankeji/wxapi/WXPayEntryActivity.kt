/*
 * Receives WeChat Pay results for the app. The SDK API object is created in onCreate, and each
 * incoming intent, first or redelivered, is handed to handleIntent, which calls back into onReq or
 * onResp on this activity. onResp logs the outcome and, on success, posts a recharge message
 * through the shared CommonViewModel's UI event so another screen can react, then closes itself.
 */
package com.telvinix.yibankeji.wxapi

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.jx.dingjianpos.base.event.Message
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getViewModel

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    /**
     * Resolved through Koin only on first access, which happens in onResp; NONE skips locking, so
     * access must stay on the main thread.
     */
    private val commonViewModel: CommonViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<CommonViewModel>() }
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)

        try {
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

  override  fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent first keeps getIntent consistent with the intent being
        // handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

 override   fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        LogUtils.e("onPayFinish, errCode:" + resp.errCode + ",resp.getType():" + resp.type)
        // Every code closes the screen; only 0 (success) posts the result.
        if (resp.errCode == 0) {
            if (resp.type == 5) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("支付成功")
            }
            commonViewModel.defUI.msgEvent.postValue(Message(0, "recharge", 0, 0, null))
            finish()
            // 支付成功
        } else {
            finish()
        }
    }


}
