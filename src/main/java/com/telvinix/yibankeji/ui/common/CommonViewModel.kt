/*
 * Sends each request to the Api inside launch and, when the HttpResult reports success, posts its
 * data into the holder kept for that request. A failed result posts nothing, so the holder keeps
 * whatever it last held. Screens observe the holders rather than reading return values; no method
 * returns anything. The requests are independent and can be called in any order, but repeating one
 * overwrites that holder's previous value.
 */
package com.telvinix.yibankeji.ui.common

import androidx.lifecycle.MutableLiveData

import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.entity.NoticeBean
import com.telvinix.yibankeji.database.entity.ServiceConfigBean
import com.telvinix.yibankeji.database.entity.SquareListBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.entity.VersionUpdateBean
import com.telvinix.yibankeji.database.request.OrderRequest
import com.telvinix.yibankeji.database.request.ReportRequest
import com.telvinix.yibankeji.network.BaseViewModel
import com.telvinix.yibankeji.network.EventLiveData
import com.telvinix.yibankeji.network.HttpResult

import okhttp3.MultipartBody

/**
 * Each response holder keeps its last value, so an observer that subscribes later, for example
 * after a screen rotation, is handed the previous result straight away. attentionResponse and
 * sendFlowerResponse, which dialogs also hear, hand on only the answers after an observer came.
 */
open class CommonViewModel(val api: Api) : BaseViewModel() {

    //验证码
    val smsResponse = MutableLiveData<String>()

    //服务配置
    val serviceConfigResponse = MutableLiveData<ServiceConfigBean>()

    //上传文件
    val uploadResponse = MutableLiveData<List<String>>()

    //举报
    val reportResponse = MutableLiveData<String>()

    //获取用户信息
    val userInfoByMemberIdResponse = MutableLiveData<UserInfoBean>()
    /**
     * This is a separate holder from the memberId lookup, so an id-code lookup and a memberId
     * lookup running at the same time do not overwrite each other's result.
     */
    val userInfoByIdCodeResponse = MutableLiveData<UserInfoBean>()

    //首页列表
    val squareListResponse = MutableLiveData<SquareListBean>()

    //首页关注
    val attentionResponse = EventLiveData<String?>()

    //秘密喜欢
    val secretLoveResponse = MutableLiveData<String>()

    //送花
    val sendFlowerResponse = EventLiveData<String?>()

    //拉黑
    val blackResponse = MutableLiveData<String>()

    //首页通知
    val noticeResponse = MutableLiveData<List<NoticeBean>>()

    //检查版本更新
    val checkVersionResponse = MutableLiveData<VersionUpdateBean>()

    //创建订单
    val orderResponse = MutableLiveData<String>()

    //点赞
    val likeResponse = MutableLiveData<String>()


    /**
     * 发送验证码
     * */
    fun sendSMSCode(mobile: String, type: String = "user_register") {
        launch {
            val result: HttpResult<String> = api.sendSMSCode(mobile, type)
            // Only the success branch is handled here. Any failure ends the call without posting,
            // so an observer cannot tell a failed request from one still pending.
            if (result.isSuccess) {
                // postValue can be called off the main thread. If several values are posted before
                // the main thread runs, observers receive only the last one.
                smsResponse.postValue(result.data)
            }
        }
    }

    /**
     * 获取服务配置
     * */
    fun getServiceConfig() {
        launch {
            val result: HttpResult<ServiceConfigBean> = api.serviceConfig()
            if (result.isSuccess) {
                // Each call posts a fresh ServiceConfigBean even when it matches the previous one,
                // so observers run again on every successful fetch.
                serviceConfigResponse.postValue(result.data)
            }
        }
    }

    /**
     * 上传文件
     * */
    fun upload(partList: List<MultipartBody.Part>) {
        launch {
            val result: HttpResult<List<String>> = api.upload(partList)
            if (result.isSuccess) {
                // The upload makes a single request with every part in partList, so one result
                // list covers the whole batch.
                uploadResponse.postValue(result.data)
            }
        }
    }

    /**
     * 上传举报信息
     * */
    fun report(reportRequest: ReportRequest) {
        launch {
            val result: HttpResult<String> = api.report(reportRequest)
            if (result.isSuccess) {
                reportResponse.postValue(result.data)
            }
        }
    }

    /**
     * 根据memberId获取用户信息
     * */
    fun getUserInfoByMemberId(memberId: Long) {
        launch {
            val result: HttpResult<UserInfoBean> = api.getUserInfoByMemberId(memberId)
            if (result.isSuccess) {
                userInfoByMemberIdResponse.postValue(result.data)
            }
        }
    }

    /**
     * 根据用户一版码获取用户信息
     * */
    fun getUserInfoByIdCode(idCode: String) {
        launch {
            val result: HttpResult<UserInfoBean> = api.getUserInfoByIdCode(idCode)
            if (result.isSuccess) {
                userInfoByIdCodeResponse.postValue(result.data)
            }
        }
    }

    /**
     * 首页列表
     * */
    fun getSquareList(pageNum: Int, pageSize: Int = 20, targetMemberId: Long) {
        // targetMemberId comes after the defaulted pageSize. A caller that wants the default of 20
        // must pass targetMemberId by name, for example getSquareList(1, targetMemberId = id).
        launch {
            val result: HttpResult<SquareListBean> =
                api.getSquareList(pageNum, pageSize, targetMemberId)
            if (result.isSuccess) {
                squareListResponse.postValue(result.data)
            }
        }
    }

    /**
     * 关注
     * */
    fun attention(memberId: Long, operate: Int) {
        launch {
            val result: HttpResult<String> = api.attention(memberId, operate)
            if (result.isSuccess) {
                // The operate argument is not posted with the result. An observer that must know
                // whether this answer was for following or unfollowing has to remember the operate
                // value it sent.
                attentionResponse.postValue(result.data)
            }
        }
    }

    /**
     * 秘密喜欢
     * */
    fun secretLove(memberId: Long, operate: Int) {
        launch {
            val result: HttpResult<String> = api.secretLove(memberId, operate)
            if (result.isSuccess) {
                // Like attention, this holder gets only the server's data and not memberId or
                // operate, so it cannot tell two rapid calls apart.
                secretLoveResponse.postValue(result.data)
            }
        }
    }

    /**
     * 送花
     * */
    fun sendFlower(targetMemberId: Long, number: Int = 1) {
        launch {
            val result: HttpResult<String> = api.sendFlower(targetMemberId, number)
            // number defaults to 1, so sendFlower(id) sends one flower. Any other count is passed
            // to the api unchanged.
            if (result.isSuccess) {
                sendFlowerResponse.postValue(result.data)
            }
        }
    }

    /**
     * 拉黑
     * */
    fun black(memberId: Long, operate: Int) {
        launch {
            val result: HttpResult<String> = api.black(memberId, operate)
            if (result.isSuccess) {
                // Blocking and unblocking share this holder, and the operate value that was sent
                // is not part of what is posted.
                blackResponse.postValue(result.data)
            }
        }
    }

    /**
     * 首页通知
     * */
    fun notice() {
        launch {
            val result: HttpResult<List<NoticeBean>> = api.notice()
            if (result.isSuccess) {
                // A successful response replaces the whole notice list. A second call never adds
                // to the earlier list.
                noticeResponse.postValue(result.data)
            }
        }
    }

    /**
     * 检查版本更新
     * */
    fun checkVersion(appVersion: Int) {
        launch {
            // appVersion goes to the server unchanged. Whether an update is offered depends only
            // on the VersionUpdateBean that comes back.
            val result: HttpResult<VersionUpdateBean> = api.checkVersion(appVersion)
            if (result.isSuccess) {
                checkVersionResponse.postValue(result.data)
            }
        }
    }

    /**
     * 创建订单
     * */
    fun createOrder(orderRequest: OrderRequest) {
        launch {
            val result: HttpResult<String> = api.createOrder(orderRequest)
            if (result.isSuccess) {
                // Only the server's String result is kept. The OrderRequest that was sent is not
                // stored, so a screen that needs its details must keep them itself.
                orderResponse.postValue(result.data)
            }
        }
    }

    /**
     * 点赞
     * */
    fun modifyLike(collectId: Long, operate: Int, type: Int) {
        launch {
            // collectId, operate and type are passed through unchanged. All like targets and both
            // directions post into the single likeResponse holder.
            val result: HttpResult<String> = api.squareModifyLike(collectId, operate, type)
            if (result.isSuccess) {
                likeResponse.postValue(result.data)
            }
        }
    }
}
