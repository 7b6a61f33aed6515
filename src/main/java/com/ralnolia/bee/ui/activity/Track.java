/*
 * Shows a recorded trip on a map and replays it with a moving car marker. onCreate reads the track
 * string and the isBDLocation flag from the intent, and parseTrack turns them into map points. A
 * placeholder image stays up until the map reports that it has rendered. The render callback posts
 * MSG_SHOW_TRACK to the handler, which draws the route once through drawMyRoute. That method
 * starts moveLooper, and each MSG_MOVE_TRACK message advances moveIndex and calls moveLooper again
 * after TIME_INTERVAL ms. The polyline and marker fields are shared by these steps, so drawMyRoute
 * must run before moveLooper or getAngle(int).
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.util.Distance;
import com.ralnolia.bee.util.GpsToBDUtils;
import com.ralnolia.bee.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Track extends BaseActivity {

    /**
     * Handler message codes: MSG_SHOW_TRACK draws the route, and MSG_MOVE_TRACK advances the
     * replay by one point.
     */
    public final static int MSG_SHOW_TRACK = 1;
    public final static int MSG_MOVE_TRACK = 2;
    private MapView mMapView;
    private BaiduMap mBaidumap;
    private ImageView bgImage;
    private TextView distanceTx;

    private String track;
    private boolean isBDLocation;
    private List<LatLng> latlngTrack;
    private Polyline polyline;
    private Marker marker;
    /**
     * Counts title taps for the life of the activity and is never reset.
     */
    private int clickCount = 0;
    /**
     * Step length, in the same units as latitude and longitude, that getMoveDistance scales by the
     * slope.
     */
    private final static double DISTANCE = 0.0001;
    /**
     * Delay in milliseconds between replay steps, passed to sendEmptyMessageDelayed.
     */
    private final static int TIME_INTERVAL = 200;
    /**
     * Index of the polyline point where the car marker sits; it only moves forward.
     */
    private int moveIndex = 0;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        initBanner();

        distanceTx = (TextView) findViewById(R.id.track_distance_tx);

        // Both extras are optional. A missing track leaves track null, which parseTrack turns into
        // an empty list. isBDLocation defaults to false, so the points go through the conversion.
        Intent data = getIntent();
        if (data != null) {
            try {
                track = data.getStringExtra("track");
                isBDLocation = data.getBooleanExtra("isBDLocation", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        latlngTrack = parseTrack(track, isBDLocation);
        // Fewer than two points only logs and shows a toast; the activity still opens with the
        // map, and the render callback skips drawing.
        if (latlngTrack.size() < 2) {
            LogUtil.d("bn", "need 2 point or more...");
            Toast.makeText(this, "行车轨迹太短，无法显示", Toast.LENGTH_LONG).show();
        }

        bgImage = (ImageView) findViewById(R.id.map_bg);
        mMapView = (MapView) findViewById(R.id.track_map);
        // The placeholder covers the map until the render or frame callback swaps the visibility
        // of the two views.
        bgImage.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        // Drawing waits for this callback and goes through the handler, so drawMyRoute runs on the
        // main thread after the map view has been laid out and its width and height can be read.
        mMapView.getMap().setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
            @Override
            public void onMapRenderFinished() {
                mMapView.setVisibility(View.VISIBLE);
                bgImage.setVisibility(View.GONE);
                // Two points are enough to draw a line; fewer only got the toast above.
                if (latlngTrack.size() >= 2) {
                    handle.sendEmptyMessage(MSG_SHOW_TRACK);
                }
            }
        });
        mMapView.getMap().setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback() {
            @Override
            public void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus) {

            }

            // The visibility swap is posted with runOnUiThread because view changes must happen on
            // the main thread.
            @Override
            public void onMapDrawFrame(MapStatus drawingMapStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMapView.setVisibility(View.VISIBLE);
                        bgImage.setVisibility(View.GONE);
                    }
                });
            }
        });

        // mBaidumap is assigned last, but it is only read in drawMyRoute, which runs after the
        // render callback fires.
        mBaidumap = mMapView.getMap();
    }

    /**
     * Splits the track on '|' into entries, each either 'label:lat,lng' or 'lat,lng', and reads
     * only the part after the colon. Entries that are empty, have more than one colon, or lack
     * exactly two comma-separated values are skipped. A non-numeric value makes Double.parseDouble
     * throw NumberFormatException. For example, "a:30.1,120.2|30.3,120.4" yields two points. When
     * isBDLocation is false, the raw strings go to GpsToBDUtils.convertGpsToBD, and its result
     * replaces the parsed point.
     */
    private List<LatLng> parseTrack(String track, boolean isBDLocation) {
        List<LatLng> ret = new ArrayList<LatLng>();
        if (TextUtils.isEmpty(track)) {
            return ret;
        }
        if (track.startsWith("|")) {
            track = track.replaceFirst("|", "");
        }
        // String.split takes a regex, so the bar is escaped. An empty first element produced by a
        // leading bar is dropped by the isEmpty check below.
        String[] temp = track.split("\\|");
        for (int i = 0; i < temp.length; i++) {
            String single = temp[i];
            if (!TextUtils.isEmpty(single)) {
                String[] singletemp = single.split(":");
                String[] loctemp = null;
                if (singletemp.length == 2) {
                    loctemp = singletemp[1].split(",");
                } else if (singletemp.length == 1) {
                    loctemp = singletemp[0].split(",");
                }
                if (loctemp != null && loctemp.length == 2) {
                    double lat = Double.parseDouble(loctemp[0]);
                    double lng = Double.parseDouble(loctemp[1]);
                    LatLng latlng = new LatLng(lat, lng);
                    if (!isBDLocation) {
                        latlng = GpsToBDUtils.convertGpsToBD(loctemp[0], loctemp[1]);
                    }
                    ret.add(latlng);
                }
            }
        }
        return ret;
    }


    /**
     * Adds the route line, start and end flags, and a car marker on the first point facing the
     * second. It then fits the camera to all points, starts the replay, and shows the total length
     * from Distance.lineDistance to two decimals. At least two points are needed, because
     * getAngle(0) throws otherwise.
     */
    protected void drawMyRoute(List<LatLng> list) {
        PolylineOptions polylineOptions = new PolylineOptions().color(0xFFE27F14).width(8).points(list);

        // polyline must be set before getAngle(int) and moveLooper run, since both read points
        // from it. It also serves as the handler's guard against a second draw.
        polyline = (Polyline) mBaidumap.addOverlay(polylineOptions);
        // Start and end flags mark every drawn track.
        if (list.size() >= 2) {
            MarkerOptions option = new MarkerOptions();
            option.flat(true);
            option.anchor(0.5f, 0.5f);
            option.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start));
            option.position(polylineOptions.getPoints().get(0));
            marker = (Marker) mBaidumap.addOverlay(option);
            mBaidumap.addOverlay(option);

            option = new MarkerOptions();
            option.flat(true);
            option.anchor(0.5f, 0.5f);
            option.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end));
            option.position(polylineOptions.getPoints().get(list.size() - 1));
            marker = (Marker) mBaidumap.addOverlay(option);
            mBaidumap.addOverlay(option);
        }
        // Every point goes into the bounds, and newLatLngBounds fits them into the map view's
        // current pixel width and height.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng l : list) {
            builder.include(l);
        }
        mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), mMapView.getWidth(), mMapView.getHeight()));

        MarkerOptions option = new MarkerOptions();
        option.flat(true);
        option.anchor(0.5f, 0.5f);
        option.icon(BitmapDescriptorFactory.fromResource(R.drawable.car));
        option.position(polylineOptions.getPoints().get(0));         //起始点
        option.rotate((float) getAngle(0));                                   //旋转角度
        // The last assignment leaves marker pointing at the car overlay, which moveLooper moves
        // and rotates.
        marker = (Marker) mBaidumap.addOverlay(option);
        marker.setRotate((float) getAngle(0));

        // Starts playback at moveIndex, which is 0 on the first draw.
        moveLooper();
        double distance = Distance.lineDistance(list);
        LogUtil.e("bn", "track distance = " + distance);
        distanceTx.setText(String.format("%.2f", distance));
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending MSG_MOVE_TRACK messages are removed first, so the loop cannot touch the marker
        // after the map view is destroyed.
        handle.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void actionTitle() {
        // A visible distance label is hidden on any tap. A hidden one is shown only once
        // clickCount exceeds 5, so after that the taps alternate between showing and hiding it.
        LogUtil.e("bn", "actionTitle = " + clickCount);
        clickCount++;
        if (distanceTx.getVisibility() == View.VISIBLE) {
            distanceTx.setVisibility(View.GONE);
        } else {
            if (clickCount > 5) {
                distanceTx.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Heading from point startIndex to the next point of the polyline. startIndex must have a
     * following point, or a RuntimeException is thrown.
     */
    private double getAngle(int startIndex) {
        if ((startIndex + 1) >= polyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = polyline.getPoints().get(startIndex);
        LatLng endPoint = polyline.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * The default Handler binds to the looper of the thread that creates the activity, so drawing
     * and replay steps run on the main thread.
     */
    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_TRACK:
                    // The null check on polyline makes MSG_SHOW_TRACK draw only once, even if the
                    // render callback fires again.
                    if (polyline == null) {
                        drawMyRoute(latlngTrack);
                    }
                    break;
                case MSG_MOVE_TRACK:
                    // The first draw showed point 0, so moveIndex moves on before moveLooper. The
                    // chain stops at the last index, because no further message is scheduled.
                    moveIndex++;
                    moveLooper();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns a segment into a rotation in degrees. Equal longitudes give 0 when latitude rises and
     * 180 otherwise. For any other segment, atan of the slope in degrees is shifted by -90, and
     * 180 is added when the latitude change and the slope have opposite signs. Example: from (0,0)
     * to lat 1, lng 1, the slope is 1 and atan gives 45, so the result is -45. To lat -1, lng -1,
     * the slope is also 1, but -1 times 1 is below 0, giving 45+180-90 = 135.
     */
    private double getAngle(LatLng startPoint, LatLng endPoint) {
        double slope = getSlope(startPoint, endPoint);
        if (slope == Double.MAX_VALUE) {
            if (endPoint.latitude > startPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radian = Math.atan(slope);
        double angle = 180 * (radian / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * Returns b in lat = slope * lng + b for the line through point, which is the latitude where
     * that line meets longitude 0.
     */
    private double getInterception(double slope, LatLng point) {

        double interception = point.latitude - slope * point.longitude;
        return interception;

    }

    private double getSlope(int startIndex) {
        if ((startIndex + 1) >= polyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = polyline.getPoints().get(startIndex);
        LatLng endPoint = polyline.getPoints().get(startIndex + 1);
        return getSlope(startPoint, endPoint);
    }

    /**
     * Slope is the latitude change over the longitude change. Equal longitudes return
     * Double.MAX_VALUE as a vertical sentinel, which getAngle and getMoveDistance test for.
     */
    private double getSlope(LatLng startPoint, LatLng endPoint) {
        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
        return slope;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map view state is saved into the activity bundle, just as pause, resume and destroy are
        // forwarded above.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Returns |DISTANCE*slope/sqrt(1+slope^2)|, the latitude part of a step of length DISTANCE
     * along that slope. The vertical sentinel and a zero slope return DISTANCE itself. Example:
     * slope 1 gives 0.0001/1.414, about 0.0000707.
     */
    private double getMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));

    }

    /**
     * True when travel heads toward smaller values on the axis that getStart and getEnd pick:
     * longitude for slope 0, latitude for any other slope.
     */
    private boolean isReverse(LatLng startPoint, LatLng endPoint,
                              double slope) {
        if (slope == 0) {
            if (startPoint.longitude > endPoint.longitude) {
                return true;
            }
            return false;

        }
        if (startPoint.latitude > endPoint.latitude) {
            return true;
        }
        return false;
    }

    /**
     * Picks the coordinate that a step is measured along: longitude when the slope is 0, latitude
     * otherwise. getEnd applies the same rule to the end point.
     */
    private double getStart(LatLng startPoint, double slope) {
        if (slope == 0) {
            return startPoint.longitude;
        }
        return startPoint.latitude;
    }

    private double getEnd(LatLng endPoint, double slope) {
        if (slope == 0) {
            return endPoint.longitude;
        }
        return endPoint.latitude;
    }

    /**
     * Puts the marker at point moveIndex facing point moveIndex+1 and schedules the next step. At
     * the last index it puts the marker on the end point and stops.
     */
    public void moveLooper() {
        // Needs polyline and marker from drawMyRoute. With 3 points, indexes 0 and 1 each place
        // and rotate the marker and schedule a step, while index 2 only places the marker.
        if (moveIndex < polyline.getPoints().size() - 1) {
            LatLng startPoint = polyline.getPoints().get(moveIndex);
            LatLng endPoint = polyline.getPoints().get(moveIndex + 1);
            marker.setPosition(startPoint);
            marker.setRotate((float) getAngle(startPoint, endPoint));
            handle.sendEmptyMessageDelayed(MSG_MOVE_TRACK, TIME_INTERVAL);
        } else {
            marker.setPosition(polyline.getPoints().get(moveIndex));
        }
    }

}
