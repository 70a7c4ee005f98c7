/*
 * Lists the user's pending friend applications, fetched from the Tencent IM friendship manager.
 * initView builds the adapter around a MineViewModel. initData then asks the SDK for the
 * applications, and the callback either shows the empty hint or copies the results into mList and
 * hands that list to the adapter. Errors are only logged and toasted, so the screen's status stays
 * as it was.
 */
package com.telvinix.yibankeji.ui.message

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.message.adapter.NewFriendAdapter
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NewFriendActivity  : DinkBaseActivity() , StatusAction {

    /**
     * Set in initView. The SDK callback in initPendency uses it, so the adapter must exist before
     * that request returns.
     */
    lateinit  var mAdapter: NewFriendAdapter

    /**
     * Koin resolves the view model on first access. NONE skips locking, so it should only be read
     * from one thread.
     */
    private val mineViewModel: MineViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MineViewModel>()
    }

    /**
     * A buffer that is reused on each successful load: it is cleared, refilled and passed to the
     * adapter.
     */
    var mList = ArrayList<V2TIMFriendApplication>()

    override fun getHintLayout(): HintLayout {
        return findViewById(R.id.hint_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_friend
    }

    override fun initView() {
        mAdapter = NewFriendAdapter(mineViewModel);
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view_new_friend)
        recyclerView.adapter=mAdapter
    }

    override fun initData() {
        initPendency()
    }

    private fun initPendency() {
        V2TIMManager.getFriendshipManager().getFriendApplicationList(object : V2TIMValueCallback<V2TIMFriendApplicationResult> {
            override fun onError(code: Int, desc: String) {
                LogUtils.i("getPendencyList err code = $code, desc = $desc")
                ToastUtil.toastShortMessage("Error code = $code, desc = $desc")
            }

            override fun onSuccess(v2TIMFriendApplicationResult: V2TIMFriendApplicationResult?) {
                LogUtils.i("getFriendApplicationList success")
                // An empty application list shows the empty hint instead of the list
                if (v2TIMFriendApplicationResult?.getFriendApplicationList()!=null&&v2TIMFriendApplicationResult?.getFriendApplicationList()?.size==0){
                    showEmpty()
                    return
                }
                // A null result or a null list also reaches this point. mList ends up empty, so
                // the adapter gets an empty list while the status shows complete instead of empty.
                showComplete()
                mList.clear()
                v2TIMFriendApplicationResult?.friendApplicationList?.let {
                    mList.addAll(it)
                }
                mAdapter.setList(mList)
            }
        })
    }
}
