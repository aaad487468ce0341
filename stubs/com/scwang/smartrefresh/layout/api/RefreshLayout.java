// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout: the interface
// the app's code casts the layout to.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(boolean success);

    ViewGroup getLayout();

    /** Starts a refresh as a pull down would; false while a refresh or load is under way or no listener is set. */
    boolean autoRefresh();

    /** Starts a load-more as a pull up would; false while one is under way or no listener is set. */
    boolean autoLoadMore();
}
