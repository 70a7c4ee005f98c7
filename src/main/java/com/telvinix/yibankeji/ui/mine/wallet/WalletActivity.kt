/*
 * Wallet screen that shows the coin balance and wealth, lists recharge options in a grid and
 * starts a WeChat Pay recharge for the chosen option. Balance and wealth are filled first from
 * getInt values. A user info response then overwrites them and is saved to SPUtils. Pressing
 * recharge asks the ViewModel to create an order. The order's JSON response is parsed into
 * WxPayBean and handed to the WeChat SDK as a PayReq. A "recharge" message event from the
 * ViewModel reloads user info, which refreshes the shown balance.
 */
package com.telvinix.yibankeji.ui.mine.wallet

import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.WxPayBean
import com.telvinix.yibankeji.database.request.OrderRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.mine.wallet.adapter.RechargeAdapter
import com.telvinix.yibankeji.util.SPUtils
import com.google.gson.Gson
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_wallet.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class WalletActivity : DinkBaseActivity() {
    lateinit var rechargeAdapter: RechargeAdapter
    private val mineViewModel by viewModel<MineViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_wallet

    override fun initView() {
        rechargeAdapter= RechargeAdapter()
        (recycler_view.itemAnimator as DefaultItemAnimator).supportsChangeAnimations=false
        recycler_view.layoutManager=GridLayoutManager(context,3) //设置为一个3列的纵向网格布局
        // Puts 15dp of spacing, converted to pixels, between the three columns; false leaves the
        // outer edges without spacing.
        recycler_view.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(context,15f),false))
        recycler_view.adapter=rechargeAdapter
        setOnClickListener(btn_recharge)
        mineViewModel.defUI.msgEvent.observe(this, Observer {
            when(it.msg){
                "recharge"->{
                    LogUtils.e("recharge")
                    requestUserInfo()
                }
            }
        })
        mineViewModel.orderResponse.observe(this, androidx.lifecycle.Observer {
            // Every PayReq field except appId comes from the server's order JSON, including the
            // signature.
            val wxPayBean = Gson().fromJson(it, WxPayBean::class.java)
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER")
            val request = PayReq()
            request.appId = "WX_APP_ID_PLACEHOLDER"
            request.partnerId = wxPayBean.partnerid
            request.prepayId = wxPayBean.prepayid
            request.packageValue = wxPayBean.packages
            request.nonceStr = wxPayBean.noncestr
            request.timeStamp = wxPayBean.timestamp
            request.sign = wxPayBean.sign
            api.sendReq(request)
        })
    }

    override fun initData() {
        // The cached values are visible while the user info request is in flight.
        tv_balance.text=getInt("dingCoin").toString()+""
        tv_wealth.text=String.format(getString(R.string.dk_my_wealth),getInt("wealth"))
        requestData()
        mineViewModel.userInfoResponse.observe(this, Observer {
            SPUtils.put("userInfo",it)
            tv_balance.text=it.dingCoin.toString()
            tv_wealth.text=String.format(getString(R.string.dk_my_wealth),it.wealth)
        })
    }

    private fun requestData(){
        mineViewModel.getRechargeDingCoinList()
        mineViewModel.rechargeDingCoinListResponse.observe(this, Observer {
            rechargeAdapter.setList(it)
        })
    }

    private fun requestUserInfo(){
        mineViewModel.getUserInfo()
    }

    override fun onRightClick(v: View) {
        // The right-side action opens the wallet detail screen.
        ActivityUtils.startActivity(WalletDetailActivity::class.java)
    }

    override fun onClick(v: View) {
        when(v){
            btn_recharge->{
                payWithWeixin()
            }
        }
    }

    private fun payWithWeixin() {
        // Picks the recharge option at the adapter's selectedPosition. Only its id goes into the
        // order request, alongside the fixed values 2 and 2.
        val rechargeBean = rechargeAdapter.data.let { it[rechargeAdapter.selectedPosition] }
        mineViewModel.createOrder(OrderRequest(rechargeBean.id, 2, 2))
    }
}
