package com.telvinix.yibankeji.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jx.dingjianpos.base.event.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    /** The UI events, one channel shared by every view model of the process. */
    val defUI: UIChange get() = UIChange

    /** Runs a request off the main thread; a failure is logged and nothing is posted. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            block()
        } catch (e: Exception) {
            Log.w("BaseViewModel", "request failed", e)
        }
    }

    object UIChange {
        val msgEvent = EventLiveData<Message>()
    }
}

/**
 * Delivers every event to every current observer, in order, on the main thread. An observer
 * gets no event posted before it was added; one that is stopped gets its events when it starts.
 */
class EventLiveData<T> : LiveData<T>() {
    private val handler = Handler(Looper.getMainLooper())
    private val queues = HashMap<Observer<in T>, ArrayList<T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val queue = ArrayList<T>()
        val wrapper = Observer<T> {
            val pending = ArrayList(queue)
            queue.clear()
            pending.forEach { observer.onChanged(it) }
        }
        queues[wrapper] = queue
        super.observe(owner, wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        queues.remove(observer)
        super.removeObserver(observer)
    }

    public override fun postValue(value: T) {
        handler.post { setValue(value) }
    }

    public override fun setValue(value: T) {
        queues.values.forEach { it.add(value) }
        super.setValue(value)
    }
}
