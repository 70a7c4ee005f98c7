/*
 * Calls the api's releaseDynamic inside the inherited launch and publishes the returned string
 * through releaseResponse only on success; failures post nothing.
 */
package com.telvinix.yibankeji.ui.dynamic

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.request.ReleaseRequest
import com.telvinix.yibankeji.ui.common.CommonViewModel

class DynamicViewModel constructor(
    api: Api
) : CommonViewModel(api) {

    val releaseResponse = MutableLiveData<String>()


    fun releaseDynamic(releaseRequest: ReleaseRequest)  {
        launch {

            val result = api.releaseDynamic(releaseRequest)
            if (result.isSuccess) {
                // postValue works from any thread, whatever dispatcher launch runs on.
                releaseResponse.postValue(result.data)
                LogUtils.e(result.data)
            }
        }
    }
}
