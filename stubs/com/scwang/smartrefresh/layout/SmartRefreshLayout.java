/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which isn't served here.
 * A frame around one content view. Pulling down on content that can't scroll further up, then
 * letting go once the finger has travelled DISTANCE_DP, starts a refresh; pushing up on content that
 * can't scroll further down starts a load-more. While dragging, the content follows the finger at
 * half its travel (no header or footer is drawn). The screen ends each state with finishRefresh /
 * finishLoadMore; finishLoadMoreWithNoMoreData stops load-more until the next finishRefresh.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int DISTANCE_DP = 120;
    private final int touchSlop;
    private final float distance;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private int drag; // 1 pulling down, -1 pushing up, 0 neither

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a gesture; true while it is a pull or push this layout has taken over. */
    private boolean track(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) return false;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == 0 && !refreshing && !loading) {
                    if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                        drag = 1;
                    } else if (dy < -touchSlop && enableLoadMore && !noMoreData
                            && !content.canScrollVertically(1)) {
                        drag = -1;
                    }
                }
                if (drag != 0) content.setTranslationY((drag > 0 ? Math.max(0f, dy) : Math.min(0f, dy)) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int ended = drag;
                drag = 0;
                if (ended == 0) break;
                content.setTranslationY(0f);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ended * dy >= distance) {
                    if (ended > 0 && refreshListener != null) {
                        refreshing = true;
                        refreshListener.onRefresh(this);
                    } else if (ended < 0 && loadMoreListener != null) {
                        loading = true;
                        loadMoreListener.onLoadMore(this);
                    }
                }
                return true;
        }
        return drag != 0;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Ends a refresh; the list starts over, so loading more is possible again. */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        noMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }
}
