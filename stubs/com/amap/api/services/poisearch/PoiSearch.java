// Stand-in for the AMap SDK's PoiSearch: instead of asking AMap's servers it searches the places in
// stubs/amap/amap-data.json (on the class path as /amap/amap-data.json) by keyword, type code, city
// and bound, pages the matches and posts the result to the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

public class PoiSearch {
    // Result codes: success; the query names a city that has no place in the data; nothing matched.
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_CITY = 1900;
    private static final int CODE_NO_RESULT = 1901;
    private static final String DATA_FILE = "/amap/amap-data.json";
    private static final double EARTH_RADIUS = 6371000.0;

    private Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    /**
     * The context is ignored in this stub, unlike the SDK, where it is needed to reach AMap's
     * services.
     */
    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /**
     * Searches now and hands the result (an empty page with an error code) to the listener on the
     * main looper.
     */
    public void searchPOIAsyn() {
        // Unlike the SDK, which searches on a worker thread, this stub runs the whole search,
        // including reading and parsing the JSON file, on the calling thread before returning;
        // only the listener call is posted to the main looper.
        final Query query = mQuery;
        final ArrayList<PoiItem> page = new ArrayList<>();
        final int code = search(query, mBound, page);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(new PoiResult(query, page), code);
                }
            }
        });
    }

    private static int search(Query query, SearchBound bound, List<PoiItem> page) {
        String keyword = query.mKeyword == null ? "" : query.mKeyword.trim();
        boolean cityKnown = TextUtils.isEmpty(query.mCity);
        List<PoiItem> found = new ArrayList<>();
        try {
            JSONArray pois = readData().getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                JSONObject poi = pois.getJSONObject(i);
                boolean inCity = TextUtils.isEmpty(query.mCity)
                        || query.mCity.equals(poi.getString("cityCode"))
                        || query.mCity.equals(poi.getString("city"))
                        || query.mCity.equals(poi.getString("adCode"));
                if (!inCity) {
                    continue;
                }
                cityKnown = true;
                String title = poi.getString("title");
                String typeDes = poi.getString("typeDes");
                // The keyword test here is a plain substring match on the title or the type text,
                // unlike the SDK, whose servers match keywords their own way.
                if (!keyword.isEmpty() && !title.contains(keyword) && !typeDes.contains(keyword)) {
                    continue;
                }
                if (!matchesType(query.mType, poi.getString("typeCode"))) {
                    continue;
                }
                LatLonPoint point = new LatLonPoint(poi.getDouble("latitude"), poi.getDouble("longitude"));
                int distance = -1;
                if (bound != null) {
                    double metres = distance(bound.mCenter, point);
                    if (metres > bound.mRadius) {
                        continue;
                    }
                    distance = (int) Math.round(metres);
                }
                PoiItem item = new PoiItem(point, title, poi.getString("snippet"));
                item.setTypeDes(typeDes);
                item.setProvinceName(poi.getString("province"));
                item.setCityName(poi.getString("city"));
                item.setAdName(poi.getString("district"));
                item.setDistance(distance);
                found.add(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA_FILE, e);
        }
        if (!cityKnown) {
            return CODE_UNKNOWN_CITY;
        }
        if (found.isEmpty()) {
            return CODE_NO_RESULT;
        }
        if (bound != null && bound.mDistanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        // Page numbers start at 1; 0 also means the first page.
        int from = Math.min((Math.max(query.mPageNum, 1) - 1) * query.mPageSize, found.size());
        int to = Math.min(from + query.mPageSize, found.size());
        page.addAll(found.subList(from, to));
        return CODE_SUCCESS;
    }

    /**
     * An empty type matches any place; otherwise one of the '|'-separated codes must begin the
     * place's type code.
     */
    private static boolean matchesType(String type, String typeCode) {
        if (TextUtils.isEmpty(type)) {
            return true;
        }
        for (String code : type.split("\\|")) {
            if (!code.isEmpty() && typeCode.startsWith(code)) {
                return true;
            }
        }
        return false;
    }

    // Great-circle distance in metres (haversine).
    private static double distance(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static JSONObject readData() throws JSONException {
        try (InputStream in = PoiSearch.class.getResourceAsStream(DATA_FILE);
                Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    public static class Query {
        private String mKeyword;
        private String mType;
        private String mCity;
        private int mPageSize = 20;
        private int mPageNum = 0;

        /**
         * An empty type means any type, an empty city the whole country.
         */
        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mType = type;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return mPageSize == q.mPageSize && mPageNum == q.mPageNum && Objects.equals(mKeyword, q.mKeyword)
                    && Objects.equals(mType, q.mType) && Objects.equals(mCity, q.mCity);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mKeyword, mType, mCity, mPageSize, mPageNum);
        }
    }

    public static class SearchBound {
        private LatLonPoint mCenter;
        private int mRadius;
        private boolean mDistanceSort;

        /**
         * A circle of radius metres around center; with isDistanceSort the nearest places come first.
         */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            mCenter = center;
            mRadius = radius;
            mDistanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
