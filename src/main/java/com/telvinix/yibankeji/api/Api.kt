/*
 * Declares the backend's endpoints for Retrofit, which builds their implementation. Each call is a
 * suspend function, so it runs in a coroutine and returns the decoded HttpResult. A transport
 * failure throws, and Retrofit throws an HttpException on a non-2xx status. Paths are relative to
 * the client's base URL. Paged lists take pageNum and pageSize and answer with beans such as
 * CoinFlowListBean, which carry records, total, size, current and pages.
 */
package com.telvinix.yibankeji.api

import com.telvinix.yibankeji.database.entity.*
import com.telvinix.yibankeji.database.request.*
import com.telvinix.yibankeji.network.HttpResult
import okhttp3.MultipartBody
import retrofit2.http.*

/**
 * The backend's methods. Requests that carry an object send it as a JSON body; the others send
 * their arguments as query parameters. Every answer is a [HttpResult].
 */
interface Api {

    // common
    @GET("api/sms/send")
    suspend fun sendSMSCode(@Query("mobile") mobile: String, @Query("type") type: String): HttpResult<String>

    @GET("api/config")
    suspend fun serviceConfig(): HttpResult<ServiceConfigBean>

    // Each Part in the list becomes one part of a multipart/form-data body. ReleaseRequest and
    // ReportRequest carry uploaded URLs in image, so their images go through here before those
    // requests are sent.
    @Multipart
    @POST("api/upload")
    suspend fun upload(@Part partList: List<MultipartBody.Part>): HttpResult<List<String>>

    @POST("api/report")
    suspend fun report(@Body reportRequest: ReportRequest): HttpResult<String>

    // Finds a member by numeric id; getUserInfoByIdCode returns the same UserInfoBean for an
    // idCode string.
    @GET("api/member/info")
    suspend fun getUserInfoByMemberId(@Query("memberId") memberId: Long): HttpResult<UserInfoBean>

    @GET("api/member/idCode")
    suspend fun getUserInfoByIdCode(@Query("idCode") idCode: String): HttpResult<UserInfoBean>

    // targetMemberId picks whose posts are listed. getNewsList answers with the same
    // SquareListBean shape.
    @GET("api/square/list")
    suspend fun getSquareList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("targetMemberId") targetMemberId: Long
    ): HttpResult<SquareListBean>

    // operate is sent as given. attention, secretLove and black share this memberId-plus-operate
    // form and answer only with a String.
    @GET("api/member/attention")
    suspend fun attention(@Query("memberId") memberId: Long, @Query("operate") operate: Int): HttpResult<String>

    @GET("api/member/secretLove")
    suspend fun secretLove(@Query("memberId") memberId: Long, @Query("operate") operate: Int): HttpResult<String>

    @GET("api/flower/send")
    suspend fun sendFlower(@Query("targetMemberId") targetMemberId: Long, @Query("number") number: Int): HttpResult<String>

    @GET("api/member/black")
    suspend fun black(@Query("memberId") memberId: Long, @Query("operate") operate: Int): HttpResult<String>

    @GET("api/notice")
    suspend fun notice(): HttpResult<List<NoticeBean>>

    @GET("api/version")
    suspend fun checkVersion(@Query("appVersion") appVersion: Int): HttpResult<VersionUpdateBean>

    // realName and idCard default to null in OrderRequest, so they are sent only when set. The
    // answer is a bare String.
    @POST("api/order/create")
    suspend fun createOrder(@Body orderRequest: OrderRequest): HttpResult<String>

    // collectId names the liked item and type its kind; newsModifyLike sends the same three
    // queries on the news path.
    @GET("api/square/like")
    suspend fun squareModifyLike(
        @Query("collectId") collectId: Long,
        @Query("operate") operate: Int,
        @Query("type") type: Int
    ): HttpResult<String>

    // home
    @GET("api/news/list")
    suspend fun getNewsList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<SquareListBean>

    @GET("api/news/detail")
    suspend fun newsDetail(@Query("id") id: Long): HttpResult<SquareBean>

    // Pages through the comments of one item, picked by collectId and type. squareCommentList has
    // the same shape, and both answer with CommentListBean.
    @GET("api/news/comment/list")
    suspend fun newsCommentList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("collectId") collectId: Long,
        @Query("type") type: Int
    ): HttpResult<CommentListBean>

    // squareReportComment posts the same CommentRequest body on the square path.
    @POST("api/news/comment")
    suspend fun newsReportComment(@Body commentRequest: CommentRequest): HttpResult<String>

    @GET("api/news/comment/remove")
    suspend fun newsRemoveComment(@Query("id") id: Long): HttpResult<String>

    @GET("api/ranking")
    suspend fun ranking(@Query("type") type: Int): HttpResult<RankingListBean>

    @GET("api/news/like")
    suspend fun newsModifyLike(
        @Query("collectId") collectId: Long,
        @Query("operate") operate: Int,
        @Query("type") type: Int
    ): HttpResult<String>

    // login
    @POST("api/register")
    suspend fun register(@Body registerRequest: RegisterRequest): HttpResult<UserBean>

    // Both logins post the same LoginRequest and, like register, answer with a UserBean; only the
    // path differs.
    @POST("api/login/password")
    suspend fun loginWithPassword(@Body loginRequest: LoginRequest): HttpResult<UserBean>

    @POST("api/login/code")
    suspend fun loginWithCheckCode(@Body loginRequest: LoginRequest): HttpResult<UserBean>

    // message
    @GET("api/square/message")
    suspend fun squareMessage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("type") type: Int
    ): HttpResult<SquareMessageListBean>

    @GET("api/square/message/num")
    suspend fun squareMessageNum(): HttpResult<SquareMessageNumBean>

    // mine
    @GET("api/member/self")
    suspend fun getUserInfo(): HttpResult<UserInfoBean>

    // conversionCodeAuth also answers with an AuthBean, but posts a ConversionCodeAuthRequest
    // instead of an AuthRequest.
    @POST("api/auth")
    suspend fun authentication(@Body authRequest: AuthRequest): HttpResult<AuthBean>

    @POST("api/auth/code")
    suspend fun conversionCodeAuth(@Body conversionCodeAuthRequest: ConversionCodeAuthRequest): HttpResult<AuthBean>

    @GET("api/task/list")
    suspend fun taskList(): HttpResult<List<TaskBean>>

    @GET("api/sign/list")
    suspend fun signInList(): HttpResult<SignInBean>

    // A GET with no parameters that answers only with a String; signInList reads the state as a
    // SignInBean.
    @GET("api/sign")
    suspend fun signIn(): HttpResult<String>

    @GET("api/square/remove")
    suspend fun removeSquare(@Query("id") id: Long): HttpResult<String>

    @GET("api/secretLove/list")
    suspend fun secretLoveList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<SecretLoveListBean>

    // targetMemberId picks whose list is read; fansList sends the same queries and gets the same
    // AttentionListBean.
    @GET("api/attention/list")
    suspend fun attentionList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("targetMemberId") targetMemberId: Long
    ): HttpResult<AttentionListBean>

    @GET("api/fans/list")
    suspend fun fansList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("targetMemberId") targetMemberId: Long
    ): HttpResult<AttentionListBean>

    @GET("api/visitor/list")
    suspend fun visitorList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("type") type: Int
    ): HttpResult<VisitorListBean>

    @POST("api/member/modify")
    suspend fun modifySelfInfo(@Body modifyInfoRequest: ModifyInfoRequest): HttpResult<String>

    @GET("api/flower/list")
    suspend fun receiveFlowerList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<ReceivedFlowerListBean>

    @GET("api/coin/list")
    suspend fun dingCoinFlowList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<CoinFlowListBean>

    @GET("api/wealth/list")
    suspend fun wealthList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<WealthFlowListBean>

    // Pages like dingCoinFlowList and wealthList, but its records are ExpFlowBean gains.
    @GET("api/exp/list")
    suspend fun expFlowList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<ExpFlowListBean>

    // Not paged: the whole RechargeBean list comes at once, as with taskList and notice.
    @GET("api/recharge/list")
    suspend fun rechargeDingCoinList(): HttpResult<List<RechargeBean>>

    @GET("api/black/list")
    suspend fun blacklist(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<BlacklistListBean>

    @POST("api/feedback")
    suspend fun feedback(@Body feedbackRequest: FeedbackRequest): HttpResult<String>

    @POST("api/member/account")
    suspend fun modifyAccount(@Body modifyPhoneRequest: ModifyPhoneRequest): HttpResult<String>

    @POST("api/member/password")
    suspend fun modifyPassword(@Body modifyPasswordRequest: ModifyPasswordRequest): HttpResult<String>

    @GET("api/im/userSig")
    suspend fun getUserSig(): HttpResult<String>

    // square
    @GET("api/square/detail")
    suspend fun squareDetail(@Query("id") id: Long): HttpResult<SquareBean>

    @GET("api/square/comment/list")
    suspend fun squareCommentList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("collectId") collectId: Long,
        @Query("type") type: Int
    ): HttpResult<CommentListBean>

    @POST("api/square/comment")
    suspend fun squareReportComment(@Body commentRequest: CommentRequest): HttpResult<String>

    // Removes a comment by its id alone; newsRemoveComment does the same on the news path.
    @GET("api/square/comment/remove")
    suspend fun squareRemoveComment(@Query("id") id: Long): HttpResult<String>

    // dynamic
    @POST("api/square/release")
    suspend fun releaseDynamic(@Body releaseRequest: ReleaseRequest): HttpResult<String>
}
