package com.telvinix.frame.widget

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A password field: what is typed is shown masked.
 */
class PasswordEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        transformationMethod = PasswordTransformationMethod.getInstance()
    }
}
