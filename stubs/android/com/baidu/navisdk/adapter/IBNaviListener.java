/*
 * Stand-in for the Baidu navigation SDK (a renderer and router; not served): a plain stand-in that
 * lets BDNaviHelper plan, start and quit a guide. It draws no map and computes no route.
 */
package com.baidu.navisdk.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.navisdk.adapter.struct.BNHighwayInfo;
import com.baidu.navisdk.adapter.struct.BNRoadCondition;
import com.baidu.navisdk.adapter.struct.BNaviInfo;
import com.baidu.navisdk.adapter.struct.BNaviLocation;
import com.baidu.navisdk.ui.routeguide.model.RGLineItem;

import java.util.List;

/**
 * The stub guide fires only onNaviGuideEnd, when it is quit. Unlike a live SDK guide, it never
 * sends progress, arrival, lane or yaw callbacks.
 */
public interface IBNaviListener {

    enum Action { SHOW, UPDATE, HIDE }

    enum DayNightMode { DAY, NIGHT }

    enum MapStateMode { NORMAL, BROWSE }

    default void onRemainInfoUpdate(int remainDistance, int remainTime) { }
    default void onGuideInfoUpdate(BNaviInfo info) { }
    default void onRoadNameUpdate(String name) { }
    default void onHighWayInfoUpdate(Action action, BNHighwayInfo info) { }
    default void onFastExitWayInfoUpdate(Action action, String name, int distance, String id) { }
    default void onEnlargeMapUpdate(Action action, View enlargeView, String remainDistance, int progress, String roadName, Bitmap turnIcon) { }
    default void onDayNightChanged(DayNightMode mode) { }
    default void onRoadConditionInfoUpdate(double progress, List<BNRoadCondition> items) { }
    default void onMainSideBridgeUpdate(int type) { }
    default void onLaneInfoUpdate(Action action, List<RGLineItem> laneItems) { }
    default void onSpeedUpdate(String speed, boolean isOverSpeed) { }
    default void onArriveDestination() { }
    default void onArrivedWayPoint(int index) { }
    default void onLocationChange(BNaviLocation location) { }
    default void onStartYawing(String s) { }
    default void onYawingSuccess() { }
    default void onYawingArriveViaPoint(int passId) { }
    default void onNotificationShow(String s) { }
    default void onHeavyTraffic() { }
    default void onNaviGuideEnd() { }
}
