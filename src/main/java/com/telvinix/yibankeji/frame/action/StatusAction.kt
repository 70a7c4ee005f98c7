package com.telvinix.yibankeji.frame.action

import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.ui.widget.HintLayout

/**
 * A screen with a [HintLayout] over its content: the content, or an "empty" hint.
 */
interface StatusAction {

    fun getHintLayout(): HintLayout

    fun showComplete() {
        getHintLayout().hide()
    }

    fun showEmpty() {
        getHintLayout().show(R.string.hint_layout_empty)
    }
}
