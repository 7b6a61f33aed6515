/*
 * Stand-in for the Baidu navigation SDK (a renderer and router; not served): a plain stand-in that
 * lets BDNaviHelper plan, start and quit a guide. It draws no map and computes no route.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.struct.BNGuideConfig;
import com.baidu.navisdk.adapter.struct.BNTTsInitConfig;

import java.util.List;

public class BaiduNaviManagerFactory {

    /** The SDK's id of the guide's quit control. */
    public static final int QUIT_ID = 1711865928;

    public interface BaiduNaviManager {
        boolean isInited();
    }

    public interface CommonSettingManager {
        void setMultiRouteEnable(boolean enable);
    }

    public interface RoutePlanManager {
        /** Posts 1000 (planning), then 1002 (planned) or 1003 (failed) to the handler. */
        void routePlan(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler);
    }

    public interface TTSManager {
        void initTTS(BNTTsInitConfig config);
    }

    public static BaiduNaviManager getBaiduNaviManager() {
        // Always reports initialised, with no init call needed, while the real SDK reports true
        // only once its own initialisation has finished.
        return () -> true;
    }

    public static CommonSettingManager getCommonSettingManager() {
        return enable -> { };
    }

    public static RoutePlanManager getRoutePlanManager() {
        // The arguments preference and extras are ignored, and no route is looked up. Planning
        // counts as done (1002) when there are at least two nodes, each within ±90 latitude and
        // ±180 longitude and not at 0,0. Otherwise it fails (1003).
        return (nodes, preference, extras, handler) -> {
            handler.sendEmptyMessage(1000);
            boolean valid = nodes.size() >= 2;
            for (BNRoutePlanNode n : nodes) {
                valid &= Math.abs(n.getLatitude()) <= 90 && Math.abs(n.getLongitude()) <= 180
                        && (n.getLatitude() != 0 || n.getLongitude() != 0);
            }
            handler.sendEmptyMessage(valid ? 1002 : 1003);
        };
    }

    public static TTSManager getTTSManager() {
        return config -> { };
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return new Guide();
    }

    /** A guide view with a quit control; quitting ends the guide. */
    private static class Guide implements IBNRouteGuideManager {
        private IBNaviListener listener;
        private boolean running;

        @Override
        public View onCreate(Activity activity, BNGuideConfig config) {
            FrameLayout view = new FrameLayout(activity);
            TextView text = new TextView(activity);
            text.setText("导航中");
            view.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            Button quit = new Button(activity);
            quit.setId(QUIT_ID);
            quit.setText("退出导航");
            quit.setOnClickListener(v -> stopNavi());
            view.addView(quit, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
            running = true;
            return view;
        }

        @Override
        public void setNaviListener(IBNaviListener listener) {
            this.listener = listener;
        }

        /**
         * These lifecycle and back-press calls do nothing here, unlike the SDK's guide. Only
         * stopNavi, or the quit button, ends the guide and tells the listener.
         */
        @Override public void onStart() { }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public void onStop() { }
        @Override public void onBackPressed(boolean confirm) { }
        @Override public void onConfigurationChanged(Configuration newConfig) { }
        @Override public void onDestroy() { }

        @Override
        public void stopNavi() {
            if (running) {
                running = false;
                if (listener != null) {
                    listener.onNaviGuideEnd();
                }
            }
        }
    }
}
