/*
 * Drives the backend through the app's own Koin graph. View models come from Koin, and their
 * LiveData answers are awaited with waitFor while the main looper runs. Direct Api calls through
 * call check refusals and stored state. Users come from registerAndLogIn, so the token last put in
 * SPUtils decides who the backend sees. Tests may change the backend's Store directly, under its
 * lock, to mark payment or shift its clock.
 */
package com.telvinix.yibankeji

import com.google.gson.Gson
import com.telvinix.yibankeji.database.entity.WxPayBean
import com.telvinix.yibankeji.database.request.AuthRequest
import com.telvinix.yibankeji.database.request.CommentRequest
import com.telvinix.yibankeji.database.request.LoginRequest
import com.telvinix.yibankeji.database.request.OrderRequest
import com.telvinix.yibankeji.database.request.RegisterRequest
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.dynamic.DynamicViewModel
import com.telvinix.yibankeji.ui.home.HomeViewModel
import com.telvinix.yibankeji.ui.login.LoginViewModel
import com.telvinix.yibankeji.ui.mine.MineViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The jobs of the backend stand-in, through the app's Koin module, Retrofit and view models. */
class BackendTest : AppTest() {

    private inline fun <reified T : Any> vm(): T = GlobalContext.get().get()

    @Test
    fun registerThenLogInByPasswordAndByCode() {
        val login = vm<LoginViewModel>()
        login.register(RegisterRequest("13900000001", "1111", md5("abc12345"), null, 2, "1999-09-09"))
        // The view model answers on the main looper, so each request is followed by waitFor until
        // its LiveData holds a value.
        waitFor { login.registerResponse.value != null }

        // A wrong password hash is refused with code 500 through the raw Api, which leaves the
        // view model's LiveData untouched.
        assertEquals(500, call { loginWithPassword(LoginRequest("13900000001", null, md5("wrong"))) }.code)
        login.loginWithPassword(LoginRequest("13900000001", null, md5("abc12345")))
        waitFor { login.loginResponse.value != null }
        assertEquals(login.registerResponse.value!!.memberId, login.loginResponse.value!!.memberId)

        login.sendSMSCode("13900000001")
        waitFor { login.smsResponse.value != null }
        // Both logins land in loginResponse, so the password login's value is kept, and the wait
        // below tells the code login's answer apart by identity.
        val byPassword = login.loginResponse.value
        // The SMS code is read straight from the backend's store.
        login.loginWithCheckCode(LoginRequest("13900000001", store.smsCodes["13900000001"], null))
        waitFor { login.loginResponse.value !== byPassword }
        assertTrue(login.loginResponse.value!!.token!!.isNotEmpty())
    }

    @Test
    fun newsCommentIsAddedAndReadBack() {
        registerAndLogIn()
        val home = vm<HomeViewModel>()
        home.getNewsList(1)
        waitFor { home.newsListResponse.value != null }
        // Page 1 must hold at least one news item, or the index throws; the first record is the
        // one commented on.
        val newsId = home.newsListResponse.value!!.records[0].id

        home.reportComment(CommentRequest(newsId, "写得真好", 1))
        waitFor { home.reportCommentResponse.value != null }
        home.getCommentList(1, collectId = newsId, type = 1)
        waitFor { home.commentListResponse.value != null }

        // single() also checks that exactly one comment exists, and the author is expected to see
        // canDelete as 1.
        val comment = home.commentListResponse.value!!.records.single()
        assertEquals("写得真好", comment.content)
        assertEquals(1, comment.canDelete)
    }

    @Test
    fun squarePostWithAnUploadedImageIsReleasedAndListed() {
        registerAndLogIn()
        val common = vm<CommonViewModel>()
        val image = byteArrayOf(1, 2, 3, 4)
        common.upload(listOf(MultipartBody.Part.createFormData("file", "a.png", image.toRequestBody("image/*".toMediaType()))))
        waitFor { common.uploadResponse.value != null }
        val url = common.uploadResponse.value!!.single()

        val dynamic = vm<DynamicViewModel>()
        dynamic.releaseDynamic(ReleaseRequest(1, "今天天气不错", listOf(url)))
        waitFor { dynamic.releaseResponse.value != null }
        common.getSquareList(1, targetMemberId = -1)
        waitFor { common.squareListResponse.value != null }

        val post = common.squareListResponse.value!!.records.single()
        assertEquals("今天天气不错", post.content)
        assertEquals(listOf(url), post.imageList)
        // The URL is fetched with the app's own OkHttpClient, and the bytes must come back exactly
        // as uploaded.
        val served = GlobalContext.get().get<OkHttpClient>().newCall(Request.Builder().url(url).build()).execute()
        assertArrayEquals(image, served.body!!.bytes())
    }

    @Test
    fun aFollowShowsInTheAttentionList() {
        // The second registration overwrites the token in SPUtils, so me is the user who follows
        // other.
        val other = registerAndLogIn(gender = 2)
        val me = registerAndLogIn()
        val mine = vm<MineViewModel>()
        mine.attention(other, 1)
        waitFor { mine.attentionResponse.value != null }
        mine.getAttentionList(1, targetMemberId = me)
        waitFor { mine.attentionListResponse.value != null }

        val row = mine.attentionListResponse.value!!.records.single()
        assertEquals(other, row.memberId)
        assertEquals(1, row.isAttention)
        assertEquals(1, call { getUserInfoByMemberId(other) }.data!!.attention)
    }

    @Test
    fun signInChangesTheSignInListAndNextDayContinuesTheStreak() {
        val me = registerAndLogIn()
        val mine = vm<MineViewModel>()
        mine.getSignInList()
        waitFor { mine.signInListResponse.value != null }
        assertEquals(0, mine.signInListResponse.value!!.isSignIn)

        mine.signIn()
        waitFor { mine.signInResponse.value != null }
        mine.getSignInList()
        // The first getSignInList already filled the LiveData, so this waits for the sign-in to
        // show rather than for any value.
        waitFor { mine.signInListResponse.value!!.isSignIn == 1 }
        assertEquals(1, mine.signInListResponse.value!!.signDay)
        // A second sign-in on the same day must not succeed.
        assertNotEquals(200, call { signIn() }.code)

        // Shifts the backend's clock by one day (24 * 3600 * 1000 ms) under the store's lock, so
        // the next sign-in falls on the following day.
        synchronized(store) { store.timeShift = 24 * 3600 * 1000L }
        assertEquals(200, call { signIn() }.code)
        val list = call { signInList() }.data!!
        assertEquals(2, list.signDay)
        // Experience equals the day-one value plus the day-two value, so each sign-in adds its own
        // day's value.
        assertEquals(list.valueList[0] + list.valueList[1], member(me).exp)
    }

    @Test
    fun orderStaysUnpaidAndAuthenticationIsRefusedUntilTheFeeIsPaid() {
        val me = registerAndLogIn()
        val mine = vm<MineViewModel>()
        mine.createOrder(OrderRequest(0, 1, 2, "张三", "110101199001011234"))
        waitFor { mine.orderResponse.value != null }
        // The order answer is a JSON string parsed into WxPayBean; a non-empty prepayid shows an
        // order was made.
        val pay = Gson().fromJson(mine.orderResponse.value, WxPayBean::class.java)
        assertTrue(pay.prepayid.isNotEmpty())

        // Before payment, authentication is refused with 500 and the real-name level stays 0.
        assertEquals(500, call { authentication(AuthRequest("110101199001011234", "张三")) }.code)
        assertEquals(0, call { getUserInfo() }.data!!.realNameLevel)

        // Payment is simulated by flagging the member in the store; after that the same request
        // succeeds and returns a userSig.
        markPaid(me)
        mine.authentication(AuthRequest("110101199001011234", "张三"))
        waitFor { mine.authResponse.value != null }
        assertTrue(mine.authResponse.value!!.userSig!!.isNotEmpty())
        assertEquals(1, call { getUserInfo() }.data!!.realNameLevel)
    }
}
