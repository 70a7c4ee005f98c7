/*
 * Checks two parts of the data layer. SPUtils must round-trip a string, a boolean and a Parcelable
 * user. The shared msgEvent must reach an observer registered before a post but not be replayed to
 * one added after it. A LifecycleOwner held in RESUMED keeps observers active without any screen.
 */
package com.telvinix.yibankeji

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.jx.dingjianpos.base.event.Message
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.home.HomeViewModel
import com.telvinix.yibankeji.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class DataLayerTest : AppTest() {

    @Test
    fun spUtilsStoresAndReadsBack() {
        SPUtils.put("token", "abc")
        SPUtils.put("isAuth", true)
        val user = UserInfoBean(id = 7, nickname = "Ann", birth = "2000-01-02", attention = 2)
        SPUtils.put("userInfo", user)

        assertEquals("abc", SPUtils.getString("token"))
        assertEquals(true, SPUtils.getBoolean("isAuth"))
        assertEquals(user, SPUtils.getParcelable("userInfo", UserInfoBean::class.java))
    }

    @Test
    fun msgEventReachesObserversOfOtherViewModelsButNotLaterOnes() {
        val koin = GlobalContext.get()
        val poster = koin.get<CommonViewModel>()
        val listener = koin.get<HomeViewModel>()
        val owner = ResumedOwner()
        val first = ArrayList<String>()
        val later = ArrayList<String>()
        // The observer is on HomeViewModel while the post goes through CommonViewModel, and the
        // test expects the message to cross between them.
        listener.defUI.msgEvent.observe(owner, Observer { first.add(it.msg) })

        poster.defUI.msgEvent.postValue(Message(0, "login"))
        shadowOf(Looper.getMainLooper()).idle()
        // This observer is added after the value was dispatched. A plain LiveData would hand it
        // the last value, so the empty later list shows the event is not replayed.
        listener.defUI.msgEvent.observe(owner, Observer { later.add(it.msg) })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("login"), first)
        assertEquals(emptyList<String>(), later)
    }

    private class ResumedOwner : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }
}
