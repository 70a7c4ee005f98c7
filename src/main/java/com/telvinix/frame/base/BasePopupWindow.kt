package com.telvinix.frame.base

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A popup made by its [Builder]; a touch outside closes it.
 */
class BasePopupWindow(context: Context) : PopupWindow(context) {

    /**
     * Builds a popup. The content view is inflated as soon as it is set, so its views can be
     * looked up straight away; the popup itself is made when first shown.
     */
    @Suppress("UNCHECKED_CAST")
    open class Builder<B : Builder<B>>(private val context: Context) {

        private lateinit var contentView: View
        private var popupWindow: BasePopupWindow? = null
        private var animStyle = -1
        private var gravity = Gravity.NO_GRAVITY
        private var yOffset = 0

        fun setContentView(@LayoutRes id: Int): B {
            contentView = LayoutInflater.from(context).inflate(id, FrameLayout(context), false)
            return this as B
        }

        fun <V : View> findViewById(@IdRes id: Int): V = contentView.findViewById(id)

        /**
         * 0 shows the popup without animation; -1 (the default) with the system's.
         */
        fun setAnimStyle(id: Int): B {
            animStyle = id
            return this as B
        }

        /**
         * Which edge of the anchor the popup lines up with.
         */
        fun setGravity(gravity: Int): B {
            this.gravity = gravity
            return this as B
        }

        fun setYOffset(offset: Int): B {
            yOffset = offset
            return this as B
        }

        fun showAsDropDown(anchor: View) {
            val popup = popupWindow ?: BasePopupWindow(context).also {
                it.contentView = contentView
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.isFocusable = true
                it.animationStyle = animStyle
                popupWindow = it
            }
            popup.showAsDropDown(anchor, 0, yOffset, gravity)
        }

        /**
         * Closes the popup; does nothing before it was first shown.
         */
        fun dismiss() {
            popupWindow?.dismiss()
        }
    }
}
