package com.telvinix.frame.base;

import com.telvinix.yibankeji.R;

/**
 * The window animations a dialog can take. {@link BaseDialog} and {@link BaseDialog.Builder} both
 * implement this, so the constants read as {@code BaseDialog.ANIM_IOS} and, inside a Builder
 * subclass, as plain {@code ANIM_IOS}.
 */
public interface DialogAnimStyle {

    /** Fades in and out in place, for centred dialogs */
    int ANIM_IOS = R.style.IOSAnimStyle;

    /** Slides up from the bottom edge and back down */
    int ANIM_BOTTOM = R.style.BottomAnimStyle;
}
