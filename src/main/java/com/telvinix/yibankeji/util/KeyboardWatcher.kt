/*
 * Watches an activity's content view on every global layout pass and compares the window's visible
 * bottom with the root view's height to judge whether the soft keyboard is up. The listener hears
 * only changes of that state, never repeats. Build it with with(activity), then setListener.
 * Layout passes before a listener is set still flip the state, but without telling anyone.
 */
package com.telvinix.yibankeji.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens and closes over an activity: its window's visible part
 * shrinks by more than a quarter of the screen while the keyboard is up.
 */
class KeyboardWatcher private constructor(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private val contentView: View = activity.findViewById(android.R.id.content)
    private var listener: SoftKeyboardStateListener? = null
    private var isSoftKeyboardOpened = false

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setListener(listener: SoftKeyboardStateListener): KeyboardWatcher {
        this.listener = listener
        return this
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        contentView.getWindowVisibleDisplayFrame(visible)
        val screenHeight = contentView.rootView.height
        // Example: a root height of 2000 and a visible bottom of 1200 give 800, which is above
        // 2000 / 4 = 500, so the keyboard counts as open.
        val keyboardHeight = screenHeight - visible.bottom
        if (!isSoftKeyboardOpened && keyboardHeight > screenHeight / 4) {
            isSoftKeyboardOpened = true
            listener?.onSoftKeyboardOpened(keyboardHeight)
        } else if (isSoftKeyboardOpened && keyboardHeight <= screenHeight / 4) {
            isSoftKeyboardOpened = false
            listener?.onSoftKeyboardClosed()
        }
    }

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeight: Int)
        fun onSoftKeyboardClosed()
    }

    companion object {
        fun with(activity: Activity): KeyboardWatcher = KeyboardWatcher(activity)
    }
}
