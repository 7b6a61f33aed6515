/*
 * Receives one int index when a permission check reports its result.
 */
package com.ralnolia.bee.util;

/**
 * 为方便引擎权限校验结果回调
 */

public interface IPermissionsCallback {

    void onResult(int index);

}
