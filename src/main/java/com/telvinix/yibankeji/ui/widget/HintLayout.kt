package com.telvinix.yibankeji.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Holds a screen's content and can show a hint over it (such as "nothing here yet").
 */
class HintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var hintView: TextView? = null

    fun show(@StringRes id: Int) {
        val view = hintView ?: TextView(context).also {
            it.gravity = Gravity.CENTER
            it.setTextColor(Color.GRAY)
            // Added last, so it lies over the content
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            hintView = it
        }
        view.setText(id)
        view.visibility = VISIBLE
    }

    fun hide() {
        hintView?.visibility = GONE
    }
}
