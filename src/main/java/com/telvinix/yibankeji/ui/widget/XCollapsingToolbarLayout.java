/*
 * Collapsing toolbar that records whether its scrims are shown and tells a single registered
 * listener only when that state flips, so repeated calls with the same value stay silent.
 */
package com.telvinix.yibankeji.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    /**
     * Last state passed in; starts false, so a first call with false sends no event.
     */
    private boolean isScrimsShown;
    private OnScrimsListener mListener;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // The animate argument is not passed on; the parent always gets true.
        super.setScrimsShown(shown, true);
        // Comparing with the stored state turns repeated calls into one event per change.
        if (isScrimsShown != shown) {
            isScrimsShown = shown;
            if (mListener != null) {
                mListener.onScrimsStateChange(this, shown);
            }
        }
    }

    public boolean isScrimsShown() {
        return isScrimsShown;
    }

    /**
     * Holds one listener; each call replaces the previous one and null stops notifications.
     */
    public void setOnScrimsListener(OnScrimsListener listener) {
        mListener = listener;
    }

    public interface OnScrimsListener {
        void onScrimsStateChange(XCollapsingToolbarLayout layout, boolean shown);
    }
}
