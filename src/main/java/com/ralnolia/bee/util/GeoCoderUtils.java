/*
 * Looks up a street address for a latitude and longitude pair through the map SDK's GeoCoder and
 * hands it to a GeoCoderCallBack. The constructor registers this object as the coder's listener,
 * and reverseGeoCode starts the lookup. onGetReverseGeoCodeResult then delivers the address, or an
 * empty string on a null or failed result. It destroys the coder on both paths, so one instance
 * serves one reverse lookup.
 */
package com.ralnolia.bee.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class GeoCoderUtils implements OnGetGeoCoderResultListener {
    private GeoCoder mSearch = null;
    private GeoCoderCallBack mCallback;

    public GeoCoderUtils() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

    }

/**
 * Must be set before the result arrives, or the address is dropped.
 */
public void setCallBack(GeoCoderCallBack mCallBack){
    this.mCallback = mCallBack;
}

    public void reverseGeoCode(double lat,double lng){
        LatLng ptCenter = new LatLng(lat,lng);
        LogUtil.d("GeoCoderUtils","reverseGeoCode = " + lat +" "+ lng);
        mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(ptCenter));

    }



    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null or failed result still notifies the callback, with an empty string.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            if(mCallback !=null){
                mCallback.onGetAddress("");
            }
            mSearch.destroy();
            return;
        }else {
            LogUtil.d("GeoCoderUtils","result.getAddress() = " + result.getAddress());

            if(mCallback !=null){
                mCallback.onGetAddress(result.getAddress());
            }
            mSearch.destroy();
        }

    }

    public interface GeoCoderCallBack{
        void onGetAddress(String address);
    }

}
