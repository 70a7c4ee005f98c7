/*
 * Shows the current user's own dynamic posts in a paged list that supports loading more pages,
 * liking and deleting. initView sets up the refresh layout and adapter. initData requests the
 * first page and subscribes to the view model's LiveData, so results reach the list through
 * observers rather than return values. Click handlers store the touched row (clickedPosition,
 * deletePosition) before calling the view model, and the observers later read those fields to find
 * the row to update. Like changes are also exchanged with other screens through msgEvent messages.
 */
package com.telvinix.yibankeji.ui.mine

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.mine.adapter.MineDynamicAdapter
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.jx.dingjianpos.base.event.Message
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.fragment_mine_dynamic.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 我的动态列表
 */
class MineDynamicFragment : DinkBaseFragment<MainActivity>(),
    OnItemChildClickListener, OnLoadMoreListener, StatusAction, OnItemClickListener {
    private val mineViewModel by viewModel<MineViewModel>()
    /**
     * Holds the page to request next. The list observer sets it from each response and adds one
     * when more pages remain, so onLoadMore can simply request it again.
     */
    private var currentPage = 1 // 列表当前页码
    lateinit var mineDynamicAdapter: MineDynamicAdapter
    private var clickedPosition: Int = -1 // 点击的item位置
    /**
     * Remembers what the last like request asked for, because the like observer applies that value
     * when the response arrives.
     */
    private var likeOperate = 0 // 点赞操作，1点赞，0取消点赞
    private var deletePosition = -1 // 删除的item位置
    private var deleteDialog: BaseDialog? = null // 删除确认对话框

    override fun getLayoutId() = R.layout.fragment_mine_dynamic

    override fun initView() {
        // Pull-to-refresh is disabled. Pages come only from load-more, and refreshData restarts
        // from page 1.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setOnLoadMoreListener(this)

        mineDynamicAdapter = MineDynamicAdapter(1)
        recycler_view.adapter = mineDynamicAdapter
        mineDynamicAdapter.setOnItemClickListener(this)
        // Only the delete and praise views raise child clicks. A click anywhere else on a row goes
        // to onItemClick, which opens the detail page.
        mineDynamicAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_praise)
        mineDynamicAdapter.setOnItemChildClickListener(this)
    }

    override fun initData() {
        requestData()

        mineViewModel.defUI.msgEvent.observe(this, Observer { msgEvent ->
            when(msgEvent.msg){
                "dynamicLike" -> {
                    val squareBean = msgEvent.obj as SquareBean
                    // Every row whose id matches the incoming bean copies its like flag and count,
                    // and is redrawn with payload 100.
                    mineDynamicAdapter.data.forEachIndexed { index, bean ->
                        if (squareBean.id == bean.id) {
                            bean.isLike = squareBean.isLike
                            bean.likeNum = squareBean.likeNum
                            mineDynamicAdapter.notifyItemChanged(index, 100)
                        }
                    }
                }
                "dynamicLikeMine" -> { // 动态详情页点赞回来
                    // Replaces the row last opened through onItemClick with the bean sent back
                    // from the detail page.
                    mineDynamicAdapter.data[clickedPosition] = msgEvent.obj as SquareBean
                    mineDynamicAdapter.notifyItemChanged(clickedPosition, 100)
                }
                "login", "authSuccess" -> {
                    refreshData()
                }
            }
        })

        mineViewModel.squareListResponse.observe(this, Observer { bean ->
            if (bean == null) {
                return@Observer
            }
            LogUtils.e("MineFragment getSquareList")
            // For example, current=1 with pages=3 replaces the list and sets the next page to 2.
            // current=3 with pages=3 appends the rows and marks load-more as having no more data.
            currentPage = bean.current
            if (currentPage == 1){ // 第一页
                refresh_layout.finishRefresh()
                // An empty first page shows the empty hint instead of the list.
                if (!bean.records.isNullOrEmpty()){ // 有数据
                    showComplete()
                    mineDynamicAdapter.setList(bean.records) // 设置列表
                } else {  // 无数据
                    showEmpty()
                }
            } else {
                refresh_layout.finishLoadMore()
                mineDynamicAdapter.addData(bean.records)
            }

            if (currentPage < bean.pages){ // 是否还有下一页
                ++currentPage
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        })

        mineViewModel.likeResponse.observe(this, Observer {
            // Applies the requested operation to the stored row. For example, isLike 0 and likeNum
            // 5 with likeOperate 1 become isLike 1 and likeNum 6. It then posts
            // "dynamicListLikeMine" so other observers can sync the same bean.
            val bean = mineDynamicAdapter.data[clickedPosition]
            bean.isLike = likeOperate
            bean.likeNum = if (likeOperate == 1) bean.likeNum + 1 else bean.likeNum - 1 // 点赞+1，取消点赞-1
            mineDynamicAdapter.notifyItemChanged(clickedPosition, 100)
            // 发送点赞同步消息
            mineViewModel.defUI.msgEvent.postValue(Message(0, "dynamicListLikeMine", obj = bean))
        })

        mineViewModel.deleteDynamicResponse.observe(this, Observer {
            // Removes the row saved when delete was confirmed, then closes the dialog saved at the
            // same time, so the dialog stays open until the delete succeeds.
            mineDynamicAdapter.data.removeAt(deletePosition)
            mineDynamicAdapter.notifyItemRemoved(deletePosition)
            mineDynamicAdapter.notifyItemRangeRemoved(deletePosition, mineDynamicAdapter.data.size)
            toast(getString(R.string.delete_success))
            deleteDialog?.dismiss()
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData()
    }

    /**
     * 刷新列表数据
     */
    fun refreshData() {
        // Resetting to page 1 makes the response replace the list instead of appending to it.
        currentPage = 1
        requestData()
    }

    /**
     * 获取列表数据
     */
    private fun requestData() {
        mineViewModel.getSquareList(currentPage, targetMemberId = 0L) // 查询我的动态列表
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_delete -> {
                showDeleteDialog(position)
            }

            R.id.tv_praise -> { // 点赞
                modifyLike(position)
                return
            }
        }
    }

    /**
     * 修改点赞
     */
    private fun modifyLike(position: Int) {
        clickedPosition = position
        val bean = mineDynamicAdapter.data[position]
        // Toggles the like state: isLike 1 sends 0 (unlike), and any other value sends 1.
        likeOperate = if (bean.isLike == 1) 0 else 1
        mineViewModel.modifyLike(bean.id, likeOperate, 1) // 点赞
    }

    /**
     * 显示删除对话框
     */
    private fun showDeleteDialog(position: Int) {
        UIDialog.Builder(this.getContext())
            .setText(R.id.tv_ui_title, getString(R.string.dk_toast_sure_to_delete)) //设置对话框标题
            .setOnClickListener(
                R.id.tv_ui_cancel,
                object : BaseDialog.OnClickListener<View> {
                    override fun onClick(dialog: BaseDialog, view: View) {
                        dialog.dismiss()
                    }
                })
            .setOnClickListener(R.id.tv_ui_confirm,
                object : BaseDialog.OnClickListener<View> {
                    override fun onClick(dialog: BaseDialog, view: View) {
                        // The position and dialog are stored only on confirm. Cancel just
                        // dismisses the dialog and sends no request.
                        deletePosition = position
                        deleteDialog = dialog
                        mineViewModel.deleteDynamic(mineDynamicAdapter.data[position].id)
                    }
                })
            .show()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        clickedPosition = position
        val bundle = Bundle()
        // Sends the post id and the source page "mineDynamic" to the detail screen.
        // clickedPosition stays set so a "dynamicLikeMine" reply updates this row.
        bundle.putLong("id", mineDynamicAdapter.data[position].id)
        bundle.putString("fromPage", "mineDynamic")
        ActivityUtils.startActivity(bundle, DynamicDetailActivity::class.java)
    }

    override fun getHintLayout(): HintLayout {
        // Supplies the HintLayout that StatusAction works with for the complete and empty states.
        return findViewById(R.id.hint_layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the remembered row when the fragment is destroyed.
        clickedPosition = -1
    }
}
