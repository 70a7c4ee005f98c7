/*
 * Stand-in for MagicIndicator's indicator interface (not served here). The navigator gives the
 * indicator the titles' bounds after each layout, then the pager position (offset 0 once a page is
 * selected).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
