/*
 * Builds a popup with three radio choices and reports the picked one to a listener as 1, 2 or 3.
 * The builder inflates its layout and wires the radio group in its constructor, so the later calls
 * only adjust state. Both setters return the builder so calls can be chained.
 */
package com.telvinix.yibankeji.ui.popup

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import com.telvinix.frame.base.BasePopupWindow
import com.telvinix.yibankeji.R

/**
 *功能描述： 动态授权
 *
 */

class DynamicAuthPopupWindow {

    class Builder(context: Context) : BasePopupWindow.Builder<Builder>(context) {

        /**
         * Stays null until a listener is set. A pick made before then reports nothing, but it
         * still triggers the dismiss call.
         */
        private var changeListener: DynamicAuthPopupWindow.OnCheckedChangeListener? = null

        private val radio_group: RadioGroup
        private val radio_1: RadioButton
        private val radio_2: RadioButton
        private val radio_3: RadioButton

        init {
            setContentView(R.layout.popup_dynamic_auth)
            radio_group = findViewById<RadioGroup>(R.id.radio_group)
            radio_1 = findViewById<RadioButton>(R.id.radio_1)
            radio_2 = findViewById<RadioButton>(R.id.radio_2)
            radio_3 = findViewById<RadioButton>(R.id.radio_3)

            // Radio ids map to 1, 2 and 3, and any other id is ignored. Programmatic checks also
            // fire this. A pick closes the popup.
            radio_group.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.radio_1 -> changeListener?.onChecked(1)
                    R.id.radio_2 -> changeListener?.onChecked(2)
                    R.id.radio_3 -> changeListener?.onChecked(3)
                }
                dismiss()
            }
        }


        /**
         * Values other than 1, 2 or 3 leave the current check unchanged. Checking a button fires
         * the group callback, which then calls dismiss. If the listener is already set, the
         * callback also reports the value, so call this first to preselect quietly.
         */
        fun initValue(value: Int): Builder {
            when (value) {
                1 -> radio_1.isChecked = true
                2 -> radio_2.isChecked = true
                3 -> radio_3.isChecked = true
            }
            return this
        }

        fun setOnCheckedChangeListener(listener: DynamicAuthPopupWindow.OnCheckedChangeListener): Builder {
            this.changeListener = listener
            return this
        }
    }


    /**
     * The value is 1, 2 or 3, matching the first, second or third radio button.
     */
    interface OnCheckedChangeListener {
        fun onChecked(value: Int)
    }
}
