/*
 * Stand-in for the Baidu map SDK's BaiduMap (a renderer; the SDK is not served): it keeps the
 * status, the location layer and the overlays that the app sets, and draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class BaiduMap {

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(MapStatus mapStatus);

        void onMapDrawFrame(GL10 gl10, MapStatus mapStatus);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private OnMapRenderCallback renderCallback;
    private OnMapDrawFrameCallback drawFrameCallback;
    private OnMapLoadedCallback loadedCallback;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private final List<Overlay> overlays = new ArrayList<>();

    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        this.renderCallback = callback;
    }

    public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        this.drawFrameCallback = callback;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
    }

    void rendered() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
        if (renderCallback != null) {
            renderCallback.onMapRenderFinished();
        }
        if (drawFrameCallback != null) {
            drawFrameCallback.onMapDrawFrame(mapStatus);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /**
     * Applies the update at once; the real BaiduMap animates over time, so there getMapStatus read
     * right after this call can still show the old status.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.apply(mapStatus);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
