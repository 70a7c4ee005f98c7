/*
 * Home-screen data loading for news, comments, rankings and likes, exposed through one LiveData
 * field per request. Each public method calls a single Api method inside launch and, when the
 * result reports isSuccess, posts its payload to the matching field for the UI to observe. Failed
 * results post nothing, so observers see no change rather than an error. Calls share no state
 * besides these fields and need no particular order. postValue can be called off the main thread,
 * and observers receive the value on the main thread.
 */
package com.telvinix.yibankeji.ui.home

import androidx.lifecycle.MutableLiveData

import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.entity.CommentListBean
import com.telvinix.yibankeji.database.entity.RankingListBean
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.entity.SquareListBean
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.ui.common.CommonViewModel

/**
 * 首页操作请求
 */
class HomeViewModel(api: Api) : CommonViewModel(api) {

    /**
     * 新闻详情
     */
    val newsResponse = MutableLiveData<SquareBean>()

    /**
     * 新闻评论
     */
    val commentListResponse = MutableLiveData<CommentListBean>()

    /**
     * 举报评论
     */
    val reportCommentResponse = MutableLiveData<String>()

    /**
     * 删除自己评论 返回该评论在adapter的position
     */
    val removeCommentResponse = MutableLiveData<Int>()

    /**
     * 每日排行
     */
    val rankingResponse = MutableLiveData<RankingListBean>()

    /**
     * 新闻列表
     */
    val newsListResponse = MutableLiveData<SquareListBean>()

    /**
     * 点赞
     */
    val newsLikeResponse = MutableLiveData<String>()

    /**
     * 新闻列表
     *
     * @param pageNum  页码
     * @param pageSize 分页大小
     */
    fun getNewsList(pageNum: Int, pageSize: Int = 20) {
        launch {
            val newsListResult = api.getNewsList(pageNum, pageSize)
            // On failure the last posted page stays in newsListResponse, so observers must not
            // rely on a new value to detect the end of a request.
            if (newsListResult.isSuccess) {
                newsListResponse.postValue(newsListResult.data)
            }
        }
    }

    /**
     * 首页新闻详情
     *
     * @param id 新闻编号
     */
    fun getNewsDetail(id: Long) {
        launch {
            val newsResult = api.newsDetail(id)
            if (newsResult.isSuccess) {
                newsResponse.postValue(newsResult.data)
            }
        }
    }

    /***
     * 首页新闻评论列表
     * @param pageNum 页码
     * @param pageSize 分页大小
     * @param collectId  新闻编号
     * @param type 排序
     */
    fun getCommentList(pageNum: Int, pageSize: Int = 20, collectId: Long, type: Int) {
        launch {
            // Because pageSize comes before collectId and keeps its default of 20, a caller that
            // skips it must pass collectId and type as named arguments.
            val commentListResult = api.newsCommentList(pageNum, pageSize, collectId, type)
            if (commentListResult.isSuccess) {
                commentListResponse.postValue(commentListResult.data)
            }
        }
    }

    /**
     * 举报评论
     *
     * @param commentRequest 参数
     *
     */
    fun reportComment(commentRequest: CommentRequest) {
        launch {
            val reportCommentResult = api.newsReportComment(commentRequest)
            if (reportCommentResult.isSuccess) {
                reportCommentResponse.postValue(reportCommentResult.data)
            }
        }
    }

    /**
     * 首页删除评论
     *
     * @param id  评论id
     * @param position 该评论在列表中的位置
     *
     */
    fun removeComment(id: Long, position: Int) {
        launch {
            val removeCommentResult = api.newsRemoveComment(id)
            if (removeCommentResult.isSuccess) {
                // The caller's position is posted instead of the response data, so the UI can drop
                // that adapter row; it only matches the right row if the list has not changed
                // since the call.
                removeCommentResponse.postValue(position)
            }
        }
    }

    /**
     * 每日排行
     *
     * @param type  排行类型
     *
     */
    fun getRanking(type: Int) {
        launch {
            val rankingResult = api.ranking(type)
            if (rankingResult.isSuccess) {
                rankingResponse.postValue(rankingResult.data)
            }
        }
    }

    /***
     * collectId  新闻编号
     * operate   操作
     * type  类型
     */
    fun newsModifyLike(collectId: Long, operate: Int, type: Int) {
        launch {
            // collectId, operate and type are forwarded unchanged, and the posted value is the
            // server's string result.
            val newsLikeResult = api.newsModifyLike(collectId, operate, type)
            if (newsLikeResult.isSuccess) {
                newsLikeResponse.postValue(newsLikeResult.data)
            }
        }
    }
}
