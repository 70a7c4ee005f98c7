/*
 * Lets the user type a reason for reporting a member, attach at most one image, and submit the
 * report. Tapping submit calls uploadImage. If an image is selected, its compressed file is posted
 * as multipart data. The uploadResponse observer then stores the returned strings in imageList and
 * calls submitReport. With no image, submitReport runs at once. submitReport checks that the
 * reason is not blank and sends a ReportRequest. The reportResponse observer hides the dialog,
 * shows a toast and finishes the screen after 500 ms. Selected media survive recreation through
 * the "selectorList" bundle key.
 */
package com.telvinix.yibankeji.ui.common

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.ReportRequest
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.aop.Permissions
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.adapter.FullyGridLayoutManager
import com.telvinix.yibankeji.ui.common.adapter.GridImageAdapter
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import kotlinx.android.synthetic.main.activity_report.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

class ReportActivity : DinkBaseActivity(), StatusAction {

    /**
     * Read from the "memberId" value in onCreate and sent with every ReportRequest; it is -1 until
     * then.
     */
    var memberId: Long = -1L

    private val commonViewModel by viewModel<CommonViewModel>()

    lateinit var girdImageAdapter: GridImageAdapter

    /**
     * Stays null until an upload result arrives, so a report sent without an image carries null
     * here.
     */
    private var imageList: List<String>? = null

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        memberId = getLong("memberId")
        setOnClickListener(tv_submit)
        val manager = FullyGridLayoutManager(
            context,
            3,
            GridLayoutManager.VERTICAL, false
        )
        recycler_view.layoutManager = manager
        recycler_view.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                ScreenUtils.dip2px(context, 8f),
                false
            )
        )
        girdImageAdapter = GridImageAdapter(context, object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                chooseImage()
            }
        })
        // Restores the media written in onSaveInstanceState, so a picked image survives activity
        // recreation.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList<LocalMedia>("selectorList") != null) {
            girdImageAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"))
        }
        // One slot, matching maxSelectNum(1) and SINGLE mode in chooseImage.
        girdImageAdapter.setSelectMax(1)
        recycler_view.adapter = girdImageAdapter
        girdImageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, pos: Int) {
                val selectList: List<LocalMedia> = girdImageAdapter.data
                // Preview opens only when something is selected; pos is the tapped index into the
                // same list.
                if (selectList.isNotEmpty()) {
                    PictureSelector.create(getActivity())
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(pos, selectList)
                }
            }
        })
    }

    override fun initData() {
        // Chains upload and report: submitReport runs only after the view model publishes the
        // upload result.
        commonViewModel.uploadResponse.observe(this, Observer<List<String>> {
            imageList = it
            submitReport()
        })
        // Ends the flow by hiding the dialog opened in uploadImage and closing the screen half a
        // second later.
        commonViewModel.reportResponse.observe(this, Observer<String> {
            hideDialog()
            toast(R.string.dk_toast_report_success)
            postDelayed({
                finish()
            }, 500)
        })
    }

    @Permissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * Passing the adapter's current list as selectionData shows it preselected in the picker.
     * MyResultCallback then replaces the adapter's list with the new choice.
     */
    private fun chooseImage() {
        PictureSelector.create(getActivity())
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCompress(true)
            .selectionMode(PictureConfig.SINGLE)
            .maxSelectNum(1)
            .selectionData(girdImageAdapter.data)
            .forResult(MyResultCallback(girdImageAdapter))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves only a non-empty list, so the restore check in onCreate finds no key when nothing
        // was picked.
        if (girdImageAdapter.data != null) {
            if (girdImageAdapter.data.size > 0) {
                outState.putParcelableArrayList(
                    "selectorList",
                    girdImageAdapter.data as java.util.ArrayList<out Parcelable?>
                )
            }
        }
    }

    /**
     * 将选择结果设置到适配器（弱引用持有适配器）
     */
    class MyResultCallback(adapter: GridImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        /**
         * get() may return null once the adapter is collected, and a result arriving then is
         * dropped.
         */
        private val mAdapterWeakReference: WeakReference<GridImageAdapter> = WeakReference(adapter)
        override fun onResult(result: List<LocalMedia>?) {
            if (mAdapterWeakReference.get() != null) {
                // Replaces the whole list rather than appending, then redraws the grid.
                mAdapterWeakReference.get()!!.setList(result)
                mAdapterWeakReference.get()!!.notifyDataSetChanged()
            }
        }

        override fun onCancel() {}

    }

    override fun onClick(v: View?) {
        when (v) {
            tv_submit -> {
                uploadImage()
            }
        }
    }

    private fun uploadImage() {
        // The dialog is hidden either by submitReport on an empty reason or by the reportResponse
        // observer.
        showDialog()
        if (girdImageAdapter.data != null) {
            if (girdImageAdapter.data.size > 0) {
                val fileList = ArrayList<MultipartBody.Part>()
                for (localMedia in girdImageAdapter.data) {
                    // Uses compressPath, which comes from isCompress(true) in chooseImage; every
                    // part goes under the form name "file".
                    val file = FileUtils.getFileByPath(localMedia.compressPath)
                    val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
                    val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                    fileList.add(part)
                }
                commonViewModel.upload(fileList)
                // Returns so the report is sent only from the upload observer, after imageList is
                // set.
                return
            }
        }
        submitReport()
    }

    private fun submitReport() {
        val reason = et_content.text.toString().trim()
        // The text is trimmed, so a reason such as "   " becomes "" and is rejected. With an
        // image, this check runs only after the upload has finished.
        if (reason.isEmpty()) {
            toast(R.string.dk_hint_input_report_reason)
            hideDialog()
            return
        }
        commonViewModel.report(ReportRequest(reason, imageList, memberId))
    }

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

}
