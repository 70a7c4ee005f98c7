/*
 * Wraps the register and login API calls for the login screens. Each public method runs its
 * request inside the inherited launch block. Only when the result reports success does it post the
 * returned UserBean to a LiveData for observers, so a failure posts nothing. Both login methods
 * share loginResponse, so an observer cannot tell which one produced a value.
 */
package com.telvinix.yibankeji.ui.login

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.LogUtils
import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.entity.UserBean
import com.telvinix.yibankeji.database.request.LoginRequest
import com.telvinix.yibankeji.database.request.RegisterRequest
import com.telvinix.yibankeji.ui.common.CommonViewModel

class LoginViewModel(api: Api) : CommonViewModel(api) {

    val registerResponse = MutableLiveData<UserBean>()
    val loginResponse = MutableLiveData<UserBean>()

    fun register(registerRequest: RegisterRequest) {
        launch {
            val result = api.register(registerRequest)
            if (result.isSuccess) {
                // postValue may be called from any thread; observers get the value later on the
                // main thread.
                registerResponse.postValue(result.data)
            }
        }
    }

    fun loginWithPassword(loginRequest: LoginRequest) {
        launch {
            val result = api.loginWithPassword(loginRequest)
            if (result.isSuccess) {
                loginResponse.postValue(result.data)
            }
        }
    }

    fun loginWithCheckCode(loginRequest: LoginRequest) {
        launch {
            val result = api.loginWithCheckCode(loginRequest)
            if (result.isSuccess) {
                loginResponse.postValue(result.data)
                LogUtils.i(result.data)
            }
        }
    }

}
