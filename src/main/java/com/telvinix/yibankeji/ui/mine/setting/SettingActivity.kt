/*
 * Builds the settings screen that lists account, security, cache, feedback, about and logout
 * entries. initView marks the real-name row and registers every row for clicks, and initData fills
 * the right-hand titles from the stored user, the disk cache and the app version. onClick routes
 * each row to a screen, a toast or a dialog. Logout is confirmed in a dialog; an authenticated
 * user still logged in to IM is logged out of IM first, and either IM result then runs the local
 * logout, which clears the stored session, closes this screen and posts a logout message.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.LogUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.widget.ActionItemLayout
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

/*
* 页面名称： 设置界面
* */
class SettingActivity: DinkBaseActivity() {
    private val mineViewModel:MineViewModel by viewModel()
    /**
     * Koin provides this view model lazily; it is only used here to post the logout message.
     */
    private val commonViewModel: CommonViewModel by viewModel()//通用相关

    override fun getLayoutId(): Int = R.layout.activity_setting


    override fun initView() {
        // The right title is set only when isAuth() is true; otherwise the row keeps whatever its
        // layout shows.
        if(isAuth()){findViewById<ActionItemLayout>(R.id.layout_real_name_auth).setRightTitle(getString(R.string.已认证))}
        setOnClickListener(
            findViewById<ActionItemLayout>(R.id.layout_account_security),
            findViewById<ActionItemLayout>(R.id.layout_phone_number),
            findViewById<ActionItemLayout>(R.id.layout_real_name_auth),
            findViewById<ActionItemLayout>(R.id.layout_contact_customer_service),
            findViewById<ActionItemLayout>(R.id.layout_clear_cache),
            findViewById<ActionItemLayout>(R.id.layout_about_us),
            findViewById<AppCompatTextView>(R.id.tv_logout),
            findViewById<ActionItemLayout>(R.id.layout_blacklist_manage),
            findViewById<ActionItemLayout>(R.id.layout_feedback)
        )

    }

    /**
     * 数据初始化
     */
    override fun initData() {
        mUserInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
        // The regex masks the middle four of an 11-digit run, so 13812345678 becomes 138****5678.
        // An account with no 11-digit run is shown unchanged.
        if(!TextUtils.isEmpty(mUserInfo?.account))findViewById<ActionItemLayout>(R.id.layout_phone_number).setRightTitle(mUserInfo?.account?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2"))//前三后四
        // The cache size is shown as the raw number from CacheDiskUtils, without unit formatting.
        findViewById<ActionItemLayout>(R.id.layout_clear_cache).setRightTitle(CacheDiskUtils.getInstance().cacheSize.toString())
        // The version name gets a leading "v", so 1.2.0 is shown as v1.2.0.
        findViewById<ActionItemLayout>(R.id.layout_about_us).setRightTitle(java.lang.String.format("v%s", AppUtils.getAppVersionName()))
    }

    /**
     * 单击事件分发处理
     */
    override fun onClick(v: View) {
        // Each branch compares the clicked view against the instance returned by findViewById, so
        // the ids must match those registered in initView.
        when (v) {
            findViewById<ActionItemLayout>(R.id.layout_account_security) -> {//账号安全
                // Without a stored user there is no account to pass on, so the click is ignored.
                if(mUserInfo == null)return
                val bundle = Bundle()
                bundle.putString("phone",mUserInfo?.account)
                ActivityUtils.startActivity(bundle,ModifyPwdByPwdActivity::class.java)
            }
            findViewById<ActionItemLayout>(R.id.layout_phone_number) -> {//手机号码
                if(mUserInfo == null)return
                toast("暂无法修改手机号")
            }
            findViewById<ActionItemLayout>(R.id.layout_real_name_auth) -> {//实名认证
                startWithAuthActivity(RealNameAuthActivity::class.java)
            }
            findViewById<ActionItemLayout>(R.id.layout_blacklist_manage) -> {//黑名单管理
                startWithAuthActivity(BlacklistActivity::class.java)
            }
            findViewById<ActionItemLayout>(R.id.layout_contact_customer_service) -> {//联系客服
                ActivityUtils.startActivity(ContactCustomerServiceActivity::class.java)
            }
            findViewById<ActionItemLayout>(R.id.layout_clear_cache) -> {//清除缓存
                showClearCacheDialog()
            }
            findViewById<ActionItemLayout>(R.id.layout_feedback) -> {//意见反馈
                ActivityUtils.startActivity(FeedbackActivity::class.java)
            }
            findViewById<ActionItemLayout>(R.id.layout_about_us) -> {//关于我们
                ActivityUtils.startActivity(AboutUsActivity::class.java)
            }
            findViewById<AppCompatTextView>(R.id.tv_logout) -> {
                showLogoutDialog()
            }
        }
    }

    /*显示清除缓存dialog*/
    private fun showClearCacheDialog() {
        UIDialog.Builder(getContext())
            .setText(R.id.tv_ui_title, getString(R.string.dk_to_clear_cache))
            .setOnClickListener(R.id.tv_ui_cancel, BaseDialog.OnClickListener<View> { dialog, view ->  dialog.dismiss() })
            .setOnClickListener(R.id.tv_ui_confirm, BaseDialog.OnClickListener<View> {dialog, view ->
                CacheDiskUtils.getInstance().clear()
                // The size is read again after clear() so the row reflects the emptied cache.
                findViewById<ActionItemLayout>(R.id.layout_clear_cache).setRightTitle(CacheDiskUtils.getInstance().cacheSize.toString())
                toast(getString(R.string.dk_clear_success))
                dialog.dismiss()
            }).show()
    }

    /*显示退出dialog*/
    private fun showLogoutDialog(){
        TUIKitDialog(getContext())
            .builder().
            setCancelable(true).
            setCancelOutside(true).
            setTitle(getString(R.string.您确定要退出登录么)).
            setDialogWidth(0.75f)
            .setPositiveButton(getString(R.string.sure)) { v ->
                if(isAuth()){
                    LogUtils.e("实名认证的退出")
                    // Only an authenticated user whose IM status is logged in goes through the IM
                    // logout; every other case clears the local session directly.
                    if(V2TIMManager.getInstance().loginStatus== V2TIMManager.V2TIM_STATUS_LOGINED){//需要退登录
                        logoutTIM()
                    }else {//不需要退登录
                        logout()
                    }
                }else {
                    LogUtils.e("未实名认证的退出")
                    logout()
                }
            }.setNegativeButton(getString(R.string.cancel)){ v -> }.show()
    }

    /*退出IM*/
    private fun logoutTIM() {
        // 执行退出登录操作
        // 调用退出登录API
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                LogUtils.i("TIM logout onSuccess")
                logout()
            }

            // A failed IM logout is reported in a toast, but the local logout still runs, so the
            // user is signed out either way.
            override fun onError(code: Int, desc: String?) {
                LogUtils.i("TIM logout onError")
                ToastUtil.toastLongMessage("logout fail: " + code + "=" + desc)
                logout()
            }
        })
    }

    /*内部退出*/
    private fun logout() {
        // Clears the stored user, token and auth flag; initData reads "userInfo" from the same
        // store.
        SPUtils.put("userInfo", "")
        SPUtils.put("token", "")
        SPUtils.put("isAuth", false)
        // Finishes every open SettingActivity by class.
        ActivityUtils.finishActivity(SettingActivity::class.java)
        // Message code 0 with text "logout" is posted for observers of the common view model's
        // message event.
        var message=Message(0,"logout")
        commonViewModel.defUI.msgEvent.postValue(message)
    }

}
