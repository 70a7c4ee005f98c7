/*
 * Shows the app's version name, opens the agreement and privacy pages in BrowserActivity, shows an
 * introduction dialog, and checks for updates. The check's answer arrives through
 * commonViewModel's LiveData, is stored in versionUpdateBean, and drives showUpdateDialog. Later
 * taps on the check row reuse that stored answer instead of asking again.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.VersionUpdateBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.BrowserActivity
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.dialog.AppIntroductionDialog
import com.telvinix.yibankeji.ui.dialog.VersionUpdateDialog
import com.telvinix.yibankeji.ui.widget.ActionItemLayout

import kotlinx.android.synthetic.main.activity_about_us.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class AboutUsActivity : DinkBaseActivity() {

    /** 检测版本 ViewModel */
    private val commonViewModel: CommonViewModel by viewModel()

    /**
     * Stays null until the first check answers; once set, it lasts for this activity's life and
     * turns the check tap into just showing the result.
     */
    private var versionUpdateBean: VersionUpdateBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        setOnClickListener(
            layout_user_agreement,
            layout_privacy_policy,
            layout_app_introduction,
            layout_check_version
        )
        // The observer is tied to this activity's lifecycle. It caches the response and shows the
        // dialog once the response is delivered.
        // Observed once here, not on every check, so one answer shows one dialog.
        commonViewModel.checkVersionResponse.observe(
            this,
            Observer {
                versionUpdateBean = it
                // 弹窗
                showUpdateDialog()
            })
    }

    override fun initData() {

        // Gives "v" plus the version name, so 1.2.0 becomes v1.2.0, and the same text is shown in
        // the header and on the check-version row.
        val versionName = String.format("v%s", AppUtils.getAppVersionName())
        findViewById<AppCompatTextView>(R.id.tv_version_name).text = versionName
        findViewById<ActionItemLayout>(R.id.layout_check_version).setRightTitle(versionName)

    }

    override fun onClick(v: View?) {
        when (v) {
            layout_user_agreement -> {
                val bundle = Bundle()
                // Each page's address is passed to BrowserActivity under the "url" key of the
                // bundle.
                bundle.putString("url", "http://app.example/agreement.html")
                ActivityUtils.startActivity(bundle, BrowserActivity::class.java)
            }
            layout_privacy_policy -> {
                val bundle = Bundle()
                bundle.putString("url", "http://app.example/privacy.html")
                ActivityUtils.startActivity(bundle, BrowserActivity::class.java)
            }
            layout_app_introduction -> {
                AppIntroductionDialog.Builder(context)
                    .show()
            }
            layout_check_version -> {
                // The first tap only sends a request, and the observer then shows the result;
                // every later tap shows the stored result with no new request.
                if (versionUpdateBean == null) {
                    checkVersion()
                } else {
                    showUpdateDialog()
                }
            }
        }
    }

    /**
     * 检测版本
     */
    private fun checkVersion() {

        // Sends the installed version code, and the answer comes back only through the observer
        // set in initView.
        commonViewModel.checkVersion(AppUtils.getAppVersionCode())


    }

    /**
     * 弹窗
     */
    private fun showUpdateDialog() {
        // -1=最新版本无需升级
        if (versionUpdateBean?.updateType == -1) {
            toast(R.string.dk_current_is_latest_version)
        } else {
            // Any updateType other than -1 builds VersionUpdateDialog from the stored bean; with a
            // null bean the let block is skipped and nothing appears.
            versionUpdateBean?.let {
                VersionUpdateDialog.Builder(context)
                    .initVersionInfo(it)
                    .show()
            }
        }
    }
}
