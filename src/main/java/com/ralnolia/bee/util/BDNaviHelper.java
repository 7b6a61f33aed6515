/*
 * Lets the user pick a destination from live place suggestions, then plans a driving route from
 * the cached current location to it and hands the turn-by-turn guidance view to the host through
 * onNaviCallBack. getSelectEndView sends typed text to PoiSearchTask and turns list taps into
 * either a further search or route planning. Planning results reach a main-thread Handler, which
 * on success creates the guidance view and starts it. The host must forward its lifecycle,
 * configuration, back and key events to the public on* methods. endNavi tears down guidance, the
 * search task and the cached manager, so the next session starts fresh.
 */
package com.ralnolia.bee.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;
import com.baidu.navisdk.adapter.IBNaviListener;
import com.baidu.navisdk.adapter.struct.BNGuideConfig;
import com.baidu.navisdk.adapter.struct.BNHighwayInfo;
import com.baidu.navisdk.adapter.struct.BNRoadCondition;
import com.baidu.navisdk.adapter.struct.BNTTsInitConfig;
import com.baidu.navisdk.adapter.struct.BNaviInfo;
import com.baidu.navisdk.adapter.struct.BNaviLocation;
import com.baidu.navisdk.ui.routeguide.model.RGLineItem;
import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.adapter.PositionEntity;
import com.ralnolia.bee.ui.adapter.RecomandAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BDNaviHelper {
    /**
     * Created anew on each getSelectEndView call and destroyed in onDestroy, so endNavi also ends
     * the search task.
     */
    private PoiSearchTask mTask;
    /**
     * Shared by the list view and mTask; its mode decides what tapping a row does.
     */
    private RecomandAdapter mRecomandAdapter;
    private static final String TAG = "BDNaviHelper";
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    private Activity activity;
    /**
     * Set by initDirs to the external storage root, or null when storage is not mounted.
     */
    private String mSDCardPath = null;
    private Handler mHandler = null;
    /**
     * Time in milliseconds of the last counted back press in onKeyDown. Starting at 0 means the
     * first press always falls outside the 2000 ms window and only shows the hint.
     */
    private long firstTime = 0;
    /**
     * Filled lazily by routeGuideManager() and cleared in endNavi, so each guidance session
     * fetches the manager again.
     */
    private IBNRouteGuideManager mRouteGuideManager;
    private onNaviCallBack mCallBack;
    /**
     * Inflated on the first call and reused afterwards. Later calls bind it to a new adapter and
     * task.
     */
    private LinearLayout view;
    /**
     * Shown from the moment a row starts routing until planning ends; each failure path dismisses
     * it.
     */
    private ProgressDialog dialog;

    public BDNaviHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the callback that is used later by the close button, by a successful route plan and
     * by guide end. Returns the inflated panel for the host to show.
     */
    public View getSelectEndView(final onNaviCallBack callBack) {
        this.mCallBack = callBack;
        if (view == null) {
            view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.activity_poisearch, null);
        }
        view.setTag("SelectEnd");
        final EditText keywordSearchBar = (EditText) view.findViewById(R.id.poi_search_et);
        TextView close = (TextView) view.findViewById(R.id.action_bar_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onSelectEndClose();
                }
            }
        });
        mRecomandAdapter = new RecomandAdapter(activity);
        mTask = new PoiSearchTask(mRecomandAdapter);

        keywordSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Each keystroke that leaves text asks for suggestions, which fill
                // mRecomandAdapter.
                if (cs != null && cs.length() > 0) {
                    mTask.suggest(cs.toString());
                } else {
                    // 重要！  如果编辑框清空  则清空适配器数据
                    mRecomandAdapter.setPositionEntities(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Hides the soft keyboard whenever the search field loses focus.
        keywordSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keywordSearchBar.getWindowToken(), 0);

                }
            }
        });

        TextView mEmptyTx = (TextView) view.findViewById(R.id.list_empty_tx);
        // Blank text, so an empty result list shows nothing instead of the layout's default text.
        mEmptyTx.setText("");
        ListView mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setEmptyView(mEmptyTx);
        mListView.setAdapter(mRecomandAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final PositionEntity pos = (PositionEntity) mRecomandAdapter.getItem(position);

                // Mode 0 starts routing to the tapped entry. Mode 1 runs a full search on its
                // address, which refills the list. Any other mode does nothing.
                switch (mRecomandAdapter.getMode()) {
                    case 0:
                        // Clearing the field fires onTextChanged with empty text, which also
                        // empties the adapter.
                        keywordSearchBar.setText("");
                        //初始化导航
                        dialog = ProgressDialog.show(activity, "", "初始化引擎并算路中...", true, false);
                        // The dialog is shown before any check, so each failure branch below, and
                        // in calRoutePlanNode, must dismiss it.
                        if (initDirs()) {
                            // Multi-route mode is turned on before every plan request.
                            BaiduNaviManagerFactory.getCommonSettingManager().setMultiRouteEnable(true);
                            calRoutePlanNode(pos);
                        } else {
                            dialog.dismiss();
                        }
                        break;
                    case 1:
                        //搜索地点
                        mTask.search(pos.address);
                        break;
                }


            }
        });
        return view;
    }


    /**
     * Returns false when external storage is not mounted or creating the "Ralnolia" folder throws.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // A folder named "Ralnolia" under the storage root. If it already exists, the method
        // succeeds without touching it.
        File f = new File(mSDCardPath, "Ralnolia");
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // Only the plain mounted state counts. A read-only mount reports a different state string
        // and yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * 初始化导航
     *
     * @param pos
     */
    private void initNavi(final PositionEntity pos) {
    }

    private void calRoutePlanNode(PositionEntity pos) {
        // Without an initialised navigation SDK, the dialog is dismissed and a toast is shown
        // instead of planning.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            // The start point is the location held in Cache. A missing location, entity or entity
            // location aborts with a log entry and closes the dialog.
            BDLocation loc = Cache.getCache().getLocation();
            if (loc == null || pos == null || pos.location == null) {
                Log.e(TAG, "loc == null || pos == null || pos.location == null");
                dialog.dismiss();
                return;
            }

            BNRoutePlanNode sNode = new BNRoutePlanNode.Builder()
                    .longitude(loc.getLongitude())
                    .latitude(loc.getLatitude())
                    .build();

            BNRoutePlanNode eNode = new BNRoutePlanNode.Builder()
                    .longitude(pos.location.longitude)
                    .latitude(pos.location.latitude)
                    .build();

            if (sNode != null && eNode != null) {
                routePlanToNavi(sNode, eNode);
            }
        } else {
            dialog.dismiss();
            Toast.makeText(activity, "导航还未初始化!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plans from sNode to eNode in that list order. Results come back as messages on a Handler
     * bound to the main looper, so toasts and view creation run on the UI thread.
     */
    private void routePlanToNavi(final BNRoutePlanNode sNode, final BNRoutePlanNode eNode) {
        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        list.add(eNode);

        Bundle bundle = new Bundle();
        bundle.putInt("calc_route_vehicle_type", 1);

        BaiduNaviManagerFactory.getRoutePlanManager().routePlan(
                list,
                1,
                bundle, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Codes 1003, 1002 and 1000 are the failure, success and in-progress
                        // results named in the comments below. Other codes are ignored.
                        switch (msg.what) {
                            // 算路失败
                            case 1003:
                                Toast.makeText(activity, "算路失败", Toast.LENGTH_SHORT).show();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                break;
                            // 算路成功
                            case 1002:
                                Toast.makeText(activity, "行程规划成功，准备进入导航", Toast.LENGTH_SHORT).show();

                                // The guidance view is created and handed over only when a
                                // callback is registered.
                                if (mCallBack != null) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    View view = setNaviView();
                                    mCallBack.onNaviStart(view);
                                }
                                // Drives the guide manager straight to started and resumed after
                                // creation. This runs even without a callback, in which case
                                // routeGuideManager() fetches the manager here.
                                onStart();
                                onResume();
                                break;
                            // 算路中
                            case 1000:
                                Toast.makeText(activity, "行程规划中...", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 初始化TTS
     */
    private void initTTS() {

        BNTTsInitConfig config = new BNTTsInitConfig.Builder()
                .context(activity)
                .sdcardRootPath(mSDCardPath)
                .appFolderName("Ralnolia")
                .appId("YOUR_TTS_APP_ID")
                .appKey("YOUR_TTS_APP_KEY")
                .secretKey("YOUR_TTS_SECRET_KEY")
                .build();
        BaiduNaviManagerFactory.getTTSManager().initTTS(config);
    }

    /**
     * Lazily fetches the SDK's route guide manager and caches it until endNavi clears it.
     */
    private IBNRouteGuideManager routeGuideManager() {
        if (mRouteGuideManager == null) {
            mRouteGuideManager = BaiduNaviManagerFactory.getRouteGuideManager();
        }
        return mRouteGuideManager;
    }

    private View naviView = null;

    /**
     * Creates the guidance view with full-screen support and the bottom-view callback, and
     * registers mNaviListener. The success handler runs this before onStart and onResume.
     */
    private View setNaviView() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_support_full_screen", true);
        BNGuideConfig.Builder builder = new BNGuideConfig.Builder();
        builder.params(bundle);
        builder.addViewCallback(mOnNavigationListener);
        naviView = routeGuideManager().onCreate(activity, builder.build());

        routeGuideManager().setNaviListener(mNaviListener);

        return naviView;
    }

    /**
     * The forwarding methods from here to onConfigurationChanged act only once the navigation SDK
     * reports it is initialised. Otherwise they do nothing.
     */
    public void onStart() {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            routeGuideManager().onStart();
        }
    }

    public void onResume() {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            routeGuideManager().onResume();
        }

    }

    public void onPause() {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            routeGuideManager().onPause();
        }
    }

    public void onStop() {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            routeGuideManager().onStop();
        }
    }

    public void onBackPressed() {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            routeGuideManager().onBackPressed(false);
        }
    }

    public void onDestroy() {
        // Also requires a cached manager, so it never fetches one just to destroy it. The search
        // task is destroyed in any case.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited() && mRouteGuideManager != null) {
            mRouteGuideManager.onDestroy();
        }

        if (mTask != null) {
            mTask.destory();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            routeGuideManager().onConfigurationChanged(newConfig);
        }
    }


    /**
     * Reports zero height and no added view, so nothing extra is placed at the bottom of the
     * guidance page.
     */
    private IBNRouteGuideManager.NaviAddViewCallback mOnNavigationListener =  new IBNRouteGuideManager.NaviAddViewCallback() {
        /**
         * 如果使用开发者提供的现成类型，则返回相应类型的view的高度。
         * 如果使用自定义类型，开发者要自己计算高度。
         * @return
         *
         * 如果返回的高度为0，则悬浮窗口将会在屏幕的最底部显示
         * 如果返回的高度大于0，则悬浮窗口将会根据返回值的大小距离底部的距离
         */
        @Override
        public int getViewHeight() {
            return 0;
        }

        /*
         * 这个接口作为一个回调接口，即如果有view要加载到诱导页面的底部时的窗口的View，则返回该View。
         * 如果开发者要自定义该view的布局，则在这个回调函数中返回加载好内容的view
         */
        @Override
        public View getAddedView() {
            return null;
        }
    };

    /**
     * Of all these callbacks, only onNaviGuideEnd acts. The others are left empty.
     */
    private IBNaviListener mNaviListener = new IBNaviListener() {
        @Override
        public void onRemainInfoUpdate(int remainDistance, int remainTime) {

        }

        /**
         * 各个算路点passid是以1开始，由递增，逐个检索更新的
         * @param msg
         */
        public void onViaListRemainInfoUpdate(android.os.Message msg) {

        }

        @Override
        public void onGuideInfoUpdate(BNaviInfo info) {
        }

        @Override
        public void onRoadNameUpdate(String name) {

        }

        @Override
        public void onHighWayInfoUpdate(IBNaviListener.Action action, BNHighwayInfo info) {
        }

        @Override
        public void onFastExitWayInfoUpdate(IBNaviListener.Action action, String name, int distance, String id) {

        }

        @Override
        public void onEnlargeMapUpdate(IBNaviListener.Action action, View enlargeView, String remainDistance, int progress, String roadName, Bitmap turnIcon) {

        }

        @Override
        public void onDayNightChanged(IBNaviListener.DayNightMode mode) {

        }

        @Override
        public void onRoadConditionInfoUpdate(double progress, List<BNRoadCondition> items) {

        }

        @Override
        public void onMainSideBridgeUpdate(int type) {

        }

        @Override
        public void onLaneInfoUpdate(IBNaviListener.Action action, List<RGLineItem> laneItems) {

        }

        @Override
        public void onSpeedUpdate(String speed, boolean isOverSpeed) {
        }

        @Override
        public void onArriveDestination() {
            // 如果不需要诱导界面停留在上面，则调用endNavi()
        }

        @Override
        public void onArrivedWayPoint(int index) {

        }

        @Override
        public void onLocationChange(BNaviLocation location) {

        }

        /**
         * 底图状态发生变化会触发此接口
         */

        public void onMapStateChange(IBNaviListener.MapStateMode mapStat) {
        }

        // 开始偏航算路
        @Override
        public void onStartYawing(String s) {

        }

        @Override
        public void onYawingSuccess() {

        }

        @Override
        public void onYawingArriveViaPoint(int passId) {

        }

        // 在诱导的时候显示一些文字，会在诱导页面的下部，和三角形，实时公交结合的那个
        @Override
        public void onNotificationShow(String s) {
        }

        @Override
        public void onHeavyTraffic() {
        }

        // 导航结束
        @Override
        public void onNaviGuideEnd() {
            // The SDK may call this off the UI thread, so endNavi is posted to it. This happens
            // only when a callback is registered.
            if (mCallBack != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endNavi();
                    }
                });


            }

        }
    };


    /**
     * A back press more than 2000 ms after the last counted one only shows a hint and records its
     * time. A press within 2000 ms exits. Example: firstTime 0, a press at 10000 gives 10000 >
     * 2000, so the hint shows and firstTime becomes 10000. A press at 11500 gives 1500, which is
     * not over 2000, so navigation exits. Any key other than back returns false, leaving it to the
     * host.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // 两秒内再次按返回键才退出导航
            if (secondTime - firstTime > 2000) {
                Toast.makeText(activity, "再按一次退出导航", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            }
            performExit();
            endNavi();
            return true;
        }
        return false;
    }

    /**
     * Forwards back to the guide manager and then clicks the view found by bnav_rg_cp_quit inside
     * the guidance view, logging whether a click handler ran. This does nothing more when naviView
     * or that child is absent.
     */
    public void performExit() {
        routeGuideManager().onBackPressed(false);


        if (naviView != null) {
            // 模拟点击导航界面中的退出按钮
            View view = naviView.findViewById(bnav_rg_cp_quit);
            if (view != null) {
                boolean res = view.performClick();
                LogUtil.e(TAG, "performClick exit = " + res);
            }
        }
    }


    /**
     * View id that performExit looks up inside naviView.
     */
    private static final int bnav_rg_cp_quit = 1711865928;

    /**
     * Order matters: the host is told first, then guidance is stopped, then the manager and search
     * task are destroyed. A later getSelectEndView call creates a new task.
     */
    public void endNavi() {

        if (mCallBack != null) {
            mCallBack.onNaviEnd();
        }

        ///注意：如果要退出诱导，需要执行如下方法，否则诱导打开的页面不会关闭
        routeGuideManager().stopNavi();

        onDestroy();

        // Cleared after destruction so the next session's routeGuideManager() call fetches a fresh
        // manager and setNaviView builds a new view.
        mRouteGuideManager = null;
        naviView = null;

    }


    /**
     * Host-side events: the picker's close button was tapped, a guidance view is ready to display,
     * and navigation has ended.
     */
    public interface onNaviCallBack {

        /**
         * 键盘选点的关闭按钮关闭
         */
        void onSelectEndClose();


        /**
         * Receives the view built by setNaviView, or null if the SDK returned none. The host is
         * expected to display it.
         */
        void onNaviStart(View view);

        /**
         * Called before stopNavi and before teardown, while the manager is still cached.
         */
        void onNaviEnd();

    }

}
