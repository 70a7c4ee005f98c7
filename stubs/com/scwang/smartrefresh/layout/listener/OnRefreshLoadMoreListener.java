/* Stand-in for SmartRefreshLayout 1.x's combined refresh and load-more callback (not served here). */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
