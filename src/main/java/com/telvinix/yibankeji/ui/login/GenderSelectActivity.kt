/*
 * Runs the second part of sign-up as two steps on one screen: the user first picks a gender, then
 * a birthday, and the same next button moves between the steps and finally submits. Phone, check
 * code, password and invitation code are read in initData. They are combined with the chosen
 * gender and birthday into a RegisterRequest that is sent through LoginViewModel. When the view
 * model publishes a non-null registration result, the token is saved, a login message is posted,
 * and every activity of the login and sign-up chain is closed.
 */
package com.telvinix.yibankeji.ui.login

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.RegisterRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.InvitationCodeActivity
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Date

class GenderSelectActivity:DinkBaseActivity() {
    private val loginViewModel: LoginViewModel by viewModel()
    // 1 = male, 2 = female, 0 = not chosen yet
    var selectedGender = 0
    /**
     * True while the gender step is shown. The next button uses it to choose between checking the
     * gender and checking the birthday, and it is set to false only once a gender has been picked.
     */
    var isGenderView = true
    /**
     * Stays empty until the date picker returns a date. An empty value blocks registration.
     */
    var selectedBirthday = ""
    /**
     * The three lateinit fields are assigned only in initData, and register reads them. Reading
     * one before initData has run throws UninitializedPropertyAccessException.
     */
    private lateinit var phone:String
    private lateinit var checkCode:String
    private lateinit var password:String
    private var invitationCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_gender_select
    }

    override fun initView() {
        findViewById<LinearLayoutCompat>(R.id.ll_gender).visibility = View.VISIBLE
        findViewById<LinearLayoutCompat>(R.id.ll_birthday).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_next).setImageDrawable(getDrawable(R.drawable.img_register_next))
        setOnClickListener(
            findViewById<AppCompatImageView>(R.id.iv_female),
            findViewById<AppCompatImageView>(R.id.iv_male),
            findViewById<AppCompatTextView>(R.id.tv_birthday),
            findViewById<ImageView>(R.id.iv_next)
        )
        // Ignores null results. A non-null result stores its token under "token" and posts
        // Message(0, "login") on the shared UI event. It then finishes each activity of the flow,
        // including this one, so none of the sign-up screens stays on the back stack.
        loginViewModel.registerResponse.observe(this@GenderSelectActivity, Observer {
            if (it == null) return@Observer
            SPUtils.put("token",it.token)
            loginViewModel.defUI.msgEvent.postValue(Message(0,"login"))
            ActivityUtils.finishActivity(LoginActivity::class.java)
            ActivityUtils.finishActivity(RegisterActivity::class.java)
            ActivityUtils.finishActivity(InvitationCodeActivity::class.java)
            ActivityUtils.finishActivity(GenderSelectActivity::class.java)
        })
    }

    override fun initData() {
        phone = getString("phone")
        checkCode = getString("checkCode")
        password = getString("password")
        invitationCode = getString("invitationCode")
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<AppCompatImageView>(R.id.iv_female) -> {
                selectedGender = 2
                findViewById<AppCompatImageView>(R.id.iv_female).setImageDrawable(
                    getDrawable(R.drawable.img_female_select))
                findViewById<AppCompatImageView>(R.id.iv_male).setImageDrawable(
                    getDrawable(R.drawable.img_male_unselect))
            }
            findViewById<AppCompatImageView>(R.id.iv_male) -> {
                selectedGender = 1
                findViewById<AppCompatImageView>(R.id.iv_male).setImageDrawable(
                    getDrawable(R.drawable.img_male_select))
                findViewById<AppCompatImageView>(R.id.iv_female).setImageDrawable(
                    getDrawable(R.drawable.img_female_unselect))
            }
            findViewById<AppCompatTextView>(R.id.tv_birthday) -> {
                chooseBirthday()
            }
            findViewById<ImageView>(R.id.iv_next) -> {
                // Step one only switches the layout and the button image. Step two calls register,
                // and only when a birthday exists.
                if (isGenderView){
                    if (selectedGender==0){
                        toast(R.string.请选择性别)
                    }else{
                        findViewById<LinearLayoutCompat>(R.id.ll_birthday).visibility = View.VISIBLE
                        findViewById<LinearLayoutCompat>(R.id.ll_gender).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_next).setImageDrawable(getDrawable(R.drawable.img_register_ok))
                        isGenderView = false
                    }
                }else{
                    if (TextUtils.isEmpty(selectedBirthday)){
                        toast(R.string.请选择你的出生日期)
                    }else{
                        register()
                    }
                }
            }
        }
    }

    private fun chooseBirthday() {
        val startDate = Calendar.getInstance()
        // Calendar.set(year, month, date) counts months from zero, so the earliest selectable day
        // is 1 February 1950. The end date is the current time, which rules out future birthdays.
        startDate[1950, 1] = 1
        val endDate = Calendar.getInstance()
        val pvTime = TimePickerBuilder(this@GenderSelectActivity, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // The fixed "yyyy-MM-dd" pattern always yields 10 characters, and the preselect
                // block below relies on that length and those positions.
                selectedBirthday = TimeUtils.date2String(date,"yyyy-MM-dd")
                findViewById<AppCompatTextView>(R.id.tv_birthday).text = selectedBirthday
            }
        }).setRangDate(startDate, endDate).build()
        pvTime.show()
        // Preselect the previously chosen "yyyy-MM-dd" birthday
        if (!TextUtils.isEmpty(selectedBirthday) && selectedBirthday.length == 10) {
            val y: Int = selectedBirthday.substring(0, 4).toInt()
            val m: Int = selectedBirthday.substring(5, 7).toInt()
            val d: Int = selectedBirthday.substring(8, selectedBirthday.length).toInt()
            val c = Calendar.getInstance()
            // Calendar months are zero-based
            c[y, m - 1] = d
            pvTime.setDate(c)
        }
        pvTime.show()
    }

    private fun register() {
        // The gender is sent as 1 or 2, since step one cannot be passed while it is 0. The
        // invitation code may be null.
        val request = RegisterRequest(
            phone = phone,
            checkCode = checkCode,
            password = password,
            inviteCode = invitationCode,
            gender = selectedGender,
            birthday = selectedBirthday
        )
        loginViewModel.register(request)
    }

}
