/*
 * Stand-in for the Baidu navigation SDK (a renderer and router; not served): a plain stand-in that
 * lets BDNaviHelper plan, start and quit a guide. It draws no map and computes no route.
 */
package com.baidu.navisdk.adapter.struct;

import android.content.Context;

public class BNTTsInitConfig {

    public static class Builder {
        public Builder context(Context context) { return this; }
        public Builder sdcardRootPath(String path) { return this; }
        public Builder appFolderName(String name) { return this; }
        public Builder appId(String id) { return this; }
        public Builder appKey(String key) { return this; }
        public Builder secretKey(String key) { return this; }

        public BNTTsInitConfig build() {
            return new BNTTsInitConfig();
        }
    }
}
