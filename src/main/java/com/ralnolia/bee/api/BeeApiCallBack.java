package com.ralnolia.bee.api;

/**
 * code and msg come from the reply's status and message; data is the reply or what the wrapper
 * made of it.
 */
public interface BeeApiCallBack {

    void onSuccess(int code, String msg, Object data);

    void onFailed(int code, String msg, Object data);
}
