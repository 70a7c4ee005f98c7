/*
 * Shows a member's profile fields in labelled rows and refills them each time the shared view
 * model publishes user info. Numeric education and emotion codes become string resources, blank
 * text fields show "--", and the address code is turned into a city name through CityUtil. The
 * copy icon on the ID row puts the ID on the clipboard, and the listener registered in initView
 * and removed in onDestroy shows the confirmation toast.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.ClipboardManager
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ClipboardUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.util.CityUtil
import kotlinx.android.synthetic.main.fragment_personal_data.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 *  个人主页资料
 */
class PersonalDataFragment : DinkBaseFragment<PersonalHomepageActivity>() {

    // The homepage's own view model, which a page the fragment manager makes again finds as well.
    val mineViewModel: MineViewModel by sharedViewModel()

    override fun getLayoutId(): Int = R.layout.fragment_personal_data

    override fun initView() {
        // The toast comes from the clipboard change callback, not from the copy click. While
        // registered, it fires on any primary clip change.
        ClipboardUtils.addChangedListener(clipChangedListener)
    }

    override fun initData() {
        // With the fragment as lifecycle owner, each non-null response rewrites every row, while a
        // null response leaves the rows as they were.
        mineViewModel.userInfoByMemberIdResponse.observe(this, Observer {

            if (it == null) return@Observer

            //昵称
            view!!.kv_nickname.setValueText(it.nickname)

            //年龄
            view!!.kv_age.setValueText(it.age)

            //个性签名
            view!!.kv_signature.setValueText(if (TextUtils.isEmpty(it.introduction)) "--" else it.introduction)

            //学历
            val education = when (it.education) {
                // Codes 1 to 4 each map to a string resource, and any other value, such as 0 or 5,
                // shows "--".
                1 -> getString(R.string.ed_specialty)
                2 -> getString(R.string.ed_undergraduate)
                3 -> getString(R.string.ed_master)
                4 -> getString(R.string.ed_doctor)
                else -> "--"
            }

            view!!.kv_education.setValueText(education)

            //用户ID
            view!!.kv_id_code.setValueText(it.idCode)

            //点击复制
            view!!.kv_id_code.setIconClickListener { _ ->
                ClipboardUtils.copyText(it.idCode)
            }

            //情感状况
            val emotion = when (it.emotion) {
                // Codes 1 to 3 each map to a string resource, and any other value shows "--".
                1 -> getString(R.string.emotion_single)
                2 -> getString(R.string.emotion_in_love)
                3 -> getString(R.string.emotion_married)
                else -> "--"
            }

            view!!.kv_emotion.setValueText(emotion)

            //兴趣爱好
            view!!.kv_hobby.setValueText(if (it.hobby.isNullOrEmpty()) "--" else it.hobby)

            //所属职业
            view!!.kv_profession.setValueText(if (it.profession.isNullOrEmpty()) "--" else it.profession)

            //所属标签
            view!!.kv_label.setValueText(if (it.label.isNullOrEmpty()) "--" else it.label)

            //常住地
            view!!.kv_address.setValueText(if (it.address.isNullOrEmpty()) "--" else CityUtil.getNameByCode(it.address))

        })
    }

    /**
     * Kept in a field so that onDestroy removes the same instance that initView registered.
     */
    var clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener = object : ClipboardManager.OnPrimaryClipChangedListener {
        override fun onPrimaryClipChanged() {
            toast(R.string.dk_toast_copied_to_clipboard)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed only when the fragment is destroyed, so it stays registered
        // while the fragment exists without a view.
        ClipboardUtils.removeChangedListener(clipChangedListener)
    }
}
