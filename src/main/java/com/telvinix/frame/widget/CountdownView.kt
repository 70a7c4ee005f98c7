package com.telvinix.frame.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

/**
 * A resend button: [start] counts down [TOTAL_SECOND] seconds, showing "<n>s" and a suffix in
 * a colour, and ignores clicks until it ends; then its own text and colour come back.
 */
class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), Runnable {

    private var second = 0
    private var suffix = ""
    private var originalText: CharSequence? = null
    private var originalColors: ColorStateList? = null

    fun start(@ColorInt color: Int, suffix: String) {
        if (second == 0) {
            originalText = text
            originalColors = textColors
        }
        removeCallbacks(this)
        this.suffix = suffix
        second = TOTAL_SECOND
        setTextColor(color)
        isEnabled = false
        run()
    }

    override fun run() {
        if (second == 0) {
            text = originalText
            setTextColor(originalColors)
            isEnabled = true
            return
        }
        text = "${second}s$suffix"
        second--
        postDelayed(this, 1000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(this)
        super.onDetachedFromWindow()
    }

    companion object {
        const val TOTAL_SECOND = 60
    }
}
