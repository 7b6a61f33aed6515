/*
 * Stand-in for XRefreshView (not served): what a custom header shows.
 */
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);
}
