/*
 * Stand-in for MagicIndicator's title interface (not served here). A title is told when it becomes
 * or stops being the selected one, and how far it has entered or left while the pager scrolls
 * (percent 0..1; 1 when the move is complete).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
