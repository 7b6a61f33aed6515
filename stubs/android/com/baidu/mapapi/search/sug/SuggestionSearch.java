/*
 * Stand-in for the Baidu search SDK (not served): searches hand on to Android's Geocoder.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Search;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        // 不限城市时只按关键字查
        String query = !option.cityLimit || option.city == null || option.city.isEmpty() ? option.keyword : option.city + option.keyword;
        Search.byName(query, 10, pois -> {
            List<SuggestionResult.SuggestionInfo> found = null;
            if (pois != null) {
                found = new ArrayList<>();
                for (PoiInfo p : pois) {
                    SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
                    s.key = p.name;
                    // Every item gets the city that was asked for, which may be null; the real
                    // search reports each suggestion's own city.
                    s.city = option.city;
                    s.pt = p.location;
                    found.add(s);
                }
            }
            if (listener != null) {
                listener.onGetSuggestionResult(new SuggestionResult(found));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
