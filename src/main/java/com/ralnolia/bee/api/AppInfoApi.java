/*
 * Posts GetAppInfo with no parameters, so every parsed reply reaches onSuccess whatever its
 * status.
 */
package com.ralnolia.bee.api;

/**
 * 获取应用信息（客服电话、微信、代理提示等）
 */
public class AppInfoApi extends BaseApi {
    public static void getAppInfo(BeeApiCallBack callBack) {
        post("GetAppInfo", null, callBack);
    }
}
