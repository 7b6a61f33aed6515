/*
 * Shows a planned route: a straight line between the start and end points on a map, plus the
 * straight-line distance in kilometres. Everything comes from the RoutePlanBean passed in the
 * intent.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.RoutePlanBean;
import com.ralnolia.bee.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划结果（屏幕 52）：地图上连起起点和终点，显示直线距离
 */
public class RouteResult extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_result);
		initBanner();
		// The "route_plan" extra is required. The coordinates below are read from it without a
		// check.
		RoutePlanBean plan = (RoutePlanBean) getIntent().getSerializableExtra("route_plan");
		LatLng start = new LatLng(plan.start_latitude, plan.start_longitude);
		LatLng end = new LatLng(plan.end_latitude, plan.end_longitude);
		List<LatLng> line = new ArrayList<LatLng>();
		line.add(start);
		line.add(end);
		BaiduMap map = ((MapView) findViewById(R.id.map)).getMap();
		// The line joins just the two end points, so it is a straight segment, not a road path.
		map.addOverlay(new PolylineOptions().color(0xFFE27F14).width(8).points(line));
		// Centres the map on the start point at zoom level 13.
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(start, 13f));
		TextView distance = (TextView) findViewById(R.id.route_distance_tx);
		// DistanceUtil returns metres, and dividing by 1000 gives kilometres. For example, 12345 m
		// becomes 12.345 and is passed to the format string.
		distance.setText(String.format(getString(R.string.text_route_distance), DistanceUtil.getDistance(start, end) / 1000));
	}
}
