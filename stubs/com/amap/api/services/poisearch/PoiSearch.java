// Stand-in for AMap's search SDK (AMap's POI server): asks android.location.Geocoder for the
// query's text, keeps the places in the query's city when city-limited, and answers one page on
// the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    /** AMap's result code for a search that went through. */
    public static final int CODE_SUCCESS = 1000;
    private static final int MAX_RESULTS = 100;

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String queryString;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        /**
         * The category argument ctgr is ignored here, whereas AMap's query uses it to limit the
         * kinds of place searched.
         */
        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean isLimit) {
            cityLimit = isLimit;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query.queryString, MAX_RESULTS, this::answer);
        } else {
            new Thread(() -> {
                try {
                    answer(geocoder.getFromLocationName(query.queryString, MAX_RESULTS));
                } catch (Exception e) {
                    // A geocoder failure still answers CODE_SUCCESS with an empty page, unlike
                    // AMap, which reports an error code.
                    answer(new ArrayList<>());
                }
            }).start();
        }
    }

    private void answer(List<Address> addresses) {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (Address address : addresses) {
            boolean inCity = query.city == null || query.city.isEmpty() || query.city.equals(address.getLocality());
            if (inCity || !query.cityLimit) {
                found.add(new PoiItem(address));
            }
        }
        int from = Math.min(found.size(), (query.pageNum - 1) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, to)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }
}
