/*
 * Stand-in for the Baidu navigation SDK (a renderer and router; not served): a plain stand-in that
 * lets BDNaviHelper plan, start and quit a guide. It draws no map and computes no route.
 */
package com.baidu.navisdk.adapter.struct;

import android.os.Bundle;

import com.baidu.navisdk.adapter.IBNRouteGuideManager;

public class BNGuideConfig {

    public static class Builder {
        public Builder params(Bundle params) { return this; }
        public Builder addViewCallback(IBNRouteGuideManager.NaviAddViewCallback callback) { return this; }

        public BNGuideConfig build() {
            return new BNGuideConfig();
        }
    }
}
