/*
 * Stand-in for the Baidu navigation SDK (a renderer and router; not served): a plain stand-in that
 * lets BDNaviHelper plan, start and quit a guide. It draws no map and computes no route.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.baidu.navisdk.adapter.struct.BNGuideConfig;

public interface IBNRouteGuideManager {

    interface NaviAddViewCallback {
        int getViewHeight();

        View getAddedView();
    }

    View onCreate(Activity activity, BNGuideConfig config);

    void setNaviListener(IBNaviListener listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onBackPressed(boolean confirm);

    void onConfigurationChanged(Configuration newConfig);

    void stopNavi();

    void onDestroy();
}
