/*
 * Shows the user's profile fields in KVLayout rows. It draws them first from a UserInfoBean cached
 * in SPUtils, then again each time MineViewModel's userInfoResponse emits a non-null value. Both
 * sources write mUserInfo, and updateView redraws every row from it. A clipboard listener, added
 * in initView and removed in onDestroy, gives feedback when the id-code copy icon puts text on the
 * clipboard.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.ClipboardManager
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ClipboardUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.widget.KVLayout
import com.telvinix.yibankeji.util.CityUtil
import com.telvinix.yibankeji.util.SPUtils

class MineDataFragment(private val mineViewModel: MineViewModel) :
    DinkBaseFragment<MainActivity>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_data
    }

    override fun initView() {
        ClipboardUtils.addChangedListener(clipChangedListener)
    }

    override fun initData() {
        mUserInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
        // If nothing is cached, updateView returns at once and the rows keep whatever the layout
        // shows.
        updateView()

        // The observer follows this fragment's lifecycle; a null emission is ignored, so the
        // cached profile stays on screen.
        mineViewModel.userInfoResponse.observe(this){
            if (it == null) return@observe
            mUserInfo = it
            updateView()
        }
    }

    private fun updateView() {
        // The local copy is what the id-code click listener captures, so it copies the id code of
        // this particular render.
        val userInfoBean = mUserInfo ?: return

        // Each view!! throws NullPointerException if updateView runs while the fragment has no
        // view.
        view!!.findViewById<KVLayout>(R.id.kv_nickname).setValueText(userInfoBean.nickname)
        view!!.findViewById<KVLayout>(R.id.kv_age).setValueText(userInfoBean.age)
        view!!.findViewById<KVLayout>(R.id.kv_signature).setValueText(if (TextUtils.isEmpty(userInfoBean.introduction)) "--" else userInfoBean.introduction)


        view!!.findViewById<KVLayout>(R.id.kv_education).setValueText(
            when(userInfoBean.education){
                1->getString(R.string.ed_specialty)
                2->getString(R.string.ed_undergraduate)
                3->getString(R.string.ed_master)
                4->getString(R.string.ed_doctor)
                else->"--"
            }
        )

        view!!.findViewById<KVLayout>(R.id.kv_id_code).setValueText(userInfoBean.idCode)
        // Every updateView call sets a new listener that is bound to the bean of that call.
        view!!.findViewById<KVLayout>(R.id.kv_id_code).setIconClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                ClipboardUtils.copyText(userInfoBean.idCode)
            }
        })



        view!!.findViewById<KVLayout>(R.id.kv_emotion).setValueText(
            when(userInfoBean.emotion){
                1->getString(R.string.emotion_single)
                2->getString(R.string.emotion_in_love)
                3->getString(R.string.emotion_married)
                else->"--"
            }
        )

        // isNullOrEmpty treats both null and "" as missing and shows "--", just like
        // TextUtils.isEmpty on the signature row.
        view!!.findViewById<KVLayout>(R.id.kv_hobby).setValueText(if (userInfoBean.hobby.isNullOrEmpty()) "--" else userInfoBean.hobby)
        view!!.findViewById<KVLayout>(R.id.kv_profession).setValueText(if (userInfoBean.profession.isNullOrEmpty()) "--" else userInfoBean.profession)
        view!!.findViewById<KVLayout>(R.id.kv_label).setValueText(if (userInfoBean.label.isNullOrEmpty()) "--" else userInfoBean.label)
        // The address holds a code, and it is turned into a city name only when it is non-empty.
        view!!.findViewById<KVLayout>(R.id.kv_address).setValueText(if (userInfoBean.address.isNullOrEmpty()) "--" else CityUtil.getNameByCode(userInfoBean.address))

    }


    var clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener = object : ClipboardManager.OnPrimaryClipChangedListener {
        override fun onPrimaryClipChanged() {
            // This fires on any clipboard change while the listener is registered, not only on the
            // id-code copy.
            toast(R.string.dk_toast_copied_to_clipboard)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ClipboardUtils.removeChangedListener(clipChangedListener)
    }
}
