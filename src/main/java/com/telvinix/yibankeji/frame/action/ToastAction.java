package com.telvinix.yibankeji.frame.action;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Short toasts, shown through the application: the implementer needs no Context.
 */
public interface ToastAction {

    default void toast(CharSequence text) {
        ToastUtils.showShort(text);
    }

    default void toast(@StringRes int id) {
        ToastUtils.showShort(id);
    }
}
