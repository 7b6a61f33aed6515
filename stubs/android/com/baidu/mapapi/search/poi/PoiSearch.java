/*
 * Stand-in for the Baidu search SDK (not served): searches hand on to Android's Geocoder.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Search;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        // 不限城市时只按关键字查
        String query = !option.cityLimit || option.city == null || option.city.isEmpty() ? option.keyword : option.city + option.keyword;
        // Asks the Geocoder for the joined text; the real PoiSearch queries an online POI service
        // instead.
        Search.byName(query, option.pageCapacity, pois -> {
            if (listener != null) {
                listener.onGetPoiResult(new PoiResult(pois));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
