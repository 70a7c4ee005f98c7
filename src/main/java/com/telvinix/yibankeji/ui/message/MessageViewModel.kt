/*
 * Fetches square messages and their count through the api and publishes each successful result
 * into its own LiveData. A failed response posts nothing, so observers keep whatever value they
 * last received.
 */
package com.telvinix.yibankeji.ui.message

import androidx.lifecycle.MutableLiveData
import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.database.entity.SquareMessageListBean
import com.telvinix.yibankeji.database.entity.SquareMessageNumBean
import com.telvinix.yibankeji.ui.common.CommonViewModel

class MessageViewModel(api: Api) :CommonViewModel(api){

    val squareMessageResponse= MutableLiveData<SquareMessageListBean>()
    val squareMessageNumResponse= MutableLiveData<SquareMessageNumBean>()

    /**
     * Because pageSize has a default value but type does not, a caller that leaves out pageSize
     * must pass type by name. Example: getSquareMessage(1, type = 2) requests 20 items.
     */
    fun getSquareMessage (pageNum: Int, pageSize: Int =20, type: Int)=launch{
        val response = api.squareMessage(pageNum, pageSize, type)
        if (response.isSuccess) {
            squareMessageResponse.postValue(response.data)
        }
    }

    fun getSquareMessageNum()=launch{
        val response = api.squareMessageNum()
        if (response.isSuccess) {
            squareMessageNumResponse.postValue(response.data)
        }
    }
}
