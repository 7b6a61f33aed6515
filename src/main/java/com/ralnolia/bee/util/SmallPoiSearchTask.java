/*
 * Wraps the Baidu map SDK's keyword suggestion and in-city POI search, turning each asynchronous
 * result into a list of PositionEntity objects for a single OnSearchTaskResult callback. The
 * constructor creates both search clients and registers this object as their listener. After that,
 * suggest and search only send requests, and results arrive later in onGetSuggestionResult or
 * onGetPoiResult. Both requests read the city from ProfileTools at call time. destory releases the
 * two clients when the caller is finished.
 */
package com.ralnolia.bee.util;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.adapter.PositionEntity;

import java.util.ArrayList;
import java.util.List;

public class SmallPoiSearchTask implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {

    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;

    private OnSearchTaskResult mOnSearchTaskResult;

    /**
     * The callback may be null; results are then converted but dropped, since both result handlers
     * check it before calling.
     */
    public SmallPoiSearchTask(OnSearchTaskResult onSearchTaskResult) {
        mOnSearchTaskResult = onSearchTaskResult;
        mPoiSearch = PoiSearch.newInstance();
        mSuggestionSearch = SuggestionSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * Both branches send the same profile city and keyword. Only citylimit differs: true restricts
     * suggestions to that city, false lets them come from elsewhere.
     */
    public void suggest(String keyWord, boolean cityLimit) {
        if (cityLimit) {
            String city = ProfileTools.getInstance().getCity();
            mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                    .keyword(keyWord).city(city).citylimit(true));
        } else {
            String city = ProfileTools.getInstance().getCity();
            mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                    .keyword(keyWord).city(city).citylimit(false));
        }
    }

    /**
     * Requests up to 20 POIs per page for the keyword, with cityLimit false so results are not
     * confined to the profile city.
     */
    public void search(String keyword) {
        String city = ProfileTools.getInstance().getCity();
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
                .cityLimit(false).keyword(keyword).pageCapacity(20));
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        LogUtil.d("PoiSearchTask", " onGetSuggestionResult " + result);
        // A null or failed result returns without calling back, so the caller gets nothing rather
        // than an empty list.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }

        List<SuggestionResult.SuggestionInfo> pois = result.getAllSuggestions();
        if (pois == null)
            return;
        List<PositionEntity> entities = new ArrayList<PositionEntity>();
        for (SuggestionResult.SuggestionInfo poiItem : pois) {
            // Suggestions map their point and key text into the entity, while POI results use
            // location and address instead.
            PositionEntity entity = new PositionEntity(poiItem.pt, poiItem.key);
            entities.add(entity);
        }
        // An empty suggestion list still reaches the callback as an empty entity list.
        if (mOnSearchTaskResult != null) {
            mOnSearchTaskResult.onResult(entities);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiDetailResult(
            PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Same filtering as for suggestions: errors and a null POI list end silently.
        if (poiResult != null
                && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> pois = poiResult.getAllPoi();
            if (pois == null)
                return;
            List<PositionEntity> entities = new ArrayList<PositionEntity>();
            for (PoiInfo poiItem : pois) {
                PositionEntity entity = new PositionEntity(poiItem.location,
                        poiItem.address);
                entities.add(entity);
            }
            if (mOnSearchTaskResult != null) {
                mOnSearchTaskResult.onResult(entities);
            }
        }
    }

    /**
     * Destroys both SDK clients but leaves the fields pointing at them, so this task cannot be
     * used for new requests afterwards.
     */
    public void destory() {
        if (mPoiSearch != null)
            mPoiSearch.destroy();
        if (mSuggestionSearch != null)
            mSuggestionSearch.destroy();
    }

    /**
     * Called once per successful result, with entities in the order the SDK returned them.
     */
    public interface OnSearchTaskResult {
        void onResult(List<PositionEntity> entities);
    }

}
