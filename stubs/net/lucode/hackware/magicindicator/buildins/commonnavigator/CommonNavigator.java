/*
 * Stand-in for MagicIndicator's CommonNavigator (not served here): a horizontally scrolling strip of
 * the adapter's titles (getTitleContainer) over its indicator, built when attached to a
 * MagicIndicator. Page 0 is selected at first; after that the selected title follows
 * onPageSelected and onPageScrolled, and the strip scrolls so the selected title sits at
 * scrollPivotX of its width.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter adapter;
    private float scrollPivotX = 0.5f;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<Rect> titleBounds = new ArrayList<>();
    private int selected;
    private float lastPosition;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public float getScrollPivotX() {
        return scrollPivotX;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /** The row of title views; null until the navigator is attached to a MagicIndicator. */
    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    @Override
    public void onAttachToContainer() {
        Context context = getContext();
        removeAllViews();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        FrameLayout strip = new FrameLayout(context);
        scrollView.addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = adapter == null ? null : adapter.getIndicator(context);
        if (indicator instanceof View) {
            strip.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer = new LinearLayout(context);
        strip.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            titleContainer.addView((View) adapter.getTitleView(context, i),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        select(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            int x = titleContainer.getLeft();
            // Each title passes on only its outer bounds, which is all this stub's indicators ever
            // use. The library's navigator instead passes position data that also holds each
            // title's content bounds, so indicators there can measure the text itself.
            titleBounds.add(new Rect(x + title.getLeft(), title.getTop(), x + title.getRight(), title.getBottom()));
        }
        if (indicator != null) indicator.onPositionDataProvide(titleBounds);
        follow(selected, 0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null) return;
        int count = titleContainer.getChildCount();
        boolean leftToRight = position + positionOffset < lastPosition;
        lastPosition = position + positionOffset;
        if (positionOffset == 0f) {
            select(position);
        } else if (position + 1 < count) {
            title(position).onLeave(position, count, positionOffset, leftToRight);
            title(position + 1).onEnter(position + 1, count, positionOffset, leftToRight);
        }
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        follow(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (titleContainer == null) return;
        select(position);
        if (indicator != null) indicator.onPageScrolled(position, 0f, 0);
        follow(position, 0f);
    }

    /** Makes one title fully selected and every other one fully deselected. */
    private void select(int index) {
        int count = titleContainer.getChildCount();
        if (index < 0 || index >= count) return;
        selected = index;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = title(i);
            if (i == index) {
                title.onEnter(i, count, 1f, false);
                title.onSelected(i, count);
            } else {
                title.onLeave(i, count, 1f, false);
                title.onDeselected(i, count);
            }
        }
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    /** Scrolls the strip so the point between two titles' centres sits at scrollPivotX. */
    private void follow(int position, float offset) {
        if (position < 0 || position >= titleBounds.size()) return;
        float x = titleBounds.get(position).exactCenterX();
        if (position + 1 < titleBounds.size()) x += (titleBounds.get(position + 1).exactCenterX() - x) * offset;
        scrollView.scrollTo((int) (x - getWidth() * scrollPivotX), 0);
    }
}
