/*
 * Pager title that adds a size change to the parent's color transition, scaling itself between
 * mMinScale and full size as the indicator moves onto or away from it.
 */
package com.telvinix.yibankeji.ui.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    /**
     * Smallest scale, reached when a title is fully left; the default of 0.75 shows unselected
     * titles at three quarters size, and setMinScale affects only later callbacks.
     */
    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context mContext) {
        super(mContext);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {   // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Grows linearly from mMinScale at 0 to 1 at full entry, e.g. 0.75 + 0.25 * 0.5 = 0.875
        // halfway.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {   // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of onEnter: 1 at 0 down to mMinScale at 1, e.g. (0.75 - 1) * 0.5 + 1 = 0.875
        // halfway.
        setScaleX((mMinScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((mMinScale - 1.0f) * leavePercent + 1.0f);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
