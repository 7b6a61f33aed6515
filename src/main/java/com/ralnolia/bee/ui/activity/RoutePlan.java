/*
 * Lets the user choose a start and an end point for a route, then hands both to another screen.
 * Text typed into either field is sent to a point-of-interest suggestion task. Results appear
 * under whichever field last gained focus, and tapping one copies that place's coordinates into a
 * shared RoutePlanBean. The start point can also come from the cached device location once the map
 * loads, or from the map's location data when the start field is emptied. The map stays hidden
 * behind a placeholder image until it renders or draws a frame, and the confirm button forwards
 * the bean only when all four coordinates are set.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.RoutePlanBean;
import com.ralnolia.bee.ui.adapter.PositionEntity;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.editlibrary.BSearchEdit;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.SmallPoiSearchTask;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RoutePlan extends BaseActivity implements View.OnClickListener {

	private TextView txt_current_city;

	private TextView txt_current_rule;

	private EditText edit_start;

	private EditText edit_end;

	private Button btn_ok;

	private BSearchEdit startSearchEdit;

	private BSearchEdit endSearchEdit;

	private MapView mapView;

	private BaiduMap mapController;

	private MyLocationData locationData;

	private SmallPoiSearchTask mTask;

	/**
	 * Addresses from the latest suggestion result, kept in the same order as positionEntities, so
	 * one tapped position indexes both lists.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	/**
	 * Passed to every suggest call. The city label toggles it between current city (true) and
	 * nationwide (false).
	 */
	private boolean cityLimit = true;

	/**
	 * Set to 1 when the start field gains focus and 2 for the end field. It stays 0 until either
	 * field gains focus, and while it is 0 results are shown under neither field.
	 */
	private int searchType;

	private ImageView map_bg;

	/**
	 * Its coordinates start unset; onClick checks each one for null before forwarding.
	 */
	private RoutePlanBean routePlanBean;

	/**
	 * Replaced on every search result. Suggestion taps index into it, so it must match the list
	 * whose addresses are on screen.
	 */
	private List<PositionEntity> positionEntities;

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.route_plan);

		initBanner();

		txt_current_city = (TextView) findViewById(R.id.txt_current_city);
		txt_current_city.setOnClickListener(this);

		txt_current_rule = (TextView) findViewById(R.id.txt_current_rule);
		txt_current_rule.setOnClickListener(this);

		edit_start = (EditText) findViewById(R.id.edit_start);
		edit_end = (EditText) findViewById(R.id.edit_end);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.map);
		map_bg = (ImageView) findViewById(R.id.map_bg);

		// initMap must run before setupSearch, because the text watchers use mapController and
		// routePlanBean, which initMap creates.
		initMap();

		setupSearch();
	}

	private void initMap() {
		// The placeholder stays up and the map stays invisible until one of the callbacks below
		// swaps them.
		map_bg.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.INVISIBLE);
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);

		// Show the map and hide the placeholder image once the map has been drawn
		mapView.getMap().setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {

			@Override
			public void onMapRenderFinished() {
				mapView.setVisibility(View.VISIBLE);
				map_bg.setVisibility(View.GONE);
			}

		});

		mapView.getMap().setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback() {

			@Override
			public void onMapDrawFrame(GL10 paramGL10, MapStatus paramMapStatus) {
			}

			@Override
			public void onMapDrawFrame(MapStatus paramMapStatus) {
				// The swap is posted with runOnUiThread, so the view changes happen on the UI
				// thread whichever thread delivers the frame.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mapView.setVisibility(View.VISIBLE);
						map_bg.setVisibility(View.GONE);
					}
				});
			}
		});

		mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// If no location is cached, the start stays unset until the user picks a
				// suggestion or clears the start field.
				BDLocation bdLoc = Cache.getCache().getLocation();
				if (bdLoc != null) {
					setCurrentLocation(bdLoc);

					routePlanBean.start_longitude = bdLoc.getLongitude();
					routePlanBean.start_latitude = bdLoc.getLatitude();
				}
			}
		});

		// Created after the callbacks are registered; the load callback reads it only when it
		// fires later.
		routePlanBean = new RoutePlanBean();

		mapController = mapView.getMap();
		mapController.setMyLocationEnabled(true);
	}

	private void setupSearch() {
		// The label is set before the watcher is attached, so it starts no search. The start
		// coordinates then come from the map-load callback.
		edit_start.setText(getString(R.string.input_current_location));
		edit_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchType = 1;
				}
			}
		});

		edit_start.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit, including clearing the field, sends the whole current text for
				// suggestions, limited or not by cityLimit.
				mTask.suggest(s.toString(), cityLimit);

				// An empty start field falls back to the current location
				if (s.toString().length() == 0) {
					// Reads the location data that setCurrentLocation put on the map. If there is
					// none, the start keeps whatever coordinates it had.
					MyLocationData current = mapController.getLocationData();
					if (current != null) {
						routePlanBean.start_latitude = current.latitude;
						routePlanBean.start_longitude = current.longitude;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		startSearchEdit = new BSearchEdit(RoutePlan.this, edit_start, 300);
		startSearchEdit.build();
		startSearchEdit.setTextClickListener(new BSearchEdit.TextClickListener() {

			@Override
			public void onTextClick(int position, String text) {
				edit_start.setText(text);
				edit_start.setSelection(edit_start.getText().length());

				// position indexes the shown address list, which onResult built from
				// positionEntities in the same order, so the same index gives that place's
				// coordinates.
				routePlanBean.start_latitude = positionEntities.get(position).location.latitude;
				routePlanBean.start_longitude = positionEntities.get(position).location.longitude;

				// Hides the keyboard once a suggestion is chosen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_start.getWindowToken(), 0);
			}
		});

		edit_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchType = 2;
				}
			}
		});

		edit_end.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTask.suggest(s.toString(), cityLimit);

				if (s.toString().length() == 0) {
					// Clearing the end field unsets its coordinates, so confirm does nothing until
					// a new end point is picked.
					routePlanBean.end_latitude = null;
					routePlanBean.end_longitude = null;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		endSearchEdit = new BSearchEdit(RoutePlan.this, edit_end, 300);
		endSearchEdit.build();
		endSearchEdit.setTextClickListener(new BSearchEdit.TextClickListener() {

			@Override
			public void onTextClick(int position, String text) {
				edit_end.setText(text);
				edit_end.setSelection(edit_end.getText().length());

				routePlanBean.end_latitude = positionEntities.get(position).location.latitude;
				routePlanBean.end_longitude = positionEntities.get(position).location.longitude;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_end.getWindowToken(), 0);
			}
		});

		// Created last; the watchers reach it only on later text changes, after setupSearch has
		// returned.
		mTask = new SmallPoiSearchTask(new SmallPoiSearchTask.OnSearchTaskResult() {

			@Override
			public void onResult(List<PositionEntity> result) {
				positionEntities = result;

				// Rebuilt in place from the result's addresses before being handed to the field
				// selected by searchType.
				list.clear();
				for (PositionEntity poiInfo : result) {
					list.add(poiInfo.address);
				}
				// Deliver suggestions to whichever field is being edited
				if (searchType == 1) {
					startSearchEdit.setSearchList(list);
				}
				else if (searchType == 2) {
					endSearchEdit.setSearchList(list);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == txt_current_city) {
			// The current label text decides the mode: the current-city label switches to
			// nationwide and turns off the limit, and any other text switches back.
			if (txt_current_city.getText().toString().contentEquals(getString(R.string.text_current_city))) {
				txt_current_city.setText(getString(R.string.text_nationwide));
				txt_current_city.setTextColor(getResources().getColor(R.color.label_blue));

				cityLimit = false;
			} else {
				txt_current_city.setText(getString(R.string.text_current_city));
				txt_current_city.setTextColor(getResources().getColor(R.color.label_green));

				cityLimit = true;
			}
		} else if (v == txt_current_rule) {
			setScreen(NavigationActivity.SCREEN_RULE);
		} else if (v == btn_ok) {
			// If any coordinate is missing the tap does nothing. For example, a start set from the
			// cached location but no end chosen returns at the end_latitude check.
			if (routePlanBean.start_latitude == null) { return; }
			if (routePlanBean.start_longitude == null) { return; }
			if (routePlanBean.end_latitude == null) { return; }
			if (routePlanBean.end_longitude == null) { return; }

			// The bean travels to the next screen as the "route_plan" extra on the intent built by
			// BaseActivity.
			Intent intent = getIntent(52);
			intent.putExtra("route_plan", routePlanBean);

			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Exceptions while releasing the map or the search task are caught, so destruction carries
		// on past them.
		try {
			if (mapView != null) {
				mapView.onDestroy();
			}
			if (mTask != null) {
				mTask.destory();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (mapView != null) {
				// The map view's resume and pause follow the activity's own lifecycle calls.
				mapView.onResume();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			if (mapView != null) {
				mapView.onPause();
			}
		} catch (Exception e) {
		}
	}

	private void setCurrentLocation(BDLocation location) {
		try {
			// Builds the location marker from the fix's coordinates, with its radius as the
			// accuracy and a fixed direction.
			locationData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			if (mapView != null && mapController != null) {
				mapController.setMyLocationData(locationData);

				// Centres the map on the fix at zoom 17 with an animated move, but only when both
				// map references exist.
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0f);
				if (mapStatus != null) {
					mapController.animateMapStatus(mapStatus);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
