/*
 * Runs the profile-area server calls: each method makes one Api request inside the base class's
 * launch block and publishes the data of a successful result to a matching MutableLiveData.
 * Screens call a method, then observe its field. A failed result leaves the field untouched, so
 * observers get no new value for that call. postValue hands each value to the main thread, and two
 * posts to one field that land before the main thread runs collapse into the last one.
 */
package com.telvinix.yibankeji.ui.mine

import androidx.lifecycle.MutableLiveData
import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.entity.AttentionListBean
import com.telvinix.yibankeji.database.entity.AuthBean
import com.telvinix.yibankeji.database.entity.BlacklistListBean
import com.telvinix.yibankeji.database.entity.CoinFlowListBean
import com.telvinix.yibankeji.database.entity.ExpFlowListBean
import com.telvinix.yibankeji.database.entity.ReceivedFlowerListBean
import com.telvinix.yibankeji.database.entity.RechargeBean
import com.telvinix.yibankeji.database.entity.SecretLoveListBean
import com.telvinix.yibankeji.database.entity.SignInBean
import com.telvinix.yibankeji.database.entity.TaskBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.entity.VisitorListBean
import com.telvinix.yibankeji.database.entity.WealthFlowListBean
import com.telvinix.yibankeji.database.request.AuthRequest
import com.telvinix.yibankeji.database.request.ConversionCodeAuthRequest
import com.telvinix.yibankeji.database.request.FeedbackRequest
import com.telvinix.yibankeji.database.request.ModifyInfoRequest
import com.telvinix.yibankeji.database.request.ModifyPasswordRequest
import com.telvinix.yibankeji.database.request.ModifyPhoneRequest
import com.telvinix.yibankeji.ui.common.CommonViewModel

/**
 * LiveData keeps the latest value, so an observer registered later, such as after a configuration
 * change, at once receives the last posted result again.
 */
class MineViewModel(api: Api) : CommonViewModel(api) {
    /**
     * Paged fields hold only the page from the most recent call, because each later load replaces
     * it. Any merging of pages has to happen where the value is observed.
     */
    val signInListResponse = MutableLiveData<SignInBean?>()
    val taskListResponse = MutableLiveData<List<TaskBean>>()
    /**
     * String results carry only the response data. Repeated successes that post an equal string
     * still notify observers, because LiveData does not compare values.
     */
    val signInResponse = MutableLiveData<String?>()
    val deleteDynamicResponse = MutableLiveData<String?>()
    val secretLoveListResponse = MutableLiveData<SecretLoveListBean?>()
    val attentionListResponse = MutableLiveData<AttentionListBean?>()
    val visitorListResponse = MutableLiveData<VisitorListBean?>()
    val modifySelfInfoResponse = MutableLiveData<String?>()
    val userInfoResponse = MutableLiveData<UserInfoBean>()
    val authResponse = MutableLiveData<AuthBean>()
    val conversionCodeAuthResponse = MutableLiveData<AuthBean>()
    val receiveFlowerResponse = MutableLiveData<ReceivedFlowerListBean?>()
    val dingCoinFlowListResponse = MutableLiveData<CoinFlowListBean?>()
    val wealthFlowListResponse = MutableLiveData<WealthFlowListBean?>()
    val expFlowListResponse = MutableLiveData<ExpFlowListBean?>()
    val rechargeDingCoinListResponse = MutableLiveData<List<RechargeBean>>()
    val blacklistResponse = MutableLiveData<BlacklistListBean?>()
    val feedbackResponse = MutableLiveData<String?>()
    val modifyAccountResponse = MutableLiveData<String?>()
    val modifyPasswordResponse = MutableLiveData<String?>()
    val userSignResponse = MutableLiveData<String?>()


    fun getUserInfo() {
        launch {
            val result = api.getUserInfo()
            if (result.isSuccess()) {
                // The success check does not exclude a null body, so a null data value is posted
                // to observers as it is.
                userInfoResponse.postValue(result.data)
            }
        }
    }


    /**
     * The request is passed through unchanged. authResponse is set only when isSuccess() is true,
     * so on failure a screen waiting on it receives nothing from this class.
     */
    fun authentication(authRequest: AuthRequest) {
        launch {
            val result = api.authentication(authRequest)
            if (result.isSuccess()) {
                authResponse.postValue(result.data)
            }
        }
    }

    /**
     * Posts to its own field rather than authResponse, although both carry AuthBean, so the two
     * verification paths are observed separately.
     */
    fun conversionCodeAuth(conversionCodeAuthRequest: ConversionCodeAuthRequest) {
        launch {
            val result = api.conversionCodeAuth(conversionCodeAuthRequest)
            if (result.isSuccess()) {
                conversionCodeAuthResponse.postValue(result.data)
            }
        }
    }


    fun getTaskList() {
        launch {
            val result = api.taskList()
            if (result.isSuccess()) {
                taskListResponse.postValue(result.data)
            }
        }
    }

    fun getSignInList() {
        launch {
            val result = api.signInList()
            if (result.isSuccess()) {
                signInListResponse.postValue(result.data)
            }
        }
    }

    fun signIn() {
        launch {
            val result = api.signIn()
            if (result.isSuccess()) {
                signInResponse.postValue(result.data)
            }
        }
    }

    /**
     * The id is forwarded to removeSquare as given. The posted string does not include the id, so
     * an observer that deletes several items cannot tell which call a value answers.
     */
    fun deleteDynamic(id: Long) {
        launch {
            val result = api.removeSquare(id)
            if (result.isSuccess()) {
                deleteDynamicResponse.postValue(result.data)
            }
        }
    }

    /**
     * pageSize defaults to 20. pageNum is sent as given, and no range is checked here.
     */
    fun getSecretLoveList(pageNum: Int, pageSize: Int = 20) {
        launch {
            val result = api.secretLoveList(pageNum, pageSize)
            if (result.isSuccess()) {
                secretLoveListResponse.postValue(result.data)
            }
        }
    }

    /**
     * targetMemberId defaults to 0 and is sent as given. The result goes into
     * attentionListResponse, the same field that getFansList writes.
     */
    fun getAttentionList(pageNum: Int, pageSize: Int = 20, targetMemberId: Long = 0) {
        launch {
            val result = api.attentionList(pageNum, pageSize, targetMemberId)
            if (result.isSuccess()) {
                attentionListResponse.postValue(result.data)
            }
        }
    }

    /**
     * Shares attentionListResponse with getAttentionList. If an attention load and a fans load
     * overlap, observers end with whichever response was posted last and cannot tell which list it
     * is.
     */
    fun getFansList(pageNum: Int, pageSize: Int = 20, targetMemberId: Long = 0) {
        launch {
            val result = api.fansList(pageNum, pageSize, targetMemberId)
            if (result.isSuccess()) {
                attentionListResponse.postValue(result.data)
            }
        }
    }

    /**
     * pageSize has a default but type after it does not, so callers skipping pageSize must name
     * type. For example, getVisitorList(1, type = 2) sends page 1 with size 20.
     */
    fun getVisitorList(pageNum: Int, pageSize: Int = 20, type: Int) {
        launch {
            val result = api.visitorList(pageNum, pageSize, type)
            if (result.isSuccess()) {
                visitorListResponse.postValue(result.data)
            }
        }
    }

    /**
     * userInfoResponse is not updated by this call. Showing the changed profile takes a separate
     * getUserInfo call afterwards.
     */
    fun modifySelfInfo(modifyInfoRequest: ModifyInfoRequest) {
        launch {
            val result = api.modifySelfInfo(modifyInfoRequest)
            if (result.isSuccess()) {
                modifySelfInfoResponse.postValue(result.data)
            }
        }
    }

    fun getReceiveFlowers(pageNum: Int, pageSize: Int = 20) {
        launch {
            val result = api.receiveFlowerList(pageNum, pageSize)
            if (result.isSuccess()) {
                receiveFlowerResponse.postValue(result.data)
            }
        }
    }

    /**
     * The coin, wealth and exp flow loaders have the same shape: paged with a default size of 20,
     * each posting into its own field. Running them side by side therefore does not overwrite one
     * another's results.
     */
    fun getDingCoinFlowList(pageNum: Int, pageSize: Int = 20) {
        launch {
            val result = api.dingCoinFlowList(pageNum, pageSize)
            if (result.isSuccess()) {
                dingCoinFlowListResponse.postValue(result.data)
            }
        }
    }

    fun getWealthFlowList(pageNum: Int, pageSize: Int = 20) {
        launch {
            val result = api.wealthList(pageNum, pageSize)
            if (result.isSuccess()) {
                wealthFlowListResponse.postValue(result.data)
            }
        }
    }


    fun getExpFlowList(pageNum: Int, pageSize: Int = 20) {
        launch {
            val result = api.expFlowList(pageNum, pageSize)
            if (result.isSuccess()) {
                expFlowListResponse.postValue(result.data)
            }
        }
    }


    /**
     * Unpaged: a successful result replaces the whole list held in rechargeDingCoinListResponse.
     */
    fun getRechargeDingCoinList() {
        launch {
            val result = api.rechargeDingCoinList()
            if (result.isSuccess()) {
                rechargeDingCoinListResponse.postValue(result.data)
            }
        }
    }

    /**
     * Paged with the same default of 20. The posted value is the single page returned, not a list
     * merged with earlier pages.
     */
    fun getBlacklist(pageNum: Int, pageSize: Int = 20) {
        launch {
            val result = api.blacklist(pageNum, pageSize)
            if (result.isSuccess()) {
                blacklistResponse.postValue(result.data)
            }
        }
    }

    /**
     * On failure feedbackResponse keeps its previous value, and an observer attached later would
     * still receive that older value.
     */
    fun feedback(feedbackRequest: FeedbackRequest) {
        launch {
            val result = api.feedback(feedbackRequest)
            if (result.isSuccess()) {
                feedbackResponse.postValue(result.data)
            }
        }
    }


    /**
     * The phone request goes out unchanged. Only the response string is posted, so the account
     * shown elsewhere changes only if some other load refreshes it.
     */
    fun modifyAccount(modifyPhoneRequest: ModifyPhoneRequest) {
        launch {
            val result = api.modifyAccount(modifyPhoneRequest)
            if (result.isSuccess()) {
                modifyAccountResponse.postValue(result.data)
            }
        }
    }

    /**
     * As with the other modify calls, success posts the response string, and failure leaves
     * modifyPasswordResponse as it was.
     */
    fun modifyPassword(modifyPasswordRequest: ModifyPasswordRequest) {
        launch {
            val result = api.modifyPassword(modifyPasswordRequest)
            if (result.isSuccess()) {
                modifyPasswordResponse.postValue(result.data)
            }
        }
    }

    /**
     * Posts into userSignResponse, whose name differs from this method's. Trace observers of this
     * call through that field.
     */
    fun getUserSig() {
        launch {
            val result = api.getUserSig()
            if (result.isSuccess()) {
                userSignResponse.postValue(result.data)
            }
        }
    }
}
