/*
 * Drives the square detail screen by fetching a post, its comment page, a report and a comment
 * removal through `api`, and publishing each result on its own LiveData field for observers. Each
 * method wraps its request in `launch` and posts a value only when `isSuccess` is true. A failed
 * request posts nothing, so observers simply see no update. `postValue` is used because the writes
 * can come from outside the main thread.
 */
package com.telvinix.yibankeji.ui.square

import androidx.lifecycle.MutableLiveData

import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.entity.CommentListBean
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.ui.common.CommonViewModel

/**
 * 广场viewModel
 */
class SquareViewModel(api: Api) : CommonViewModel(api) {
    val squareResponse = MutableLiveData<SquareBean>()
    val commentListResponse = MutableLiveData<CommentListBean>()
    val reportCommentResponse = MutableLiveData<String>()
    /**
     * Carries the adapter position passed to `removeComment`, not server data, so the screen knows
     * which row to drop.
     */
    val removeCommentResponse = MutableLiveData<Int>()

    /**
     * 广场详情
     * @param id
     */
    fun getSquareDetail(id: Long) {
        launch {
            val squareResult = api.squareDetail(id)
            if (squareResult.isSuccess) {
                squareResponse.postValue(squareResult.data)
            }
        }
    }

    /**
     * 获取评论列表
     * @param pageNum
     * @param pageSize
     * @param collectId
     * @param type
     */
    fun getCommentList(pageNum: Int, pageSize: Int = 20, collectId: Long, type: Int) {
        // `pageSize` defaults to 20, so callers usually pass only the page number, `collectId` and
        // `type`.
        launch {
            val result = api.squareCommentList(pageNum, pageSize, collectId, type)
            if (result.isSuccess) {
                commentListResponse.postValue(result.data)
            }
        }
    }

    /**
     * 举报
     * @param commentRequest
     */
    fun reportComment(commentRequest: CommentRequest) {
        launch {
            val result = api.squareReportComment(commentRequest)
            if (result.isSuccess) {
                reportCommentResponse.postValue(result.data)
            }
        }
    }

    /**
     * 删除评论
     * @param id 评论id
     */
    fun removeComment(id: Long, position: Int) {
        launch {
            val result = api.squareRemoveComment(id)
            if (result.isSuccess) {
                // Posts only after the server confirms the delete, so a failed removal leaves the
                // list unchanged.
                removeCommentResponse.postValue(position)
            }
        }
    }


}
