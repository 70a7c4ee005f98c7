/*
 * Lets the user view and edit their own profile fields on one screen. initData first paints the
 * UserInfoBean cached under "userInfo" in SPUtils, then observes three MineViewModel results in a
 * chain. An upload result sends a profile change, a modify result posts an "updateMineInfo"
 * message and refetches the user, and a fetched user replaces mUserInfo and repaints every row
 * through updateView. Each tap in onClick opens a gallery, picker or text dialog whose confirm
 * handler sends a ModifyInfoRequest with just the one field it edits. Rows therefore refresh only
 * after the server round trip, never from local edits.
 */
package com.telvinix.yibankeji.ui.mine

import android.Manifest
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.City
import com.telvinix.yibankeji.database.entity.Province
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.request.ModifyInfoRequest
import com.telvinix.yibankeji.frame.aop.Permissions
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.widget.KVLayout
import com.telvinix.yibankeji.util.CityUtil
import com.telvinix.yibankeji.util.GlideEngine
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tencent.qcloud.tim.uikit.component.CircleImageView
import java.util.Calendar
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 个人资料修改
 */
class PersonalDataEditActivity : DinkBaseActivity() {
    /**
     * Every edit and fetch goes through this view model, and the screen updates only from its
     * LiveData responses observed in initData.
     */
    private val mineViewModel by viewModel<MineViewModel>()
    /**
     * These six lists feed the address picker and are rebuilt by chooseAddress on each open. Each
     * name list has the same shape as its code list, so one set of picker indexes reads a display
     * name from one and the stored code from the other.
     */
    private val options1NameItems = arrayListOf<String>()        //省    名称
    private val options1CodeItems = arrayListOf<String>()        //省    code
    /**
     * Index i holds the cities of province i in options1, in the same order as that province's
     * cityList.
     */
    private val options2NameItems = arrayListOf<MutableList<String>>()       //省 / 市 名称
    private val options2CodeItems = arrayListOf<MutableList<String>>()       //省 / 市 code
    /**
     * Index [i][j] holds the areas of city j in province i. A city with no areas still gets an
     * empty list, so the indexes stay aligned.
     */
    private val options3NameItems = arrayListOf<MutableList<MutableList<String>>>()       //省 / 市 / 区 名称
    private val options3CodeItems = arrayListOf<MutableList<MutableList<String>>>()       //省 / 市 / 区 code

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_data_edit
    }

    override fun initView() {
        // The id row (kv_id_code) is left out here, so it is display only; onClick handles exactly
        // these ten views.
        setOnClickListener(
            findViewById<CircleImageView>(R.id.iv_avatar),
            findViewById<KVLayout>(R.id.kv_nickname),
            findViewById<KVLayout>(R.id.kv_age),
            findViewById<KVLayout>(R.id.kv_signature),
            findViewById<KVLayout>(R.id.kv_education),
            findViewById<KVLayout>(R.id.kv_emotion),
            findViewById<KVLayout>(R.id.kv_hobby),
            findViewById<KVLayout>(R.id.kv_profession),
            findViewById<KVLayout>(R.id.kv_label),
            findViewById<KVLayout>(R.id.kv_address)
        )
    }

    override fun initData() {
        // The cached copy is painted at once so the rows are filled before any network response
        // arrives.
        mUserInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
        updateView()

        //个人信息
        mineViewModel.userInfoResponse.observe(this, Observer {
            // A null response is ignored, so a failed fetch keeps the last shown data instead of
            // clearing the rows.
            it ?: return@Observer
            mUserInfo = it
            updateView()
        })

        //修改个人信息
        mineViewModel.modifySelfInfoResponse.observe(this, Observer {
            // After any successful edit, the message is posted first and the user is then
            // refetched, because the new values reach the screen only through userInfoResponse.
            mineViewModel.defUI.msgEvent.postValue(Message(0, "updateMineInfo"))
            requestUserInfo()
        })

        mineViewModel.uploadResponse.observe(this, Observer {
            it ?: return@Observer
            // Only the first uploaded entry is used as the new profile value; an empty result list
            // sends nothing.
            if (it.size > 0) {
                mineViewModel.modifySelfInfo(
                    ModifyInfoRequest(
                        profile = it[0]
                    )
                )
            }
        })
    }


    /**
     * The result arrives later through userInfoResponse, which both replaces mUserInfo and
     * repaints.
     */
    private fun requestUserInfo() {
        mineViewModel.getUserInfo()
    }

    /**
     * Repaints every row from mUserInfo. Most text rows follow one rule: an empty value shows the
     * row's hint text in the hint color, and any other value shows in the value color.
     */
    private fun updateView() {
        //头像
        if (TextUtils.isEmpty(mUserInfo.profile)) {
            Glide.with(this).load(R.drawable.icon_avatar_upload).into(findViewById<CircleImageView>(R.id.iv_avatar))
        } else {
            Glide.with(this).load(mUserInfo.profile).into(findViewById<CircleImageView>(R.id.iv_avatar))
        }

        // Both colors are read once per repaint and shared by all rows below.
        val colorHint = ContextCompat.getColor(getContext(), R.color.AAAAAA)
        val colorValue = ContextCompat.getColor(getContext(), R.color.C333333)

        //昵称
        if (TextUtils.isEmpty(mUserInfo.nickname)) {
            findViewById<KVLayout>(R.id.kv_nickname).setValueText(getString(R.string.hint_input_nickname))
            findViewById<KVLayout>(R.id.kv_nickname).setValueTextColor(colorHint)
        } else {
            findViewById<KVLayout>(R.id.kv_nickname).setValueText(mUserInfo.nickname)
            findViewById<KVLayout>(R.id.kv_nickname).setValueTextColor(colorValue)
        }

        //年龄
        findViewById<KVLayout>(R.id.kv_age).setValueText(mUserInfo.age)

        //个人签名
        if (TextUtils.isEmpty(mUserInfo.introduction)) {
            findViewById<KVLayout>(R.id.kv_signature).setValueText(getString(R.string.hint_input_signature))
            findViewById<KVLayout>(R.id.kv_signature).setValueTextColor(colorHint)
        } else {
            findViewById<KVLayout>(R.id.kv_signature).setValueText(mUserInfo.introduction)
            findViewById<KVLayout>(R.id.kv_signature).setValueTextColor(colorValue)
        }

        //学历
        val educationTip = when (mUserInfo.education) {
            1 -> getString(R.string.ed_specialty)
            2 -> getString(R.string.ed_undergraduate)
            3 -> getString(R.string.ed_master)
            4 -> getString(R.string.ed_doctor)
            else -> getString(R.string.hint_choose_education)
        }
        findViewById<KVLayout>(R.id.kv_education).setValueText(educationTip)
        // The color test uses <= 0, while the text above falls back for any unknown code. A value
        // above 4 therefore shows the hint text in the value color.
        if (mUserInfo.education <= 0)
            findViewById<KVLayout>(R.id.kv_education).setValueTextColor(colorHint)
        else
            findViewById<KVLayout>(R.id.kv_education).setValueTextColor(colorValue)

        //ID
        findViewById<KVLayout>(R.id.kv_id_code).setValueText(mUserInfo.idCode)

        //情感状态
        val emotionTip = when (mUserInfo.emotion) {
            1 -> getString(R.string.emotion_single)
            2 -> getString(R.string.emotion_in_love)
            3 -> getString(R.string.emotion_married)
            else -> getString(R.string.hint_choose_emotion)
        }
        findViewById<KVLayout>(R.id.kv_emotion).setValueText(emotionTip)
        if (mUserInfo.emotion <= 0)
            findViewById<KVLayout>(R.id.kv_emotion).setValueTextColor(colorHint)
        else
            findViewById<KVLayout>(R.id.kv_emotion).setValueTextColor(colorValue)

        //爱好
        if (TextUtils.isEmpty(mUserInfo.hobby)) {
            findViewById<KVLayout>(R.id.kv_hobby).setValueText(getString(R.string.hint_input_hobby))
            findViewById<KVLayout>(R.id.kv_hobby).setValueTextColor(colorHint)
        } else {
            findViewById<KVLayout>(R.id.kv_hobby).setValueText(mUserInfo.hobby)
            findViewById<KVLayout>(R.id.kv_hobby).setValueTextColor(colorValue)
        }

        //职业
        if (TextUtils.isEmpty(mUserInfo.profession)) {
            findViewById<KVLayout>(R.id.kv_profession).setValueText(getString(R.string.hint_input_profession))
            findViewById<KVLayout>(R.id.kv_profession).setValueTextColor(colorHint)
        } else {
            findViewById<KVLayout>(R.id.kv_profession).setValueText(mUserInfo.profession)
            findViewById<KVLayout>(R.id.kv_profession).setValueTextColor(colorValue)
        }

        //个人标签
        if (TextUtils.isEmpty(mUserInfo.label)) {
            findViewById<KVLayout>(R.id.kv_label).setValueText(getString(R.string.hint_input_label))
            findViewById<KVLayout>(R.id.kv_label).setValueTextColor(colorHint)
        } else {
            findViewById<KVLayout>(R.id.kv_label).setValueText(mUserInfo.label)
            findViewById<KVLayout>(R.id.kv_label).setValueTextColor(colorValue)
        }

        //地址
        if (TextUtils.isEmpty(mUserInfo.address)) {
            findViewById<KVLayout>(R.id.kv_address).setValueText(getString(R.string.hint_choose_address))
            findViewById<KVLayout>(R.id.kv_address).setValueTextColor(colorHint)
        } else {
            // The stored address is a code, so it is turned into a readable name through CityUtil
            // before display.
            findViewById<KVLayout>(R.id.kv_address).setValueText(CityUtil.getNameByCode(mUserInfo.address))
            findViewById<KVLayout>(R.id.kv_address).setValueTextColor(colorValue)
        }
    }

    override fun onClick(v: View) {
        // The view is matched against each row looked up again by id. The first equal branch runs,
        // and a view not listed does nothing.
        when (v) {
            findViewById<CircleImageView>(R.id.iv_avatar) -> {
                choosePicture()
            }

            findViewById<KVLayout>(R.id.kv_nickname) -> {
                showModifyNicknameDialog()
            }

            findViewById<KVLayout>(R.id.kv_age) -> {
                chooseBirthday()
            }

            findViewById<KVLayout>(R.id.kv_signature) -> {
                showModifySignatureDialog()
            }

            findViewById<KVLayout>(R.id.kv_education) -> {
                chooseEducation()
            }

            findViewById<KVLayout>(R.id.kv_emotion) -> {
                chooseEmotion()
            }

            findViewById<KVLayout>(R.id.kv_hobby) -> {
                showModifyHobbyDialog()
            }

            findViewById<KVLayout>(R.id.kv_profession) -> {
                showModifyProfessionDialog()
            }
            findViewById<KVLayout>(R.id.kv_label) -> {
                showModifyLabelDialog()
            }

            findViewById<KVLayout>(R.id.kv_address) -> {
                chooseAddress()
            }
        }
    }

    /**
     * Both storage and camera permissions are declared through the annotation before the gallery
     * opens.
     */
    @Permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private fun choosePicture() {
        // The options allow one image only, compressed and cropped to a square with a draggable
        // crop box. The chosen file then goes to uploadPicture.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCompress(true)
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true)// 是否裁剪
            .withAspectRatio(1, 1)// 裁剪比例
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>) {
                    // With single selection the first entry is the chosen image. Its compressed
                    // path is used because isCompress(true) is set above.
                    val compressPath = result[0]!!.compressPath
                    uploadPicture(compressPath)
                }

                // Cancelling does nothing, so the avatar stays as it was.
                override fun onCancel() {
                }
            })
    }

    fun uploadPicture(compressPath: String) {
        val file = FileUtils.getFileByPath(compressPath)
        val mediaType = "image/*".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, file)
        val filePart = MultipartBody.Part.createFormData("file", file.name, body)
        val fileParts = listOf<MultipartBody.Part>(filePart)
        mineViewModel.upload(fileParts)
    }

    /**
     * Builds a three-column picker from CityUtil data and opens it at the user's current address.
     * Confirming sends the chosen area code as the new address.
     */
    private fun chooseAddress() {
        val provinceBeanList = CityUtil.getProvinceList()

        var defaultProvinceCode = ""
        var defaultCityCode = ""
        var defaultAreaCode = ""

        // These indexes start at 1, and a column keeps 1 when no code in it matches the defaults
        // found below.
        var selectProvinceOptions = 1
        var selectCityOptions = 1
        var selectAreaOptions = 1

        // With no stored address the picker opens on fixed default codes. Otherwise the area code
        // is taken as stored and its city and province codes are derived from it.
        if (TextUtils.isEmpty(mUserInfo.address)) {
            defaultProvinceCode = "110000"
            defaultCityCode = "110100"
            defaultAreaCode = "110101"

        } else {
            defaultAreaCode = mUserInfo.address
            // Integer division drops the low digits. For example, 340521 / 100 * 100 = 340500 for
            // the city, and 340521 / 10000 * 10000 = 340000 for the province. This needs the
            // address to be a numeric code, because toInt throws otherwise.
            defaultCityCode = (defaultAreaCode.toInt() / 100 * 100).toString()
            defaultProvinceCode = (defaultAreaCode.toInt() / 10000 * 10000).toString()
        }

        //重新打开时不重复添加数据
        options1NameItems.clear()
        options1CodeItems.clear()
        options2NameItems.clear()
        options2CodeItems.clear()
        options3NameItems.clear()
        options3CodeItems.clear()

        // Walks provinces in list order, so options1 index i is provinceBeanList[i]. It also
        // records where the default codes sit.
        provinceBeanList.forEachIndexed { index: Int, provinceBean: Province ->

            if (defaultProvinceCode == provinceBean.code) {
                selectProvinceOptions = index
            }

            options1NameItems.add(provinceBean.name)
            options1CodeItems.add(provinceBean.code)

            val provinceNameItems = arrayListOf<String>()

            val provinceCodeItems = arrayListOf<String>()

            val cityNameItems = arrayListOf<MutableList<String>>()

            val cityCodeItems = arrayListOf<MutableList<String>>()
            /*添加城市数据*/
            provinceBean.cityList.forEachIndexed { index2: Int, city: City ->

                if (defaultCityCode == city.code) {
                    selectCityOptions = index2
                }

                provinceNameItems.add(city.name)
                provinceCodeItems.add(city.code)

                val nameItems = arrayListOf<String>()
                val codeItems = arrayListOf<String>()
                /*添加地区数据 */
                if (city.areaList.isNotEmpty()) {
                    city.areaList.forEachIndexed { index3, area ->
                        if (defaultAreaCode == area.code) {
                            selectAreaOptions = index3
                        }
                        nameItems.add(area.name)
                        codeItems.add(area.code)
                    }
                }

                // The list is added even when empty, so index j here always matches city j of this
                // province.
                cityNameItems.add(nameItems)
                cityCodeItems.add(codeItems)

            }
            // These adds happen once per province, after its cities, keeping options2 and options3
            // indexed by province.
            options2NameItems.add(provinceNameItems)        //添加城市数据
            options2CodeItems.add(provinceCodeItems)        //添加城市数据


            options3NameItems.add(cityNameItems)            //添加地区数据
            options3CodeItems.add(cityCodeItems)            //添加地区数据
        }

        // The callback receives the chosen column indexes. The log prints them together with the
        // area name and code found at those indexes, or null when the city has no areas.
        val pv = OptionsPickerBuilder(getContext(),
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View ->
                LogUtils.e("$options1 ; $options2 ; $options3 ; ${options3NameItems[options1][options2].getOrNull(options3)} ; ${options3CodeItems[options1][options2].getOrNull(options3)}")
                // The picker gives back three indexes. The stored address is the area code at that
                // position, not its display name; a city with no areas stores its own code.
                mineViewModel.modifySelfInfo(
                    ModifyInfoRequest(
                        address = options3CodeItems[options1][options2].getOrElse(options3) { options2CodeItems[options1][options2] }
                    )
                )
            })
            .setSelectOptions(selectProvinceOptions, selectCityOptions, selectAreaOptions)
            .build<Any>()

        // Only the name lists go to the picker; the code lists stay here for the callback to read
        // by the same indexes.
        pv.setPicker(options1NameItems, options2NameItems, options3NameItems)
        pv.show()
    }

    private fun chooseEmotion() {
        // List order defines the stored codes: position 0 is sent as 1, up to 3, matching the when
        // in updateView.
        val emotionList = arrayListOf(
            getString(R.string.emotion_single),
            getString(R.string.emotion_in_love),
            getString(R.string.emotion_married)
        )

        val pv = OptionsPickerBuilder(getContext(),
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View ->
                mineViewModel.modifySelfInfo(
                    ModifyInfoRequest(
                        emotion = options1 + 1
                    )
                )
            })
            .build<Any>()

        pv.setPicker(emotionList)
        // A stored 2 preselects index 1. Zero or a negative value skips this, so the picker opens
        // on its first entry.
        if (mUserInfo.emotion > 0) {
            pv.setSelectOptions(mUserInfo.emotion - 1)
        }
        pv.show()
    }

    private fun chooseEducation() {
        val educationList = arrayListOf(
            getString(R.string.ed_specialty),
            getString(R.string.ed_undergraduate),
            getString(R.string.ed_master),
            getString(R.string.ed_doctor)
        )

        // Education follows the same pattern as emotion: index 0 to 3 is sent as 1 to 4.
        val pv = OptionsPickerBuilder(getContext(),
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View ->
                mineViewModel.modifySelfInfo(
                    ModifyInfoRequest(
                        education = options1 + 1
                    )
                )
            })
            .build<Any>()

        pv.setPicker(educationList)
        // Only a positive stored code preselects a row, at code minus one.
        if (mUserInfo.education > 0) {
            pv.setSelectOptions(mUserInfo.education - 1)
        }
        pv.show()
    }

    private fun chooseBirthday() {
        val startDate = Calendar.getInstance()
        // Kotlin's indexed set calls Calendar.set(year, month, date) with year 1950, zero-based
        // month 1 and day 1, which is the earliest selectable date.
        startDate[1950, 1] = 1

        // The range ends at the current moment, so future birthdays cannot be picked.
        val endDate = Calendar.getInstance()

        // The picked date is sent as a "yyyy-MM-dd" string, the same form that the preselect code
        // below parses back.
        val pvTime = TimePickerBuilder(getContext(), OnTimeSelectListener { date: Date, v: View? ->
            val birth = TimeUtils.date2String(date, "yyyy-MM-dd")
            mineViewModel.modifySelfInfo(
                ModifyInfoRequest(
                    birth = birth
                )
            )
        }).setRangDate(startDate, endDate).build()


        // The length check keeps the substring calls below inside range. Any other stored form
        // leaves the picker on its default date.
        if (!TextUtils.isEmpty(mUserInfo.birth) && mUserInfo.birth.length == 10) {
            //yyyy-MM-dd
            val birth = mUserInfo.birth
            // For "1990-07-15": year = 1990, month = 7, day = 15. The Calendar then gets month 6
            // because its months count from 0.
            val year = birth.substring(0, 4).toInt()
            val month = birth.substring(5, 7).toInt()
            val day = birth.substring(8, birth.length).toInt()

            val instance = Calendar.getInstance()
            //Calendar 的月份从 0 开始
            instance.set(year, month - 1, day)
            pvTime.setDate(instance)
        }


        pvTime.show()
    }

    /**
     * Inflates the dialog body without a parent, prefills the current nickname, and sends a change
     * only for non-blank input.
     */
    private fun showModifyNicknameDialog() {
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_modify_nickname, null)
        val etContent = inflate.findViewById<AppCompatEditText>(R.id.et_content)
        // With an empty nickname the field is left blank, so the layout's own hint, if any, is
        // shown.
        if (!TextUtils.isEmpty(mUserInfo.nickname)) {
            etContent.setText(mUserInfo.nickname)
        }
        UIDialog.Builder(getContext())
            .setCustomView(inflate)
            .setText(
                R.id.tv_ui_title,
                getString(R.string.hint_input_nickname)
            )
            .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View> {
                // Cancel only closes the dialog; nothing is sent.
                override fun onClick(dialog: BaseDialog?, view: View?) {
                    dialog!!.dismiss()
                }
            })
            .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog, view: View?) {
                    // Trimming first means whitespace-only input counts as empty.
                    val nickname = etContent.text.toString().trim()
                    // Empty input shows a toast and returns before dismiss, so the dialog stays
                    // open for another try.
                    if (TextUtils.isEmpty(nickname)) {
                        toast(R.string.hint_input_nickname)
                        return
                    }
                    mineViewModel.modifySelfInfo(
                        ModifyInfoRequest(
                            nickname = nickname
                        )
                    )
                    // The dialog closes right after the request is queued; the row updates later
                    // through the refetch chain.
                    dialog.dismiss()
                }
            })
            .show()
        // Runs after show() so the keyboard comes up for the field inside the open dialog.
        KeyboardUtils.showSoftInput(etContent)
    }

    /**
     * Follows the nickname dialog pattern for the introduction field, with no limit on the text
     * besides being non-blank.
     */
    private fun showModifySignatureDialog() {
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_modify_signature, null)
        val etContent = inflate.findViewById<AppCompatEditText>(R.id.et_content)
        if (!TextUtils.isEmpty(mUserInfo.introduction)) {
            etContent.setText(mUserInfo.introduction)
        }
        UIDialog.Builder(getContext())
            .setCustomView(inflate)
            .setText(
                R.id.tv_ui_title,
                getString(R.string.hint_input_signature)
            )
            .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View?) {
                    dialog!!.dismiss()
                }
            })
            .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog, view: View?) {
                    val introduction = etContent.text.toString().trim()
                    if (TextUtils.isEmpty(introduction)) {
                        toast(R.string.hint_input_signature)
                        return
                    }
                    mineViewModel.modifySelfInfo(
                        ModifyInfoRequest(
                            introduction = introduction
                        )
                    )
                    dialog.dismiss()
                }
            })
            .show()
        KeyboardUtils.showSoftInput(etContent)
    }

    /**
     * Follows the nickname dialog pattern and adds tag rules: at most 4 comma-separated parts,
     * each at most 4 characters.
     */
    private fun showModifyHobbyDialog() {
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_modify_hobby, null)
        val etContent = inflate.findViewById<AppCompatEditText>(R.id.et_content)
        if (!TextUtils.isEmpty(mUserInfo.hobby)) {
            etContent.setText(mUserInfo.hobby)
        }
        UIDialog.Builder(getContext())
            .setCustomView(inflate)
            .setText(
                R.id.tv_ui_title,
                getString(R.string.hint_input_hobby)
            )
            .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View?) {
                    dialog!!.dismiss()
                }
            })
            .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog, view: View?) {
                    val hobby = etContent.text.toString().trim()
                    if (TextUtils.isEmpty(hobby)) {
                        toast(R.string.hint_input_hobby)
                        return
                    }

                    //限制 , 最多4个标签，单个标签限制四个字
                    val replace = hobby.replace("，", ",")
                    // Full-width commas are turned into ASCII ones before splitting, so both
                    // separators count. Empty parts such as in "a,,b" have length 0 and pass the
                    // checks.
                    val split = replace.split(',')
                    // For example, "ab,cd,ef,gh,ij" splits into 5 parts and is rejected with the
                    // dialog left open.
                    if (split.size > 4) {
                        toast(R.string.dk_toast_illegal_requirement)
                        return
                    }
                    for (value in split) {
                        // A single part such as "abcde" is 5 characters long and is rejected.
                        if (value.length > 4) {
                            toast(R.string.dk_toast_illegal_requirement)
                            return
                        }
                    }

                    // The normalized string with ASCII commas is sent, not the raw input.
                    mineViewModel.modifySelfInfo(
                        ModifyInfoRequest(
                            hobby = replace
                        )
                    )
                    dialog.dismiss()
                }
            })
            .show()
        KeyboardUtils.showSoftInput(etContent)
    }

    /**
     * Same flow and the same 4-part, 4-character rule as the hobby dialog, applied to profession.
     */
    private fun showModifyProfessionDialog() {
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_modify_profession, null)
        val etContent = inflate.findViewById<AppCompatEditText>(R.id.et_content)
        if (!TextUtils.isEmpty(mUserInfo.profession)) {
            etContent.setText(mUserInfo.profession)
        }
        UIDialog.Builder(getContext())
            .setCustomView(inflate)
            .setText(
                R.id.tv_ui_title,
                getString(R.string.hint_input_profession)
            )
            .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View?) {
                    dialog!!.dismiss()
                }
            })
            .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog, view: View?) {
                    val profession = etContent.text.toString().trim()
                    if (TextUtils.isEmpty(profession)) {
                        toast(R.string.hint_input_profession)
                        return
                    }

                    //限制 , 最多4个标签，单个标签限制四个字
                    val replace = profession.replace("，", ",")
                    // A part with leading or trailing spaces after a comma counts those spaces in
                    // its length, since only the whole string was trimmed.
                    val split = replace.split(',')
                    if (split.size > 4) {
                        toast(R.string.dk_toast_illegal_requirement)
                        return
                    }
                    for (value in split) {
                        if (value.length > 4) {
                            toast(R.string.dk_toast_illegal_requirement)
                            return
                        }
                    }
                    mineViewModel.modifySelfInfo(
                        ModifyInfoRequest(
                            profession = replace
                        )
                    )
                    dialog.dismiss()
                }
            })
            .show()
        KeyboardUtils.showSoftInput(etContent)
    }

    /**
     * Same flow and the same 4-part, 4-character rule as the hobby dialog, applied to label.
     */
    private fun showModifyLabelDialog() {
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_modify_label, null)
        val etContent = inflate.findViewById<AppCompatEditText>(R.id.et_content)
        if (!TextUtils.isEmpty(mUserInfo.label)) {
            etContent.setText(mUserInfo.label)
        }

        UIDialog.Builder(getContext())
            .setCustomView(inflate)
            .setText(
                R.id.tv_ui_title,
                getString(R.string.hint_input_label)
            )
            .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View?) {
                    dialog!!.dismiss()
                }
            })
            .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog, view: View?) {
                    val label = etContent.text.toString().trim()
                    if (TextUtils.isEmpty(label)) {
                        toast(R.string.hint_input_label)
                        return
                    }

                    //限制 , 最多4个标签，单个标签限制四个字
                    val replace = label.replace("，", ",")
                    // The split count rule rejects input with more than three commas once
                    // full-width commas are converted.
                    val split = replace.split(',')
                    if (split.size > 4) {
                        toast(R.string.dk_toast_illegal_requirement)
                        return
                    }
                    for (value in split) {
                        if (value.length > 4) {
                            toast(R.string.dk_toast_illegal_requirement)
                            return
                        }
                    }

                    mineViewModel.modifySelfInfo(
                        ModifyInfoRequest(
                            label = replace
                        )
                    )
                    dialog.dismiss()
                }
            })
            .show()
        KeyboardUtils.showSoftInput(etContent)
    }
}
