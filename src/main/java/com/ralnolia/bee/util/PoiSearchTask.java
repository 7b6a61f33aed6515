/*
 * Runs place searches through the Baidu map search SDK and shows the results in a RecomandAdapter.
 * suggest and search only send requests; the SDK answers through the callbacks that the
 * constructor registers on this object, and those callbacks fill the adapter, switching it to mode
 * 1 for suggestions and mode 0 for full place results. Both kinds of request use the city from
 * ProfileTools, and destory releases both SDK search objects when the task is no longer needed.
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
import com.ralnolia.bee.ui.adapter.RecomandAdapter;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchTask implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    private RecomandAdapter mRecommandAdapter;

    /**
     * Both callbacks write into this one adapter, so whichever result arrives last decides what
     * the list shows.
     */
    public PoiSearchTask(RecomandAdapter adapter) {
        mRecommandAdapter = adapter;
        mPoiSearch = PoiSearch.newInstance();
        mSuggestionSearch = SuggestionSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * Asks for keyword completions in the profile city, and the answer arrives later in
     * onGetSuggestionResult.
     */
    public void suggest(String keyWord) {
        String city = ProfileTools.getInstance().getCity();
        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .keyword(keyWord)
                .city(city)
        );
    }

    /**
     * cityLimit(false) lets results come from outside the profile city, and up to 20 places per
     * page come back through onGetPoiResult.
     */
    public void search(String keyword) {
        String city = ProfileTools.getInstance().getCity();
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(city)
                .cityLimit( false)
                .keyword(keyword)
                .pageCapacity(20));
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or any error code leaves the adapter unchanged, so the list keeps showing
        // its previous entries.
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> pois = poiResult.getAllPoi();
            if (pois == null) {
                return;
            }
            List<PositionEntity> entities = new ArrayList<PositionEntity>();
            for (PoiInfo poiItem : pois) {
                // Each place keeps its coordinates and its street address, whereas suggestions
                // below use the suggested keyword as the text.
                PositionEntity entity = new PositionEntity(poiItem.location, poiItem.address);
                entities.add(entity);
            }
            mRecommandAdapter.setMode(0);
            mRecommandAdapter.setPositionEntities(entities);
            mRecommandAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        LogUtil.d("PoiSearchTask", " onGetSuggestionResult " + result);
        // Failed responses and responses without a suggestion list return early, so the list keeps
        // its previous contents.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        List<SuggestionResult.SuggestionInfo> pois = result.getAllSuggestions();
        if (pois == null) {
            return;
        }
        List<PositionEntity> entities = new ArrayList<PositionEntity>();
        for (SuggestionResult.SuggestionInfo poiItem : pois) {
            PositionEntity entity = new PositionEntity(poiItem.pt, poiItem.key);
            entities.add(entity);
        }
        // Mode 1 marks the entries as suggestions, and the full-search callback sets mode 0
        // instead, so the adapter always knows which kind of entries it holds.
        mRecommandAdapter.setMode(1);
        mRecommandAdapter.setPositionEntities(entities);
        mRecommandAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    /**
     * Releases both SDK search objects that the constructor created; the null checks skip any
     * object that is not there.
     */
    public void destory() {
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
