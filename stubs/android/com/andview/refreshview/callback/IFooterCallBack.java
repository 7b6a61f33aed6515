/*
 * Stand-in for XRefreshView (not served): what a custom footer shows.
 */
package com.andview.refreshview.callback;

public interface IFooterCallBack {
    void onStateRefreshing();

    void onStateFinish(boolean hideFooter);

    void onStateComplete();
}
