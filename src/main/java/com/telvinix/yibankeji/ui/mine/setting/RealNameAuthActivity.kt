/*
 * Shows the stored user's avatar, real name, masked phone and ID number. These are read once in
 * initData from SPUtils under "userInfo" and applied by updateView, while initView sets nothing
 * up.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.util.SPUtils
import kotlinx.android.synthetic.main.activity_real_name_auth.*

class RealNameAuthActivity : DinkBaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_real_name_auth
    }

    override fun initView() {

    }

    override fun initData() {
        mUserInfo = SPUtils.getParcelable("userInfo",UserInfoBean::class.java)

        updateView()
    }

    private fun updateView() {
        Glide.with(context)
                .load(mUserInfo?.profile)
                .into(iv_avatar)
        tv_real_name.text = mUserInfo?.realName
        // When account is null or empty, the phone row is left as laid out. Otherwise 13812345678
        // shows as 138****5678.
        if (!TextUtils.isEmpty(mUserInfo?.account)) {
            tv_phone_number.text = mUserInfo?.account?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        }
        // The real name and ID number are assigned even when mUserInfo is null, so they receive
        // null.
        tv_ID_number.text = mUserInfo?.idCard
    }


}
