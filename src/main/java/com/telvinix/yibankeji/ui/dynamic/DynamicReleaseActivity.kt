/*
 * Screen for composing a post with text, up to nine images and a visibility setting. Tapping
 * release calls uploadImage, which either sends the compressed images through the view model or
 * goes straight to releaseDynamic. The upload observer stores the returned strings in imageList
 * and then calls releaseDynamic, so the post request goes out only after the upload result
 * arrives. The release observer hides the dialog, posts a message event and closes the screen. The
 * selected media live in the grid adapter, which is saved and restored across instance-state
 * changes.
 */
package com.telvinix.yibankeji.ui.dynamic

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.aop.Permissions
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.adapter.FullyGridLayoutManager
import com.telvinix.yibankeji.ui.common.adapter.GridImageAdapter
import com.telvinix.yibankeji.ui.popup.DynamicAuthPopupWindow
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.GlideEngine
import com.jx.dingjianpos.base.event.Message
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_dynamic_release.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.viewModel

class DynamicReleaseActivity : DinkBaseActivity(), StatusAction {

    lateinit var girdImageAdapter: GridImageAdapter
    private val dynamicViewModel: DynamicViewModel by viewModel()
    /**
     * Strings returned by the upload; stays null when no images were picked and is passed to
     * ReleaseRequest as it is.
     */
    private var imageList: List<String>? = null
    private var isVisibility = true
    /**
     * Starts at 1 and changes only through the popup in showAuthPopup; updateAuthTextView maps 1
     * to 3 to a label and icon, and any other value leaves the label unchanged.
     */
    private var authOpen = 1 // 1-公开 2-仅自己可见 3-禁止评论

    override fun getHintLayout(): HintLayout = findViewById(R.id.hint_layout)

    override fun getLayoutId(): Int = R.layout.activity_dynamic_release

    override fun initView() {
    }

    override fun initData() {
        // Second step of the release chain: each upload result triggers the actual post with the
        // returned image strings.
        dynamicViewModel.uploadResponse.observe(this, object : Observer<List<String>> {
            override fun onChanged(result: List<String>?) {
                imageList = result
                releaseDynamic()
            }
        })
        // Last step of the chain: the dialog opened in uploadImage is closed here on success.
        dynamicViewModel.releaseResponse.observe(this, object : Observer<String?> {
            override fun onChanged(result: String?) {
                hideDialog()
                dynamicViewModel.defUI.msgEvent.postValue(Message(0, "releaseDynamic"))
                toast(R.string.发布成功)
                // ActivityUtils.finishActivity with a class finishes open instances of this
                // activity class, run 500 ms after the toast is shown.
                postDelayed(Runnable { ActivityUtils.finishActivity(DynamicReleaseActivity::class.java) }, 500)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClickListener(tv_release, tv_visibility)
        // Three-column grid; the spacing decoration below uses the same column count with 8 dp
        // gaps.
        val mLayoutManager = FullyGridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        recycler_view.layoutManager = mLayoutManager
        recycler_view.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(context, 8f), false))
        girdImageAdapter = GridImageAdapter(context, object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                chooseImage()
            }
        })
        // Restores the selection saved in onSaveInstanceState under the same key, before the
        // adapter is attached to the list.
        savedInstanceState?.let {
            if (savedInstanceState.getParcelableArrayList<LocalMedia?>("selectorList") != null) {
                girdImageAdapter.setList(savedInstanceState.getParcelableArrayList<LocalMedia?>("selectorList"))
            }
        }
        // Matches maxSelectNum(9) in chooseImage, so the grid and the picker agree on the limit.
        girdImageAdapter.setSelectMax(9)
        recycler_view.adapter = girdImageAdapter
        girdImageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val selectList: MutableList<LocalMedia?> = girdImageAdapter.data
                // Opens a full-screen preview of the current selection, starting at the tapped
                // position.
                if (selectList.isNotEmpty()) {
                    PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style) // xml设置主题
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(true) // 预览图片长按是否可以下载
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, selectList)
                }
            }
        })
        // Updates the counter as "length/140" on every edit and rejects input past 140 characters.
        et_content.addTextChangedListener(object : TextWatcher {
            var temp: CharSequence? = ""
            var maxNum: Int = 140
            var selectionStart = 0
            var selectionEnd = 0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                temp = s
            }

            // Past the limit, the character just before the cursor is deleted. For example, with
            // 141 characters and the cursor at 141, delete(140, 141) leaves 140. setText then runs
            // this watcher again, which refreshes the counter.
            override fun afterTextChanged(s: Editable?) {
                val number: Int? = s?.length
                tv_words_number.text = "$number/$maxNum"
                selectionStart = et_content.selectionStart
                selectionEnd = et_content.selectionEnd
                if (temp!!.length > maxNum) {
                    toast("不能超过" + maxNum + " 个字")
                    s?.delete(selectionStart - 1, selectionEnd)
                    val tempSelection: Int = selectionEnd
                    et_content.setText(s)
                    et_content.setSelection(tempSelection)
                }
            }
        })
    }

    /**
     * The picker gets the current adapter data as its preselection, and MyResultCallback replaces
     * the list with the result, so the adapter always holds the whole chosen set rather than
     * additions.
     */
    @Permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private fun chooseImage() {
        // 进入相册
        val selectionModel = PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .selectionMode(PictureConfig.MULTIPLE) // 设置单选或多选

                .maxSelectNum(9)
                .selectionData(girdImageAdapter.data)
        selectionModel.forResult(MyResultCallback(girdImageAdapter))
    }

    /**
     * Only a non-empty selection is stored. onCreate reads it back under "selectorList".
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (girdImageAdapter.data != null) {
            if (girdImageAdapter.data.size > 0) {
                outState.putParcelableArrayList("selectorList", girdImageAdapter.data as ArrayList<LocalMedia>)
            }
        }
    }

    /**
     * A nested class that holds the adapter only through a WeakReference, so the picker callback
     * does not keep it reachable. If the adapter has been collected, the result is dropped.
     */
    class MyResultCallback(adapter: GridImageAdapter) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<GridImageAdapter>
        override fun onResult(result: MutableList<LocalMedia>) {
            mAdapterWeakReference.get()?.let {
                it.setList(result)
                it.notifyDataSetChanged()
            }
        }

        /**
         * Cancelling the picker leaves the current selection as it was.
         */
        override fun onCancel() {}

        init {
            mAdapterWeakReference = WeakReference<GridImageAdapter>(adapter)
        }
    }

    override fun onClick(view: View?) {
        if (view == tv_release) {
            uploadImage()
        } else if (view == tv_visibility) {
            showAuthPopup()
        }
    }

    /**
     * The popup opens with the current authOpen value checked. Choosing an option stores it and
     * refreshes the label, and the new value is sent with the next release.
     */
    private fun showAuthPopup() {
        val builder = DynamicAuthPopupWindow.Builder(context)
                .setOnCheckedChangeListener(object : DynamicAuthPopupWindow.OnCheckedChangeListener {
                    override fun onChecked(value: Int) {
                        authOpen = value
                        updateAuthTextView()
                    }
                })?.initValue(authOpen)
                ?.setAnimStyle(0)
                ?.setGravity(Gravity.RIGHT)
                ?.setYOffset(-100)
        builder?.showAsDropDown(tv_visibility)
    }

    private fun updateAuthTextView() {
        when (authOpen) {
            1 -> {
                tv_visibility.text = getString(R.string.公开)
                tv_visibility.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_release_auth_1), null, null, null)
            }
            2 -> {
                tv_visibility.text = getString(R.string.仅自己可见)
                tv_visibility.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_release_auth_2), null, null, null)
            }
            3 -> {
                tv_visibility.text = getString(R.string.禁止评论)
                tv_visibility.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_release_auth_3), null, null, null)
            }
        }
    }

    /**
     * The progress dialog opens first. It is closed either by the release observer or by
     * releaseDynamic when the text is empty.
     */
    private fun uploadImage() {
        showDialog()
        if (girdImageAdapter.data != null && girdImageAdapter.data.size > 0) {
            val list = ArrayList<MultipartBody.Part>()
            // Each image becomes a multipart part named "file", built from the item's
            // compressPath; compression is turned on in chooseImage.
            for (item: LocalMedia in girdImageAdapter.data) {
                val file = FileUtils.getFileByPath(item.compressPath)
                val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
                list.add(MultipartBody.Part.createFormData("file", file.name, requestFile))
            }
            // Sending the parts finishes in the uploadResponse observer, which calls
            // releaseDynamic.
            dynamicViewModel.upload(list)
        } else {
            releaseDynamic()
        }
    }

    /**
     * Called directly when there are no images, or after the upload result arrives. In the second
     * case the text is checked only after the images have been uploaded.
     */
    private fun releaseDynamic() {
        val content = et_content.text.toString().trim()
        if (content.isEmpty()) {
            toast(R.string.请输入说说内容)
            hideDialog()
            return
        }
        // Sends the visibility value, the trimmed text and the uploaded image strings, or null
        // when no images were picked.
        dynamicViewModel.releaseDynamic(ReleaseRequest(authOpen, content, imageList))
    }
}
