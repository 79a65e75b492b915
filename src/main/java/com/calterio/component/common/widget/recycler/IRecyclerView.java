/*
 * Contract for a list screen that switches between refresh, load-more, loading and empty states;
 * showEmptyView takes NET_ERR or NO_DATA.
 */
package com.calterio.component.common.widget.recycler;

import java.util.List;

public interface IRecyclerView {

    int NET_ERR = 0;

    int NO_DATA = 1;

    void setPullLoadEnable(boolean enable);

    void stopRefresh();

    void stopLoadMore();

    void showEmptyView(int type);

    void showRecycler(List dataList, boolean isSuccess);

    void showLoadingView();

    void hideLoadingView();

    void showData(Object data);
}
