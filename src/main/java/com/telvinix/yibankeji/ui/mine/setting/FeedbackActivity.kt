/*
 * Collects feedback text, a contact and up to nine images, and sends them in two steps: images are
 * uploaded first, then the feedback is submitted with whatever the upload returned. A tap on
 * submit runs uploadImage, which shows the dialog and either calls mineViewModel.upload or goes
 * straight to submitFeedback. The upload observer stores the result in imageList and calls
 * submitFeedback, which checks both fields before calling mineViewModel.feedback. The feedback
 * observer closes the screen. The chosen images live only in the adapter's data, which is saved
 * and restored under the "selectorList" key.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.FeedbackRequest
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.aop.Permissions
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.adapter.FullyGridLayoutManager
import com.telvinix.yibankeji.ui.common.adapter.GridImageAdapter
import com.telvinix.yibankeji.ui.mine.MineViewModel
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

import java.lang.ref.WeakReference

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedbackActivity : DinkBaseActivity(), StatusAction {

    private val mineViewModel: MineViewModel by viewModel()

    /**
     * Written by the upload observer and read by submitFeedback, so its value at submit time
     * depends on whether an upload answered first.
     */
    private var imageList: List<String>? = null

    lateinit var girdImageAdapter: GridImageAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        // Observed once here, not on every submit, so one submit sends one feedback.
        // Feedback is submitted only after the upload answers, so imageList holds the
        // returned values; with no images it stays null.
        mineViewModel.uploadResponse.observe(this, Observer{ response ->
            imageList = response
            submitFeedback()
        })
        // Runs once the server accepts the feedback; it hides the dialog that uploadImage opened.
        mineViewModel.feedbackResponse.observe(this, Observer{ response ->
            hideDialog()
            toast(R.string.dk_feedback_success)
            // The screen closes 500 ms after the success toast is shown, not at once.
            postDelayed({
                finish()
            }, 500)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the submit view gets this listener, and onClick checks for that same view.
        setOnClickListener(findViewById<AppCompatTextView>(R.id.tv_submit))
        //设置RecyclerView
        val manager = FullyGridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        //设置间隔
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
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
        //加载上次保存的图片
        if (null != savedInstanceState && null != savedInstanceState.getParcelableArrayList<LocalMedia>("selectorList")) {
            girdImageAdapter.setList(savedInstanceState.getParcelableArrayList<LocalMedia>("selectorList"))
        }
        //设置最大选择图片数量
        girdImageAdapter.selectMax = 9
        findViewById<RecyclerView>(R.id.recycler_view).adapter = girdImageAdapter
        girdImageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                //预览图片
                val selectList = girdImageAdapter.data
                // Preview opens at the tapped position within the adapter's current list, and only
                // when that list has at least one image.
                if (selectList.isNotEmpty()) {
                    PictureSelector.create(activity)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
                        .isNotPreviewDownload(true) // 预览图片长按是否可以下载
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selectList)
                }
            }
        })
    }

    /**
     * 照片选择
     */
    @Permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private fun chooseImage() {
        // The picker starts from the adapter's current list and hands back the full new selection.
        // Compression is on, which fills the compressPath that uploadImage reads.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .isCompress(true)
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(9)
            .selectionData(girdImageAdapter.data)
            .forResult(MyResultCallback(girdImageAdapter))
    }

    /**
     * 回调监听
     */
    class MyResultCallback(adapter: GridImageAdapter) : OnResultCallbackListener<LocalMedia> {
        /**
         * Held weakly, so a pending picker result does not keep the adapter alive; if it has been
         * collected, the result is dropped.
         */
        private val mAdapterWeakReference: WeakReference<GridImageAdapter>

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }

        /**
         * Replaces the whole adapter list with the picker's result and redraws the grid.
         */
        override fun onResult(result: List<LocalMedia>) {
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get()!!.setList(result)
                mAdapterWeakReference.get()!!.notifyDataSetChanged()
            }
        }

        /**
         * A cancelled pick leaves the current selection unchanged.
         */
        override fun onCancel() {}
    }

    /**
     * 保存已选图片
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves only a non-empty list, under the same key that onCreate reads.
        if (girdImageAdapter.data != null) {
            if (girdImageAdapter.data.size > 0) {
                outState.putParcelableArrayList("selectorList", girdImageAdapter.data as ArrayList<LocalMedia>)
            }
        }
    }

    /**
     * Submit is the only view this activity handles clicks for.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<AppCompatTextView>(R.id.tv_submit)) {
            uploadImage()
        }
    }

    /**
     * 图片上传
     */
    private fun uploadImage() {
        // The dialog is shown before branching; it is hidden either by a failed check in
        // submitFeedback or by the feedback observer.
        showDialog()
        if (null != girdImageAdapter.data) {
            if (girdImageAdapter.data.size > 0) {
                val requestBodyList = mutableListOf<MultipartBody.Part>()
                girdImageAdapter.data.forEach {
                // Each image becomes one multipart part named "file" with its own file name. Three
                // images give three parts and a single upload call.
                val file = FileUtils.getFileByPath(it.compressPath)
                val mediaType = "image/*".toMediaTypeOrNull()
                val requestBody = RequestBody.create(mediaType, file)
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                requestBodyList.add(part)
            }
                mineViewModel.upload(requestBodyList)
            }else {
                // With an empty list the upload is skipped and the feedback goes out at once.
                submitFeedback()
            }
        } else {
            submitFeedback()
        }
    }

    /**
     * 意见反馈提交
     */
    private fun submitFeedback() {
        // Content is checked before contact, and both are trimmed, so text made only of spaces
        // counts as empty. The first empty field shows its toast, hides the dialog and stops the
        // submit.
        val content = findViewById<AppCompatEditText>(R.id.et_content).text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            toast(R.string.dk_toast_input_feedback)
            hideDialog()
            return
        }
        val contact = findViewById<AppCompatEditText>(R.id.et_contact).text.toString().trim()
        if (TextUtils.isEmpty(contact)) {
            toast(R.string.dk_hint_input_feedback_contact)
            hideDialog()
            return
        }
        // Arguments are passed as contact, content, then the image list, which may be null.
        mineViewModel.feedback(FeedbackRequest(contact, content, imageList))
    }
    
    /**
     * Supplies the hint view that StatusAction uses to show its status states.
     */
    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun initData() {
    }

}
