/*
 * Shows parking lots near the map centre on an AMap map, with three bottom sheets (home, lot list
 * and lot detail) and two bottom tab bars kept in step. The first location fix moves the camera,
 * and each camera move that asks for a refresh runs a POI search whose callback loads the lots
 * from the server into hMarkers. A CODE_RENDER_MARKER message then draws them and rebuilds the
 * list. Tapping a marker, list row or favourite enlarges its icon, aims the camera and fills the
 * detail sheet, and every HTTP result reaches the views only through a message code handled by
 * mHandler. Routes open in AMap's built-in navigation page from myLatlng, while other screens open
 * through uniRouter followed by a delayed start of SDK_WebApp.
 */
package cn.lannorex.parking.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannorex.parking.PGPlugintest;
import cn.lannorex.parking.R;
import cn.lannorex.parking.SDK_WebApp;
import cn.lannorex.parking.adapter.AmapPoiAdapter;
import cn.lannorex.parking.adapter.ParkingLotListAdapter;
import cn.lannorex.parking.bean.Banner;
import cn.lannorex.parking.bean.Collection;
import cn.lannorex.parking.bean.DistanceObj;
import cn.lannorex.parking.bean.ParkingOrder;
import cn.lannorex.parking.bean.Unsense;
import cn.lannorex.parking.listener.AwesomeBarClickLisenter;
import cn.lannorex.parking.listener.OnAmapPoiItemClickLisenter;
import cn.lannorex.parking.listener.OnAmapPoiItemNavClickLisenter;
import cn.lannorex.parking.listener.OnBottomBarClickLisenter;
import cn.lannorex.parking.listener.OnMarkerItemClickLisenter;
import cn.lannorex.parking.listener.OnTabBarItemClickLisenter;
import cn.lannorex.parking.listener.SingleClickListener;
import cn.lannorex.parking.map.AMapUtil;
import cn.lannorex.parking.map.HMarker;
import cn.lannorex.parking.map.MapUtil;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.utils.HttpUtil;
import cn.lannorex.parking.view.AwesomeBar;
import cn.lannorex.parking.view.BaseBannerAdapter;
import cn.lannorex.parking.view.BottomBar;
import cn.lannorex.parking.view.LoadingDialog;
import cn.lannorex.parking.view.StrokeTextView;
import cn.lannorex.parking.view.TabBar;
import cn.lannorex.parking.view.UnsensePay;
import cn.lannorex.parking.view.VerticalBannerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity is its own camera, map-click and marker-click listener; initMapView registers it
 * with aMap, so these callbacks only fire once the map has been set up in onCreate.
 */
public class MapActivity extends AppCompatActivity
        implements AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

    /**
     * Taken from mMapView once in initMapView; every marker, camera, traffic and POI-related map
     * call in the activity goes through this instance.
     */
    private AMap aMap;
    private MapView mMapView = null;
    /**
     * Index in hMarkers of the point last opened with onMarkerClick(lat, lng), or -1 when the
     * point matches no loaded lot. The detail sheet callback reads it to decide whether the
     * favourite icon is shown.
     */
    private int flag;

    // 停车场Marker点
    private ArrayList<HMarker> hMarkers = new ArrayList<HMarker>();

    // ==================================UI=================================================//
    private BottomSheetBehavior mHomeBehavior;
    /**
     * The three behaviours are bound in initView. Their callbacks hide the list sheet whenever the
     * detail sheet is not hidden, and bring back the home or list sheet when the detail sheet is
     * hidden, depending on currentTab.
     */
    private BottomSheetBehavior mDetailBehavior;
    private BottomSheetBehavior mListBehavior;
    /**
     * mBt2Rc shows the loaded lots through mPlAdapter. mBt2Rc2 holds mAmapPoiAdapter, and
     * refreshTabList sets it to GONE on both of its branches.
     */
    private RecyclerView mBt2Rc;
    private RecyclerView mBt2Rc2;
    private ImageView mDetailDiss;
    private ImageView mDetailMore;
    private ImageView mDetailMark;
    private TextView mBt1MoneyBagBalance;
    private TextView mBt1OrderIng;
    private TextView mBt1CarPlateno;
    private RelativeLayout mMsgCenter;
    private StrokeTextView mWeather;
    private LinearLayout parkDetail;

    /**
     * Two tab bars that every tab switch sets to the same index, so the one that is visible always
     * reflects currentTab.
     */
    private BottomBar mBottomBar;
    private AwesomeBar mAweBottomBar;
    private ImageView mTrafficToggle1;
    private ImageView mTrafficToggle2;
    /**
     * Carousel fed from banners by refreshBanner once CODE_GET_BANNER arrives.
     */
    private MZBannerView mBt1Banner;
    private ParkingLotListAdapter mPlAdapter;

    /**
     * Scrolls the active parking orders when there is more than one; its adapter is created on the
     * first such refresh in refreshParkingOrder and reused afterwards.
     */
    private VerticalBannerView mVertiBanner;
    private VerticalBannerAdapter mVertiBannerAdapter;
    private AmapPoiAdapter mAmapPoiAdapter;


    /**
     * Created and started in getLocation and stopped and destroyed in onDestroy.
     */
    private AMapLocationClientOption mLocationClientOption = null;
    private AMapLocationClient mLocationClient;

    /**
     * Replaced by a new PoiSearch on every doSearchQuery call, so only the latest search object is
     * kept here.
     */
    private PoiSearch mPoiSearch;
    /**
     * Minimum gap in milliseconds between two accepted taps on the personal-centre tab; taps
     * closer to lastClickTime than this are dropped.
     */
    public static final long TIME_INTERVAL = 1000;

    // =======================================data===================================================//
    private String currentProvince = "";
    /**
     * The region fields are refreshed from every successful fix. They hold empty strings until the
     * first fix, and initAddr, getBannerApp, getWeather and doSearchQuery send whatever they hold
     * at call time.
     */
    private String currentCity = "";
    private String currentDistrict = "";
    private String currentCityCode = "";
    /**
     * Follows every successful location fix. Distances and the start point of every navigation
     * are measured from it.
     */
    private LatLng myLatlng;
    /**
     * Set only by onCameraChangeFinish and stays null until the first camera move finishes. It is
     * the centre of each POI search, the origin of the list distances and the target of navigation
     * to the map centre.
     */
    private LatLng mapCenterLatlng;
    private long lastSlideTime = 0;
    private int defaultPeekHeight;


    /**
     * One-shot flag: animateCamera sets it before moving, and onCameraChangeFinish reads it to
     * decide whether to search and then resets it to true. Gestures by the user therefore always
     * trigger a search, and only animations asked with false skip one.
     */
    public boolean isAnimateCameraRefresh = true;
    /**
     * Favourite state of the lot in the detail sheet, taken from the confirm or mark/unmark
     * result. A tap on the mark icon requests the opposite of this value.
     */
    private boolean isCurrentMarkerFav = false;

    /**
     * Set when a favourite that is not among the loaded lots is opened through onNewIntent with
     * type 1. refreshTabList consumes it after the next render and opens that lot's detail if the
     * new lot list contains it.
     */
    private boolean isCollectionClicked = false;// 从收藏夹点击标记的停车场

    /**
     * Set by onMarkerClick(lat, lng), which aims the camera 0.004 degrees south of the point; the
     * next onCameraChangeFinish adds the 0.004 back so mapCenterLatlng lands on the point itself.
     */
    private boolean isMarkerClick = false;
    /**
     * Time of the last accepted personal-centre tap, shared by both tab bars so a tap on either
     * one counts toward the same throttle.
     */
    private long lastClickTime = 0;
    private String TAG = "mapActivity";

    /**
     * Cleared on the first successful fix, so the camera move, the weather lookup and initAddr run
     * once per activity instance.
     */
    private boolean isFirstGetLocation = true;

    /**
     * Destination of the detail-sheet navigation buttons. Marker taps, the favourite path of
     * onNewIntent and the list and POI navigation buttons overwrite it.
     */
    private LatLonPoint mEndPoint;
    private LatLonPoint mStartPoint;
    /**
     * Lot shown in view1 of the detail sheet; set only by showDetailBottomSheetView1 and read by
     * the more, favourite and park-detail taps.
     */
    private HMarker currentHmarker;

    private PoiSearch.Query mQuery;
    /**
     * Pixel sizes for 40 and 60 dp, computed in onCreate because the conversion needs the
     * activity's display metrics.
     */
    public int AMAP_PARKING_LOT_SMALL_SIZE = 0;
    public int AMAP_PARKING_LOT_BIG_SIZE = 0;
    /**
     * 0 for the home tab, 1 for the list tab. The third tab opens another screen, so it is never
     * stored here and the bars are set back to this value.
     */
    private int currentTab = 0;


    /**
     * These lists are refilled inside HTTP callbacks and read by the refresh methods after the
     * matching handler message arrives.
     */
    private ArrayList<ParkingOrder> parkingOrders = new ArrayList<>();
    private ArrayList<Collection> collections = new ArrayList<>();
    private ArrayList<Banner> banners = new ArrayList<>();

    /**
     * Rows currently in the lot list; refreshTabList replaces it on each render with lots within
     * 1000 m of the map centre.
     */
    private ArrayList<DistanceObj> mDos = new ArrayList<>();
    /**
     * Marker currently drawn with the big icon. It is shrunk again before another marker is
     * enlarged, on map touches, on tab switches and when the detail or list sheet closes.
     */
    private Marker lastMarker = null;
    /**
     * Pin for a searched location; at most one exists because addSearchResultMarker removes the
     * old one first. renderMarkers re-adds it after clearing the map, and onMarkerClick ignores
     * taps on it.
     */
    private Marker searchMarker = null;
    /**
     * Container at whose end refreshClintNavApp re-appends the feature entries it shows, so their
     * order follows the server list.
     */
    private LinearLayout bottomSheet;
    /**
     * The seven feature entries of the home sheet; refreshClintNavApp hides all of them and then
     * shows only those the server names.
     */
    private LinearLayout sheetOrder;
    private LinearLayout sheetCar;
    private LinearLayout sheetMoney;
    private LinearLayout sheetParkingBill;
    private LinearLayout sheetMonthCard;
    private LinearLayout sheetInvoice;
    private LinearLayout sheetCoupon;

    /**
     * The POI result itself is not read: the callback only starts the server query for lots within
     * 1000 m of mapCenterLatlng, passing the centre as both position pairs and "%%" as the name
     * filter.
     */
    private PoiSearch.OnPoiSearchListener mOnAmapParkingLotPoiSearchListener =
            new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    // 搜索poi的结果
                    getParkingLots(1000, false, mapCenterLatlng.latitude, mapCenterLatlng.longitude,
                            mapCenterLatlng.latitude, mapCenterLatlng.longitude, "%%");

                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    // poi返回的结果
                }
            };
    private ArrayList<String> amap_parking_lot = new ArrayList<>();

    /**
     * The order matters: the map comes first because initView and the touch listener use aMap,
     * views come before location and requests because handler messages from their results update
     * those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);



        // Pixel sizes of the parking-lot icons, converted from dp with this activity's display
        // density.
        AMAP_PARKING_LOT_SMALL_SIZE = MapUtil.dip2px(this, 40);
        AMAP_PARKING_LOT_BIG_SIZE = MapUtil.dip2px(this, 60);

        // Runs before any request below is sent.
        ConstantUtil.initConstant();
        initMapView(savedInstanceState);
        initView();
        // Starts location updates; the first fix later moves the camera, which triggers the first
        // lot search.
        getLocation();

        // Account data, favourites, orders and unread count are fetched at once. Banners are not
        // fetched here, because initAddr calls getBannerApp after the first fix.
        getNavInfoByApp();
        getClintNavApp();
        getCollectionParkingLotList();
        getParkingOrderByApp();
        getMessageNum();

        // Any touch on the map collapses the list sheet on the list tab, hides the detail sheet if
        // it is collapsed or expanded, shrinks the enlarged marker and swaps the search-pin
        // overlay for the centre marker.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (currentTab == 1) {
                    mListBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (mDetailBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                        || mDetailBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mDetailBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                resetMarker(lastMarker, false, "amapTouchListener");
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                findViewById(R.id.activity_map_center_marker).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The flag is stored before the animation starts, so the onCameraChangeFinish that ends this
     * very animation sees the intended refresh choice.
     */
    private void animateCamera(LatLng ll, boolean isRefresh, float zoomSize) {
        isAnimateCameraRefresh = isRefresh;
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, zoomSize));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Runs when any camera movement ends, whether from a gesture or from animateCamera; it updates
     * mapCenterLatlng and may start a new lot search around it.
     */
    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {
        Log.i("滑动了", "滑动了");
        // Example: a lot at latitude 30.000 is tapped, the camera is aimed at 29.996, and here
        // 29.996 + 0.004 gives a centre of 30.000, which is the lot's own latitude.
        if (isMarkerClick) {
            isMarkerClick = false;
            mapCenterLatlng = new LatLng(cameraPosition.target.latitude + 0.004, cameraPosition.target.longitude);
        } else {
            mapCenterLatlng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        }

        // The POI search is asynchronous; its listener then asks the server for lots around
        // mapCenterLatlng, so the markers update only after both calls return.
        if (isAnimateCameraRefresh) {
            doSearchQuery("停车场", "150900", mOnAmapParkingLotPoiSearchListener);

        }

        // Reset so that the next camera move, normally a user drag, searches again.
        isAnimateCameraRefresh = true;
    }

    // 搜索地图点，滑动 数据消费掉,将currentTab设置成1
    @Override
    protected void onNewIntent(Intent intent) {
        double latitude = intent.getDoubleExtra("latitude", 0);
        double longitude = intent.getDoubleExtra("longitude", 0);
        if (latitude != 0 && longitude != 0) {
            int clickType = intent.getIntExtra("type", -1);
            // Type 1 is a favourite lot: no pin is drawn, and the isCollectionClicked flag lets
            // refreshTabList open its detail after the lots around it load. Any other type marks a
            // searched place with the pin.
            if (clickType == 1) {// 从收藏夹点击
                isCollectionClicked = true;
                mEndPoint = new LatLonPoint(latitude, longitude);
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                searchMarker = null;
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
            } else {
                addSearchResultMarker(latitude, longitude);
                findViewById(R.id.activity_map_search_marker).setVisibility(View.VISIBLE);
            }
            // The camera moves with refresh on, so lots around the new point are loaded, and the
            // view then switches to the list-tab layout with the list sheet expanded.
            animateCamera(new LatLng(latitude, longitude), true, 16);
            mBottomBar.setCurrentTab(1);
            mAweBottomBar.setCurrentTab(1);
            currentTab = 1;
            mMsgCenter.setVisibility(View.GONE);
            findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
            findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
            findViewById(R.id.activity_map_traffic_1).setVisibility(View.GONE);
            findViewById(R.id.activity_map_online_service1).setVisibility(View.GONE);
            findViewById(R.id.activity_map_online_service2).setVisibility(View.GONE);
            findViewById(R.id.activity_map_locate_1).setVisibility(View.GONE);
            findViewById(R.id.activity_map_traffic_2).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_map_locate_2).setVisibility(View.VISIBLE);
            mHomeBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            mListBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            findViewById(R.id.activity_map_center_marker).setVisibility(View.GONE);
        }
        // Every call refetches the account data, favourites, banners, orders, payment methods and
        // unread count, whether or not a point was given.
        getNavInfoByApp();
        getClintNavApp();
        getCollectionParkingLotList();
        getBannerApp();
        getParkingOrderByApp();
        getUserUnsenseByapp();
        getMessageNum();
    }

    /**
     * Removes the previous pin first, so the map never holds two pins; the icon is the
     * search_result_point drawable scaled to 120 by 120.
     */
    private void addSearchResultMarker(double latitude, double longitude) {
        if (searchMarker != null) {
            searchMarker.remove();
        }
        LatLng latLng = new LatLng(latitude, longitude);
        final MarkerOptions markerOption = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(MapUtil.resourceToBitmap(this,
                        R.drawable.search_result_point, 120, 120)));
        searchMarker = aMap.addMarker(markerOption);
    }

    // 添加搜索结果的点
    private void addSearchResultMarker() {
        // renderMarkers has just cleared the map, so the pin is recreated at the position kept in
        // the old marker's options. Without a previous pin nothing is added.
        if (searchMarker != null
                && searchMarker.getOptions() != null
                && searchMarker.getOptions().getPosition() != null) {
            double latitude = searchMarker.getOptions().getPosition().latitude;
            double longitude = searchMarker.getOptions().getPosition().longitude;
            addSearchResultMarker(latitude, longitude);
        }
    }

    /**
     * Shared entry point for taps on map markers, list rows, POI rows and loaded favourites. The
     * camera is aimed 0.004 degrees south with refresh off, so no new search runs. The point opens
     * view1 for a loaded lot and view2 for any other point.
     */
    public void onMarkerClick(double lat, double lng) {
        isMarkerClick = true;
        mEndPoint = new LatLonPoint(lat, lng);
        animateCamera(new LatLng(lat - 0.004, lng), false, 16);
        flag = getHMarkerIndex(lat, lng);
        if (flag != -1) {
            showDetailBottomSheetView1(hMarkers.get(flag));
        } else {
            showDetailBottomSheetView2(lat, lng);
        }
    }

    /**
     * The query uses the city code from the last fix, returns at most 20 items from page 0, and is
     * limited to 1000 m around mapCenterLatlng. The result arrives asynchronously on the given
     * listener.
     */
    protected void doSearchQuery(String keyWord, String pType, PoiSearch.OnPoiSearchListener listener) {
        mQuery =
                new PoiSearch.Query(keyWord, pType, currentCityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        mQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
        mQuery.setPageNum(0);// 设置查询页码

        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(listener);
        LatLonPoint latLonPoint =
                new LatLonPoint(mapCenterLatlng.latitude, mapCenterLatlng.longitude);
        mPoiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, false));// 设置搜索区域为以lp点为圆心，其周围1000米范围



        mPoiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * The request JSON is built by string concatenation, with each coordinate sent as a quoted
     * string. The spinner over the centre marker is shown only while that marker is visible.
     */
    public void getParkingLots(int distance, boolean editMode, double lateLatitude,
            double lateLongitude, double myLatitude, double myLongitude, String parkingLotName) {
        if (findViewById(R.id.activity_map_center_marker).getVisibility() == View.VISIBLE) {
            findViewById(R.id.activity_map_center_marker_prog).setVisibility(View.VISIBLE);
        }
        // Example: distance 1000, editMode false and a late latitude of 30.1 give
        // "distance":1000,"edit_mode":false,"late_latitude":"30.1".
        String requestStr = "{\"logic\":\"getParkLotByDistanceV2\",\"param\":" + "{\"distance\":"
                + distance + ",\"edit_mode\":" + editMode + ",\"late_latitude\":" + "\"" + lateLatitude
                + "\"" + ",\"late_longitude\":\"" + lateLongitude + "\",\"my_latitude\":" + "\""
                + myLatitude + "\"" + ",\"my_longitude\":\"" + myLongitude + "\""
                + ",\"parking_lot_name\":\"" + parkingLotName + "\"}}";

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                requestStr);
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, body,
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // Every ":null" becomes ":\"null\"", so null JSON values arrive as the
                            // string "null". For example {"a":null} turns into {"a":"null"}, which
                            // is why other code compares fields with "null".
                            String result = response.body().string();
                            result = result.replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // The list is replaced only after a successful response, and on
                                // the main thread, which reads it. A failed or unparsable reply
                                // keeps the previous lots on the map and in hMarkers.
                                final ArrayList<HMarker> parsed = new ArrayList<HMarker>();
                                // The lots are in the "data" array of the first "sql" entry; each
                                // entry is parsed by HMarker.parseMarker in server order.
                                JSONArray arr = jsonObject.getJSONArray("sql");
                                JSONObject data = arr.getJSONObject(0);
                                JSONArray arr2 = data.getJSONArray("data");
                                if (arr2.size() > 0) {
                                    for (int i = 0; i < arr2.size(); i++) {
                                        JSONObject hMarkerObj = arr2.getJSONObject(i);
                                        HMarker mHMarker = HMarker.parseMarker(hMarkerObj);
                                        parsed.add(mHMarker);
                                    }
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hMarkers.clear();
                                        hMarkers.addAll(parsed);
                                    }
                                });

                                // The list swap above is posted before this message on the same
                                // handler, and both are queued in send order, so renderMarkers
                                // already sees the new list.
                                mHandler.sendEmptyMessage(CODE_RENDER_MARKER);
                                stopLoadingIcon();

                            } else {
                                stopLoadingIcon();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(CODE_JSON_PARSE_ERROR);
                            stopLoadingIcon();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                        mHandler.sendEmptyMessage(CODE_NETWORK_ERROR);
                        stopLoadingIcon();
                    }
                });
    }

    /**
     * Sleeps 500 ms on whichever thread calls it before asking the handler to hide the spinner, so
     * the spinner stays visible at least that long after a reply. If the sleep is interrupted, the
     * dismiss message is not sent.
     */
    private void stopLoadingIcon() {
        try {
            Thread.sleep(500);
            mHandler.sendEmptyMessage(CODE_DISMISS_PROGRESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only markers whose position exactly matches a loaded lot are redrawn, so the search pin and
     * POI markers keep their icons. The string s is used only for logging.
     */
    private void resetMarker(Marker m, boolean bigIcon, String s) {
        Log.i("reset", s);
        if (m != null
                && m.getOptions() != null
                && m.getOptions().getPosition() != null
                && isMarkerInHrParkingLotArr(m.getOptions().getPosition().latitude,
                m.getOptions().getPosition().longitude)) {
            if (bigIcon) {
                m.setIcon(BitmapDescriptorFactory.fromView(getViewFromHMarker(MarkerToHMarker(m),
                        true)));
            } else {
                m.setIcon(BitmapDescriptorFactory.fromView(getViewFromHMarker(MarkerToHMarker(m),
                        false)));
            }
        }
    }

    /**
     * Looks only at markers currently on screen and compares coordinates with exact equality. The
     * first match becomes lastMarker; with no match lastMarker keeps its previous value.
     */
    private void getLastMarker(double latitude, double longtitude) {
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        for (int i = 0; i < mapScreenMarkers.size(); i++) {
            Marker m = mapScreenMarkers.get(i);
            if (m.getPosition().latitude == latitude && m.getPosition().longitude == longtitude) {
                lastMarker = m;
                break;
            }
        }
    }

    /**
     * Returns true in every case, so AMap treats the tap as handled. Taps on the search pin stop
     * here; for any other marker the previously enlarged marker is shrunk first, then this one is
     * enlarged and its detail opened.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        double lat = marker.getOptions().getPosition().latitude;
        double lng = marker.getOptions().getPosition().longitude;
        if (searchMarker != null
                && searchMarker.getOptions() != null
                && searchMarker.getOptions().getPosition() != null) {
            double latSM = searchMarker.getOptions().getPosition().latitude;
            double lngSM = searchMarker.getOptions().getPosition().longitude;
            if (lat == latSM && lng == lngSM) {
                return true;
            }
        }
        resetMarker(lastMarker, false, "markerClick");
        lastMarker = marker;
        // The bitmap of the current icon is recycled before resetMarker gives the marker its
        // enlarged icon.
        marker.getOptions().getIcon().recycle();
        resetMarker(marker, true, "markerClickBig");
        onMarkerClick(lat, lng);
        return true;
    }

    /**
     * Left empty; map touches are handled by the touch listener set in onCreate.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    // -------------------------------tools-----------------------------------------------------//
    private boolean isMarkerInHrParkingLotArr(double lat, double lng) {
        // Coordinates are parsed from each lot's strings on every call and compared with exact
        // equality, which matches because the markers were created from those same parsed values.
        Boolean isInHMarkerArr = false;

        for (HMarker hMarker : hMarkers) {
            double hMarkerLatitude = Double.parseDouble(hMarker.getLatitude());
            double hMarkerLongtitude = Double.parseDouble(hMarker.getLongitude());
            if (hMarkerLatitude == lat && hMarkerLongtitude == lng) {
                isInHMarkerArr = true;
                break;
            }
        }
        return isInHMarkerArr;
    }

    // ---------------------------------------start
    // BottomSheetView---------------------------------------------------------//
    public void showDetailBottomSheetView1(HMarker hMarkerExtension) {
        // Fills view1 of the detail sheet for a loaded lot: the matching on-screen marker is
        // enlarged, three requests start (favourite state, billing remark, payment methods), and
        // the sheets switch to the list-tab layout. The results come back later through
        // CODE_CONFIRM_MARK_*, CODE_GET_PARKINGLOT and CODE_GET_USER_UNSENSE_BY_APP.
        findViewById(R.id.activity_map_center_marker).setVisibility(View.GONE);
        // The lot's coordinates are stored as strings; the parsed values serve both the marker
        // match below and the distance shown in the sheet.
        double lat1 = Double.parseDouble(hMarkerExtension.getLatitude());
        double lng1 = Double.parseDouble(hMarkerExtension.getLongitude());
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        for (Marker m : mapScreenMarkers) {
            if (m != null
                    && m.getOptions() != null
                    && m.getOptions().getPosition() != null
                    && m.getOptions().getPosition().latitude == lat1
                    && m.getOptions().getPosition().longitude == lng1) {
                m.getOptions().getIcon().recycle();
                resetMarker(m, true, "showDetail1Big");
                break;
            }

        }

        findViewById(R.id.bottom_sheet3_view1).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_sheet3_view2).setVisibility(View.GONE);



        // Stored before the requests start, because the more, mark and park-detail taps read it
        // and not the method argument.
        currentHmarker = hMarkerExtension;

        // 确认当前标记收藏状态
        confirmCollectionByUser(hMarkerExtension.getParking_lot_id());
        // 计费规则
        getParkingLot(hMarkerExtension.getPark_type(), hMarkerExtension.getParking_lot_id(),
                hMarkerExtension.getLatitude(), hMarkerExtension.getLongitude());
        // Refreshes the payment-method row of the detail sheet.
        getUserUnsenseByapp();
        // Home and list sheets are hidden before the detail sheet expands; the detail callback
        // would hide the list sheet again in any case.
        mHomeBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        mDetailBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomBar.setCurrentTab(1);
        mAweBottomBar.setCurrentTab(1);
        currentTab = 1;
        mMsgCenter.setVisibility(View.GONE);
        findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
        findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        findViewById(R.id.activity_map_online_service1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_online_service2).setVisibility(View.GONE);
        findViewById(R.id.activity_map_traffic_1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_locate_1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_traffic_2).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_locate_2).setVisibility(View.VISIBLE);
        /**
         *
         * 详情页数据刷新
         *
         */
        TextView nameTv = findViewById(R.id.bottom_sheet3_name);
        nameTv.setText(hMarkerExtension.getParking_lot_name_str());// 名称

        LatLng mCurrentPos = new LatLng(lat1, lng1);
        // The distance is measured from the latest fix. Example: a
        // straight-line distance of 850.7 m is cast to 850 before it is formatted.
        final float distance = AMapUtils.calculateLineDistance(myLatlng, mCurrentPos);
        String distanceStr = MapUtil.getDistance((int) distance);

        TextView refTv = findViewById(R.id.bottom_sheet3_reference);
        // The shown text is the formatted distance, a bar and the lot's reference text.
        refTv.setText(distanceStr + " | " + hMarkerExtension.getReference());// 距离与地标

        TextView capacity_emptyTv =
                findViewById(R.id.bottom_sheet3_capacity_empty);
        // Free and total space counts come straight from the lot, each followed by the counting
        // suffix.
        capacity_emptyTv.setText(hMarkerExtension.getEnable_empty_space() + "个");// 空闲中

        TextView capacityTv = findViewById(R.id.bottom_sheet3_capacity);
        capacityTv.setText(hMarkerExtension.getEnable_space() + "个");// 总共


        // park_type is checked first: usePark, importPark and thirdPark give the car-park label
        // and anything else the roadside label. The type field then overrides it: "open" gives
        // roadside and "closed_off" gives car park. Example: park_type "usePark" with type "open"
        // ends as roadside.
        TextView typeTv = findViewById(R.id.bottom_sheet3_type);// 类型
        if (hMarkerExtension.getPark_type().equals("usePark")) {
            typeTv.setText("停车场");
        } else if (hMarkerExtension.getPark_type().equals("importPark")) {
            typeTv.setText("停车场");
        } else if (hMarkerExtension.getPark_type().equals("thirdPark")) {
            typeTv.setText("停车场");
        } else {
            typeTv.setText("路侧泊位");
        }
        // 更新类型,停用的泊位类型为停车场
        if (hMarkerExtension.getType().equals("open")) {
            typeTv.setText("路侧泊位");
        } else if (hMarkerExtension.getType().equals("closed_off")) {
            typeTv.setText("停车场");
        }

        // When start and end times are equal, both empty means "to be announced" and any other
        // equal pair means round the clock; otherwise both times are joined with " ~ ". Example:
        // "08:00" and "20:00" give "08:00 ~ 20:00", while "00:00" and "00:00" give the 24-hour
        // label.
        TextView timeTv = findViewById(R.id.bottom_sheet3_charging_time);// 计时时间
        if (hMarkerExtension.getStart_time().equals(hMarkerExtension.getEnd_time())) {
            if (hMarkerExtension.getStart_time().equals("")) {
                timeTv.setText("即将公布");
            } else {
                timeTv.setText("24小时");
            }

        } else {
            timeTv.setText(hMarkerExtension.getStart_time() + " ~ " + hMarkerExtension.getEnd_time());
        }
    }

    /**
     * Opens view2 of the detail sheet for a point that matches no loaded lot. resetMarker redraws
     * only loaded lots, so the loop leaves such a marker's icon as it is. Only the type label is
     * set, and the sheets switch to the list-tab layout as in view1.
     */
    public void showDetailBottomSheetView2(double lat, double lng) {
        findViewById(R.id.activity_map_center_marker).setVisibility(View.GONE);

        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        for (Marker m : mapScreenMarkers) {
            if (m != null
                    && m.getOptions() != null
                    && m.getOptions().getPosition() != null
                    && m.getOptions().getPosition().latitude == lat
                    && m.getOptions().getPosition().longitude == lng) {
                m.getOptions().getIcon().recycle();
                resetMarker(m, true, "showDetail2Big");
                break;
            }

        }
        findViewById(R.id.bottom_sheet3_view2).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_sheet3_view1).setVisibility(View.GONE);

        /**
         *
         * 详情页数据刷新
         */
        LatLng mCurrentPos = new LatLng(lat, lng);
        final float distance = AMapUtils.calculateLineDistance(myLatlng, mCurrentPos);
        String distanceStr = MapUtil.getDistance((int) distance);

        TextView typeTv = findViewById(R.id.bottom_sheet3_view2_type);// 类型
        TextView refTv = findViewById(R.id.bottom_sheet3_view2_reference);
        TextView nameTv = findViewById(R.id.bottom_sheet3_view2_name);
        typeTv.setText("停车场");


        // Same sheet and button layout as for a loaded lot: detail expanded, home and list hidden,
        // list tab selected.
        mHomeBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mDetailBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomBar.setCurrentTab(1);
        mAweBottomBar.setCurrentTab(1);
        currentTab = 1;
        mMsgCenter.setVisibility(View.GONE);
        findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
        findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        findViewById(R.id.activity_map_online_service1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_online_service2).setVisibility(View.GONE);
        findViewById(R.id.activity_map_traffic_1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_locate_1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_traffic_2).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_locate_2).setVisibility(View.VISIBLE);
    }

    /**
     * Starts high-accuracy location updates every 2000 ms. Every fix updates the region fields,
     * myLatlng and mStartPoint. Only the first fix also moves the camera.
     */
    public void getLocation() {
        mLocationClient = new AMapLocationClient(this);
        mLocationClientOption = new AMapLocationClientOption();

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 marks a successful fix; fixes with any other code are ignored
                // and change no state.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        currentProvince = aMapLocation.getProvince();
                        currentCity = aMapLocation.getCity();
                        currentDistrict = aMapLocation.getDistrict();
                        currentCityCode = aMapLocation.getCityCode();

                        // Every fix becomes myLatlng, published through ConstantUtil, so routes
                        // and distances start where the user is now.
                        myLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        ConstantUtil.MY_LATLNG = MapActivity.this.myLatlng;
                        // The first fix centers the map. It then queues the weather lookup and
                        // sends the region request that leads to the banner load.
                        if (isFirstGetLocation) {
                            isFirstGetLocation = false;
                            animateCamera(myLatlng, true, 16);
                            mHandler.sendEmptyMessage(CODE_GET_LOCATION);
                            initAddr();
                        }
                        // Follows every fix. The two locate buttons move the camera here.
                        mStartPoint =
                                new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    }
                }
            }
        });

        mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Fixes arrive every 2 seconds in high-accuracy mode until onDestroy stops the client.
        mLocationClientOption.setInterval(2 * 1000);
        mLocationClient.setLocationOption(mLocationClientOption);
        mLocationClient.startLocation();

    }

    /**
     * Sends the region from the first fix to the plate-area endpoint. Apart from the success flag,
     * the reply is not used: a reply that reads and parses, or one that fails to, leads to
     * getBannerApp, while a network failure only refreshes the favourite views.
     */
    private void initAddr() {
        Log.i(TAG, "initAddr: " + currentProvince + currentCity + currentDistrict);
        // Built with fastjson, so the region names are escaped by the library rather than
        // concatenated into the JSON.
        JSONObject obj = new JSONObject();
        obj.put("province", currentProvince);
        obj.put("city", currentCity);
        obj.put("district", currentDistrict);
        HttpUtil.getInstance().post(ConstantUtil.BASE_ADDRESS + "/publicUser/getPlateArea",
                JSONObject.toJSONString(obj), new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject object = JSONObject.parseObject(result);
                            Log.i(TAG, "onSuccess: " + result);
                            boolean success = object.getBoolean("success");
                            if (success) {
                                JSONArray sql = object.getJSONArray("sql");
                            }
                            getBannerApp();
                        } catch (IOException | JSONException e) {
                            getBannerApp();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                        mHandler.sendEmptyMessage(CODE_GET_COLLECTION_PARKINGLOT_LIST);
                    }
                });
    }

    /**
     * Flattens the "data" arrays of every "sql" entry into collections, in server order. Any reply
     * except one with success false ends with a favourites refresh, so the view is redrawn even
     * after a parse error.
     */
    private void getCollectionParkingLotList() {
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getCollectionParkingLotList\",\"param\":{}}",
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject object = JSONObject.parseObject(result);
                            Log.i(TAG, "onSuccess: 123333" + result);
                            boolean success = object.getBoolean("success");

                            if (success) {
                                JSONArray sql = object.getJSONArray("sql");
                                collections.clear();
                                for (int i = 0; i < sql.size(); i++) {
                                    JSONObject sql0 = sql.getJSONObject(i);
                                    JSONArray collection_data = sql0.getJSONArray("data");
                                    for (int j = 0; j < collection_data.size(); j++) {
                                        JSONObject col = collection_data.getJSONObject(j);
                                        String start_time = col.getString("start_time");
                                        String parking_space_status = col.getString("parking_space_status");
                                        String park_type = col.getString("park_type");
                                        String enable_empty_space = col.getString("enable_empty_space");
                                        // getString returns null when the key is missing, and
                                        // getIntValue then gives 0. For example, a row without
                                        // enable_empty_space stores "0". The same fallback is used
                                        // for the occupied and total counts.
                                        if (enable_empty_space == null) {
                                            enable_empty_space = "" + col.getIntValue("enable_empty_space");
                                        }
                                        String enable_occupy_space = col.getString("enable_occupy_space");
                                        if (enable_occupy_space == null) {
                                            enable_occupy_space =
                                                    "" + col.getIntValue("enable_occupy_space");
                                        }
                                        String enable_space = col.getString("enable_space");
                                        if (enable_space == null) {
                                            enable_space = "" + col.getIntValue("enable_space");
                                        }
                                        double latitude = col.getDouble("latitude");
                                        double longitude = col.getDouble("longitude");
                                        String name = col.getString("name");
                                        String parking_lot_id = col.getString("id");
                                        // The three null arguments are fields that this list does
                                        // not fill.
                                        Collection collection =
                                                new Collection(start_time, null, null, null,
                                                parking_space_status, park_type, enable_empty_space,
                                                enable_occupy_space, enable_space, latitude, longitude, name,
                                                parking_lot_id);
                                        collections.add(collection);
                                    }
                                }
                                mHandler.sendEmptyMessage(CODE_GET_COLLECTION_PARKINGLOT_LIST);
                            }
                        } catch (IOException | JSONException e) {
                            mHandler.sendEmptyMessage(CODE_GET_COLLECTION_PARKINGLOT_LIST);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                        mHandler.sendEmptyMessage(CODE_GET_COLLECTION_PARKINGLOT_LIST);
                    }
                });
    }

    /**
     * Reads the unread-message count. A reply with success false or an unreadable reply sends 0,
     * so the badge clears; a network failure sends nothing and the badge keeps its last state.
     */
    private void getMessageNum() {
        HttpUtil.getInstance().post(ConstantUtil.BASE_ADDRESS + "/message/unread", "{}",
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String json = response.body().string();
                            json = json.replaceAll(":null", ":\"null\"");
                            JSONObject object = JSONObject.parseObject(json);
                            boolean success = object.getBoolean("success");
                            if (success) {
                                int data = object.getIntValue("data");
                                Bundle b = new Bundle();
                                b.putInt("count", data);
                                Message m = mHandler.obtainMessage();
                                m.setData(b);
                                m.what = CODE_GET_PARKING_NOTICE_STATUS;
                                mHandler.sendMessage(m);
                            } else {
                            getMessageNumFailed();

                            }
                        } catch (IOException | JSONException e) {
                        getMessageNumFailed();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                    }
                });
    }

    /**
     * Reports a count of 0 through the same message code used for a successful reply.
     */
    private void getMessageNumFailed() {
        Bundle bundle = new Bundle();
        bundle.putInt("count", 0);
        sendMessage(bundle, CODE_GET_PARKING_NOTICE_STATUS);
    }

    /**
     * The region names are joined into the request JSON by concatenation. Only banners tagged
     * "APP-PLUS" whose id is not in the stored "banners" set are kept.
     */
    private void getBannerApp() {
        String requestStr = "{\"banner_type\": [\"main_banner\"],"
                + "\"province\": \"" + currentProvince + "\","
                + "\"city\": \"" + currentCity + "\","
                + "\"district\": \"" + currentDistrict + "\"}";
        HttpUtil.getInstance().post(ConstantUtil.BASE_ADDRESS + "/banner/getBannerApp", requestStr,
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            Log.i(TAG, result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                banners.clear();
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject banner = array.getJSONObject(i);
                                    String id = banner.getString("id");
                                    String banner_name = banner.getString("banner_name");
                                    String recommend_bit = banner.getString("recommend_bit");
                                    int weight = banner.getIntValue("weight");
                                    String mode = banner.getString("mode");
                                    String attach = banner.getString("attach");
                                    String address_type = banner.getString("address_type");
                                    String address = banner.getString("address");
                                    // The attach field is a path relative to the resource address;
                                    // BannerViewHolder loads the joined value as an image URI.
                                    attach = ConstantUtil.RESOURCE_ADDRESS + attach;
                                    JSONArray type = banner.getJSONArray("type");
                                    List<String> types = new ArrayList<>();
                                    for (int j = 0; j < type.size(); j++) {
                                        String t = type.getString(j);
                                        types.add(t);
                                    }

                                    Banner b = new Banner(id, banner_name, recommend_bit, weight, mode,
                                            attach, address_type, address);
                                    // The set returned by getStringSet must not be modified, so a
                                    // copy is checked and edited and then written back under the
                                    // same key.
                                    SharedPreferences sp =
                                            getSharedPreferences("Config", Context.MODE_PRIVATE);
                                    Set<String> banner_disabled_id = new HashSet<String>(
                                            sp.getStringSet("banners", new HashSet<String>()));
                                    if (!banner_disabled_id.contains(id) && types.contains("APP-PLUS")) {
                                        banners.add(b);
                                    }
                                    // 只展示一次的轮播图记下id
                                    if ("once".equals(mode)) {
                                        banner_disabled_id.add(id);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putStringSet("banners", banner_disabled_id);
                                        editor.commit();
                                    }
                                }
                                // Sorted by Banner's own ordering before the carousel is
                                // refreshed.
                                Collections.sort(banners);
                                mHandler.sendEmptyMessage(CODE_GET_BANNER);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Replaces parkingOrders only when the reply has success true; any failure leaves the previous
     * orders and their banners unchanged.
     */
    private void getParkingOrderByApp() {
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getParkingOrderByApp\",\"param\":{}}", new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                parkingOrders.clear();
                                JSONArray sql = jsonObject.getJSONArray("sql");
                                for (int i = 0; i < sql.size(); i++) {
                                    JSONObject o = sql.getJSONObject(i);
                                    JSONArray data = o.getJSONArray("data");
                                    for (int j = 0; j < data.size(); j++) {
                                        JSONObject d = data.getJSONObject(j);
                                        String id = d.getString("id");

                                        String order_id = d.getString("order_id");
                                        String parking_time = d.getString("parking_time");
                                        String plate_no = d.getString("plate_no");
                                        // Amounts are read as doubles and turned into strings, so
                                        // a price of 5 becomes "5.0" in the order banners.
                                        String price = d.getDouble("price") + "";
                                        String paid_fee = d.getDouble("paid_fee") + "";
                                        String bonus = d.getDouble("bonus") + "";
                                        String parking_space_id = d.getString("parking_space_id");
                                        String parking_space_no = d.getString("parking_space_no");
                                        String parking_lot_name = d.getString("parking_lot_name");
                                        String stay_time = d.getString("stay_time");
                                        ParkingOrder po =
                                                new ParkingOrder(id, order_id, parking_time, plate_no, price,
                                                        paid_fee, bonus, parking_space_id, parking_space_no,
                                                        parking_lot_name, stay_time);
                                        parkingOrders.add(po);
                                    }
                                }
                                mHandler.sendEmptyMessage(CODE_GET_PARKING_ORDER);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                    }
                });
    }

    // 账户余额 停车订单三大数据
    private void getNavInfoByApp() {
        // First step of a chain: account info, then getUserCar, then getOrderNumByApp, which posts
        // one CODE_GET_NAV_INFO_BY_APP with all three values. A failure at any step ends the
        // chain, and the home sheet keeps its previous values.
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getNavInfoByAppEfzV1\",\"param\":{}}", new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray sql = jsonObject.getJSONArray("sql");
                                // 余额
                                JSONArray balance = sql.getJSONObject(0).getJSONArray("data");
                                String balanceStr = "";
                                if (balance.size() > 0) {
                                    balanceStr = balance.getJSONObject(0).getString("balance");
                                }
                                // 车牌
                                JSONArray platenos = sql.getJSONObject(1).getJSONArray("data");
                                String plateno = "";
                                if (platenos.size() > 0) {
                                    plateno = platenos.getJSONObject(0).getString("plate_no");
                                }
                                // This Bundle travels through the next two requests, which add the
                                // order count before it becomes the handler message data.
                                Bundle b = new Bundle();
                                b.putString("balance", balanceStr);
                                b.putString("plate_no", plateno);
                                getUserCar(b);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(final IOException e) {

                    }
                });
    }

    /**
     * Collects every bound plate and, separately, those whose auth_status is "authorized"; both
     * arrays go into the order-count request.
     */
    private void getUserCar(final Bundle b) {
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getBindPlateNoByUid\",\"param\":{}}", new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray activation_plateno = new JSONArray();
                                JSONArray total_plateno = new JSONArray();

                                JSONArray car = jsonObject.getJSONArray("sql");
                                JSONObject carInfoObj = car.getJSONObject(0);

                                JSONArray carArr = carInfoObj.getJSONArray("data");

                                if (carArr.size() > 0) {
                                    for (int i = 0; i < carArr.size(); i++) {
                                        JSONObject carInfoObjItem = carArr.getJSONObject(i);
                                        total_plateno.add(carInfoObjItem.getString("plate_no"));
                                        // Only the exact status "authorized" counts as activated.
                                        if (carInfoObjItem.getString("auth_status").equals("authorized")) {
                                            activation_plateno.add(carInfoObjItem.getString("plate_no"));

                                        }
                                    }
                                }
                                getOrderNumByApp(b, activation_plateno, total_plateno);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(final IOException e) {
                    }
                });
    }

    /**
     * The request is built by parsing a template and inserting the two arrays, so fastjson
     * serialises the plate strings instead of having them concatenated into text.
     */
    private void getOrderNumByApp(final Bundle b, JSONArray activation_plateno,
            JSONArray total_plateno) {


        JSONObject json = JSONObject.parseObject("{\"logic\":\"getOrderNumByUserV1\",\"param\":{}}");
        json.getJSONObject("param").put("plate_nos", total_plateno);
        json.getJSONObject("param").put("auth_plate_nos", activation_plateno);
        String requestJson = JSONObject.toJSONString(json);

        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, requestJson,
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray countInfoArr =
                                        jsonObject.getJSONArray("sql").getJSONObject(0).getJSONArray("data");
                                // Stays "" when there is no row, and refreshNavInfo then hides the
                                // order count and badge.
                                String count = "";
                                if (countInfoArr.size() > 0) {
                                    count = countInfoArr.getJSONObject(0).getString("count");
                                }
                                b.putString("count", count);

                                Message m = mHandler.obtainMessage();
                                m.setData(b);
                                Log.i(TAG+"123", b.toString());
                                m.what = CODE_GET_NAV_INFO_BY_APP;
                                mHandler.sendMessage(m);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(final IOException e) {
                    }
                });
    }

    /**
     * The feature list sits at sql[0].data[0].value.value.app. It travels to the handler as JSON
     * text and is parsed again in refreshClintNavApp.
     */
    private void getClintNavApp() {
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getClintNavApp\",\"param\":{}}", new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray sql = jsonObject.getJSONArray("sql");
                                JSONObject sql0 = sql.getJSONObject(0);
                                JSONArray sql_data = sql0.getJSONArray("data");
                                JSONArray apps = sql_data.getJSONObject(0).getJSONObject("value")
                                        .getJSONObject("value").getJSONArray("app");

                                Bundle b = new Bundle();
                                b.putString("app", apps.toString());
                                Message m = mHandler.obtainMessage();
                                m.setData(b);
                                m.what = CODE_GET_CLINT_NAV_APP;
                                mHandler.sendMessage(m);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(final IOException e) {
                    }
                });
    }

    /**
     * The logic name depends on the park type; a type outside the three cases leaves it empty, and
     * the request is still sent. The lat and lng passed in are the lot's own coordinates.
     */
    private void getParkingLot(String parkType, final String id, String lat, String lng) {// 单个停车场信息
        String token = "";
        switch (parkType) {
            case "usePark":
                token = "getParkLotByDistanceOne";
                break;
            case "importPark":
                token = "getParkLotByDistanceImportOnce";
                break;
            case "thirdPark":
                token = "getParkLotByDistanceThirdOnce";
                break;
        }
        String requestStr = "{\"logic\":\"" + token + "\",\"param\":{\"parking_lot_id\":" + "\"" + id
                + "\"," + "\"my_latitude\":" + "\"" + lat + "\"" + ",\"my_longitude\":" + "\"" + lng
                + "\"}}";
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, requestStr,
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray sql0 = jsonObject.getJSONArray("sql");
                                JSONArray data = sql0.getJSONObject(0).getJSONArray("data");
                                String remark = data.getJSONObject(0).getString("remark");
                                Bundle b = new Bundle();
                                // A remark of "null", which is what a JSON null becomes after the
                                // replace, is stored as "", and the handler then hides the remark
                                // view.
                                b.putString("remark", "null".equals(remark) ? "" : remark);
                                Message m = mHandler.obtainMessage();
                                m.setData(b);
                                m.what = CODE_GET_PARKINGLOT;
                                mHandler.sendMessage(m);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                    }
                });
    }

    /**
     * Asks whether the lot is a favourite. Success reports the flag, and every kind of failure
     * reports CODE_CONFIRM_MARK_FAIL, which hides the mark icon.
     */
    private void confirmCollectionByUser(final String parkinglotId) {
        Log.i(TAG, "confirmCollectionByUser: " + parkinglotId);
        String requestStr =
                "{\"logic\":\"confirmCollectionByUser\",\"param\":{\"parking_lot_id\":\"" + parkinglotId
                        + "\"}}";
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, requestStr,
                new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        boolean favorite;
                        try {

                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            Log.i(TAG, "onSuccess: " + result);
                            if (success) {
                                JSONArray sql0 = jsonObject.getJSONArray("sql");
                                JSONArray data = sql0.getJSONObject(0).getJSONArray("data");
                                favorite = data.getJSONObject(0).getBoolean("favorite");
                                Bundle b = new Bundle();
                                b.putBoolean("favorite", favorite);
                                sendMessage(b, CODE_CONFIRM_MARK_SUCCESS);
                            } else {
                                Bundle b = new Bundle();
                                sendMessage(b, CODE_CONFIRM_MARK_FAIL);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            sendMessage(b, CODE_CONFIRM_MARK_FAIL);
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                        Bundle b = new Bundle();
                        sendMessage(b, CODE_CONFIRM_MARK_FAIL);
                    }
                });
    }

    /**
     * Sends the given Bundle as the data of a message with the given code through mHandler.
     */
    private void sendMessage(Bundle b, int code) {
        Message m = mHandler.obtainMessage();
        m.what = code;
        m.setData(b);
        mHandler.sendMessage(m);
    }

    /**
     * Posts to the mark or unmark URL depending on the requested state. The requested state
     * travels with the result so the handler can choose the matching toast, and both success and
     * failure lead to a refresh of the favourites list.
     */
    private void setFavorite(final String parkinglotId, final boolean willSetFavorite) {
        String requeStr = "{\"parking_lot_id\":\"" + parkinglotId + "\"}";
        String url =
                willSetFavorite ? ConstantUtil.MARK : ConstantUtil.UNMARK;
        HttpUtil.getInstance().post(url, requeStr, new HttpUtil.OnHttpListener() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    json = json.replaceAll(":null", ":\"null\"");
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fav", willSetFavorite);
                    if (success) {
                        sendMessage(bundle, CODE_MARK_UNMARK_SUCCESS);
                    } else {
                        sendMessage(bundle, CODE_MARK_UNMARK_FAIL);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fav", willSetFavorite);
                    sendMessage(bundle, CODE_MARK_UNMARK_FAIL);
                }

            }

            @Override
            public void onFailed(IOException e) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fav", willSetFavorite);
                sendMessage(bundle, CODE_MARK_UNMARK_FAIL);
                e.printStackTrace();
            }
        });
    }

    /**
     * Collects the distinct payment methods the user has activated. A reply with success false, a
     * parse error or a network failure sends an empty list, which shows the "activate" entry.
     */
    private void getUserUnsenseByapp() {// 不感优惠
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS,
                "{\"logic\":\"getUserUnsenseByapp\",\"param\":{}}", new HttpUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String result = response.body().string().replaceAll(":null", ":\"null\"");
                            JSONObject jsonObject = JSONObject.parseObject(result);

                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONArray sql = jsonObject.getJSONArray("sql");
                                JSONArray data = sql.getJSONObject(0).getJSONArray("data");
                                ArrayList<String> alreadyActive = new ArrayList<>();

                                for (int i = 0; i < data.size(); i++) {
                                    JSONObject d = data.getJSONObject(i);
                                    String method = d.getString("method");
                                    // The contains check keeps each method once even when several
                                    // rows share it.
                                    if (!alreadyActive.contains(method)) {
                                        alreadyActive.add(method);
                                    }

                                }
                                Bundle b = new Bundle();
                                b.putStringArrayList("arr", alreadyActive);
                                sendMessage(b, CODE_GET_USER_UNSENSE_BY_APP);
                            } else {
                                getUserUnsenseFailed();
                            }
                        } catch (IOException | JSONException e) {
                            getUserUnsenseFailed();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(IOException e) {
                        getUserUnsenseFailed();
                    }
                });
    }

    /**
     * The empty list makes refreshUnsensePay show the unchecked wallet option and the activate
     * button.
     */
    private void getUserUnsenseFailed() {
        Bundle b = new Bundle();
        ArrayList<String> al = new ArrayList<>();
        b.putStringArrayList("arr", al);
        sendMessage(b, CODE_GET_USER_UNSENSE_BY_APP);
    }

    // Tip: 从服务器请求到聚合点后，渲染聚合点
    public void renderMarkers() {
        // Clears every overlay except the my-location dot, including the search pin and the
        // enlarged marker, so lastMarker still points at a removed marker until the next
        // selection.
        aMap.clear(true);
        for (int i = 0; i < hMarkers.size(); i++) {

            addSingleMarker(hMarkers.get(i));
        }
        // The pin is recreated after the lot markers and before the list refresh.
        addSearchResultMarker();
        // Runs after the markers exist, so a pending favourite can find its marker on screen
        // through getLastMarker.
        refreshTabList();
    }

    // Tip: 聚合点渲染完毕后，更新停车场列表，添加默认选项卡
    private void refreshTabList() {
        // With no lots, the list is replaced by a notice whose button routes from the last fix to
        // the map centre. Otherwise the list shows "open"-type lots within 1000 m of the map
        // centre. The TabBar callback also calls this method and ignores the tab index.
        if (hMarkers.size() == 0) {
            showToast("当前位置暂未发现停车场");
            findViewById(R.id.bottom_sheet2_notice).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_sheet2_tabbar).setVisibility(View.GONE);
            mBt2Rc.setVisibility(View.GONE);
            mBt2Rc2.setVisibility(View.GONE);
            // The listener is set again on every empty render; navigation needs a fix, so the tap
            // does nothing while myLatlng is null.
            findViewById(R.id.bottom_sheet2_notice_navi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myLatlng == null) {
                        return;
                    }
                    Poi start = new Poi("我的位置",
                            new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                    Poi end =
                            new Poi("", new LatLng(mapCenterLatlng.latitude,
                                    mapCenterLatlng.longitude), "");
                    List<Poi> poiList = new ArrayList<>();
                    nativeNavigator(start, end, poiList);

                }
            });
        } else {
            findViewById(R.id.bottom_sheet2_notice).setVisibility(View.GONE);
            findViewById(R.id.bottom_sheet2_tabbar).setVisibility(View.VISIBLE);
            mBt2Rc.setVisibility(View.VISIBLE);
            mBt2Rc2.setVisibility(View.GONE);
            mDos.clear();
            // Only lots whose type is exactly "open" enter the list. For example, a "closed_off"
            // lot 200 m away appears on the map but not in this list.
            mDos = getNearestList(mapCenterLatlng, 1000, "open");
            mPlAdapter.refreshData(mDos, new ArrayList<PoiItem>());
        }

        // Consumes the flag set by a favourite opened through onNewIntent. If that lot is among
        // the new lots, its marker becomes lastMarker and its detail opens; otherwise the flag is
        // simply cleared.
        if (isCollectionClicked) {
            isCollectionClicked = false;
            Log.i("click", "click");
            int currentHMarkerIndex = getHMarkerIndex(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            if (currentHMarkerIndex != -1) {
                getLastMarker(mEndPoint.getLatitude(), mEndPoint.getLongitude());
                showDetailBottomSheetView1(hMarkers.get(currentHMarkerIndex));
            }
        }

    }

    /**
     * Draws a 120 by 120 bitmap marker with the free-space count. The statuses "enough",
     * "almost_full" and "crowded" share one background; any other status shows no number and a
     * different background. Font size by count length: 1 digit 14, 2 digits 12, 3 digits 10, 4
     * digits 8, and 6 otherwise. Example: 23 free spaces give "23" at 12.
     */
    public void addSingleMarker(HMarker hMarker) {

        double latitude = Double.parseDouble(hMarker.getLatitude());
        double longitude = Double.parseDouble(hMarker.getLongitude());

        LatLonPoint point = new LatLonPoint(latitude, longitude);

        String num = "" + hMarker.getEnable_empty_space();
        int resId = 0;
        switch (hMarker.getParking_space_status()) {
            case "enough":
                resId = R.drawable.map_marker_bg_small;
                break;
            case "almost_full":
                resId = R.drawable.map_marker_bg_small;
                break;
            case "crowded":
                resId = R.drawable.map_marker_bg_small;
                break;
            default:// 无车位
                num = "";
                resId = R.drawable.map_marker_bg_full_small;
                break;
        }
        int size = 8;
        if (num.length() == 1) {
            size = 14;
        } else if (num.length() == 2) {
            size = 12;
        } else if (num.length() == 3) {
            size = 10;
        } else if (num.length() == 4) {
            size = 8;
        } else {
            size = 6;
        }

        Bitmap bitmap = MapUtil.createMarker(this, num, resId, R.color.white, size, 120, 120);
        addMarkerToMap(point, bitmap);
    }

    /**
     * Builds the view used by resetMarker. Status and count follow addSingleMarker, with larger
     * sizes (18, 16, 12, 10, 10) chosen for the big case. The big view itself is built from the
     * count, a distance label and the status, so the size and background reach only the small
     * view.
     */
    public View getViewFromHMarker(HMarker hMarker, boolean isBig) {
        String num = "" + hMarker.getEnable_empty_space();
        int resId = 0;
        switch (hMarker.getParking_space_status()) {
            case "enough":
                resId = R.drawable.map_marker_bg_small;
                break;
            case "almost_full":
                resId = R.drawable.map_marker_bg_small;
                break;
            case "crowded":
                resId = R.drawable.map_marker_bg_small;
                break;
            default:// 无车位
                num = "";
                resId = R.drawable.map_marker_bg_full_small;
                break;
        }

        int size = 12;
        if (isBig) {
            if (num.length() == 1) {
                size = 18;
            } else if (num.length() == 2) {
                size = 16;
            } else if (num.length() == 3) {
                size = 12;
            } else if (num.length() == 4) {
                size = 10;
            } else {
                size = 10;
            }
        } else {
            if (num.length() == 1) {
                size = 14;
            } else if (num.length() == 2) {
                size = 12;
            } else if (num.length() == 3) {
                size = 10;
            } else if (num.length() == 4) {
                size = 8;
            } else {
                size = 6;
            }
        }
        View view;
        // The big view needs myLatlng, so enlarging a marker relies on a fix having arrived.
        if (isBig) {
            LatLng mCurrentPos = 
                    new LatLng(Double.parseDouble(hMarker.getLatitude()), Double.parseDouble(hMarker.getLongitude()));
            final float distance = AMapUtils.calculateLineDistance(myLatlng, mCurrentPos);
            String distanceStr = "距离" + MapUtil.getDistance((int) distance);
            view = MapUtil.createBigMarkerView(this, num, distanceStr, hMarker.getParking_space_status());
        } else {
            view = MapUtil.createMarkerView(this, num, resId, R.color.white, size, isBig);
        }
        return view;
    }

    /**
     * The zIndex of 100 is applied to each lot marker drawn here.
     */
    private void addMarkerToMap(LatLonPoint latLonPoint, Bitmap bitmap) {
        final MarkerOptions markerOption =
                new MarkerOptions().position(AMapUtil.convertToLatLng(latLonPoint))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .zIndex(100.0f);
        aMap.addMarker(markerOption);
    }

    /**
     * Same exact coordinate test as getHMarkerIndex; the favourite taps use it to choose between
     * opening the lot directly and loading the area around it first.
     */
    public boolean isPointIntheMarkerArr(LatLonPoint point) {
        boolean isInMarkerRemoveRangeArr = false;
        for (int i = 0; i < hMarkers.size(); i++) {
            HMarker appMarker = hMarkers.get(i);
            double latitude = Double.parseDouble(appMarker.getLatitude());
            double longitude = Double.parseDouble(appMarker.getLongitude());
            if (point.getLatitude() == latitude && point.getLongitude() == longitude) {
                isInMarkerRemoveRangeArr = true;
                break;
            }
        }
        return isInMarkerRemoveRangeArr;
    }

    /**
     * 按类型筛选范围内的停车场点，并根据距离从近到远排列；范围为0时不限距离
     */
    public ArrayList<DistanceObj> getNearestList(LatLng currentPos, float distance, String type) {
        // type "" keeps every lot, "open" and "closed_off" keep only lots of that type, and any
        // other type returns an empty list. Distances must be strictly below the limit. Example:
        // lots at 300 m and 1200 m with a limit of 1000 leave only the 300 m lot.
        ArrayList<DistanceObj> al = new ArrayList<DistanceObj>();
        for (int i = 0; i < hMarkers.size(); i++) {
            LatLng markerPos =
                    new LatLng(Double.parseDouble(hMarkers.get(i).getLatitude()), Double.parseDouble(hMarkers
                            .get(i).getLongitude()));
            float temDistance = AMapUtils.calculateLineDistance(currentPos, markerPos);
            if (distance == 0 || (temDistance < distance)) {
                if ("".equals(type)) {// 全部
                    al.add(new DistanceObj(hMarkers.get(i), temDistance));
                } else if ("open".equals(type)) {// 路侧
                    if ("open".equals(hMarkers.get(i).getType())) {
                        al.add(new DistanceObj(hMarkers.get(i), temDistance));
                    }
                } else if ("closed_off".equals(type)) {// 停车场
                    if ("closed_off".equals(hMarkers.get(i).getType())) {
                        al.add(new DistanceObj(hMarkers.get(i), temDistance));
                    }
                }
            }
        }
        Collections.sort(al);
        // The sorted entries are copied into a new list, which is what is returned.
        ArrayList<DistanceObj> result = new ArrayList<DistanceObj>();
        for (int i = 0; i < al.size(); i++) {
            result.add(al.get(i));
        }
        return result;
    }




    /**
     * Returns the loaded lot at the marker's exact position, or null when none matches.
     * resetMarker checks for a match first, so getViewFromHMarker receives a lot from this method.
     */
    public HMarker MarkerToHMarker(Marker marker) {
        int index = -1;
        for (int i = 0; i < hMarkers.size(); i++) {
            HMarker m = hMarkers.get(i);
            double lat = Double.parseDouble(m.getLatitude());
            double lng = Double.parseDouble(m.getLongitude());
            if (lat == marker.getPosition().latitude
                    && lng == marker.getPosition().longitude) {
                index = i;
                break;
            }
        }
        return index != -1 ? hMarkers.get(index) : null;
    }

    /**
     * Linear search by exact coordinates; -1 means the point is not a loaded lot, and the index is
     * only valid until the next lot reload replaces the list.
     */
    public int getHMarkerIndex(double lat, double lng) {
        int index = -1;
        for (int i = 0; i < hMarkers.size(); i++) {
            HMarker m = hMarkers.get(i);
            double lat2 = Double.parseDouble(m.getLatitude());
            double lng2 = Double.parseDouble(m.getLongitude());
            if (lat2 == lat && lng2 == lng) {
                index = i;
                break;
            }
        }
        return index;
    }






    /**
     * "" and "null" count as missing for all three values, and a count of "0" also hides the order
     * badge. The badge uses the narrow view below three characters and the wide one otherwise:
     * "12" uses order_num, while "128" uses order_num3.
     */
    private void refreshNavInfo(String count, String balance, String plateno) {
        if ("".equals(balance) || "null".equals(balance)) {
            mBt1MoneyBagBalance.setText("");
        } else {
            mBt1MoneyBagBalance.setText("余额 " + balance);
        }

        if ("".equals(count) || "null".equals(count) || "0".equals(count)) {
            mBt1OrderIng.setText("");
            findViewById(R.id.bottom_sheet1_order_num).setVisibility(View.GONE);
            findViewById(R.id.bottom_sheet1_order_num3).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.bottom_sheet1_order_bg)).setImageResource(R.drawable.order);
        } else {
            mBt1OrderIng.setText("进行中 " + count);
            if (count.length() < 3) {
                TextView orderNum = findViewById(R.id.bottom_sheet1_order_num);
                orderNum.setVisibility(View.VISIBLE);
                orderNum.setText(count);
                findViewById(R.id.bottom_sheet1_order_num3).setVisibility(View.GONE);
            } else {
                TextView orderNum3 = findViewById(R.id.bottom_sheet1_order_num3);
                orderNum3.setVisibility(View.VISIBLE);
                orderNum3.setText(count);
                findViewById(R.id.bottom_sheet1_order_num).setVisibility(View.GONE);
            }
            ((ImageView) findViewById(R.id.bottom_sheet1_order_bg))
                    .setImageResource(R.drawable.order_dot);
        }
        // An unbound plate shows the "not bound" text in a highlight colour, while a bound plate
        // shows in grey.
        if ("".equals(plateno) || "null".equals(plateno)) {
            mBt1CarPlateno.setText("未绑定");
            mBt1CarPlateno.setTextColor(Color.parseColor("#0F69FF"));
        } else {
            mBt1CarPlateno.setText(plateno);
            mBt1CarPlateno.setTextColor(Color.parseColor("#999999"));
        }
        // The smaller peek height is used only when count, balance and plate are all missing. A
        // count of "0" counts as present here, so the full peek height is kept.
        boolean showInf = true;
        if ("".equals(count) || "null".equals(count)) {
            if ("".equals(balance) || "null".equals(balance)) {
                if ("".equals(plateno) || "null".equals(plateno)) {
                    mBt1OrderIng.setVisibility(View.GONE);
                    mBt1CarPlateno.setVisibility(View.GONE);
                    mBt1MoneyBagBalance.setVisibility(View.GONE);
                    showInf = false;
                    int peekHeight2 = getResources().getDimensionPixelSize(R.dimen.bottom_sheet1_peek_height2);
                    mHomeBehavior.setPeekHeight(peekHeight2);
                }
            }
        }
        if (showInf) {
            mBt1OrderIng.setVisibility(View.VISIBLE);
            mBt1CarPlateno.setVisibility(View.VISIBLE);
            mBt1MoneyBagBalance.setVisibility(View.VISIBLE);
            int peekHeight = getResources().getDimensionPixelSize(R.dimen.bottom_sheet1_peek_height);
            mHomeBehavior.setPeekHeight(peekHeight);
        }
    }

    /**
     * A single banner is shown without indicator or looping and paused; any other count, including
     * zero, turns on the indicator and looping and starts the carousel.
     */
    private void refreshBanner() {
        mBt1Banner.setPages(banners, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        if (banners.size() == 1) {
            mBt1Banner.setIndicatorVisible(false);
            mBt1Banner.setCanLoop(false);
            mBt1Banner.pause();
        } else {
            mBt1Banner.setIndicatorVisible(true);
            mBt1Banner.setCanLoop(true);
            mBt1Banner.start();
        }
    }

    /**
     * The only offered method is the wallet, so the list has one entry, checked when "wallet_pay"
     * is among the activated methods. The activate button is hidden whenever any method is active,
     * wallet or not. Example: ["wallet_pay"] shows the wallet checked and hides the button.
     */
    private void refreshUnsensePay(ArrayList<String> arr) {
        ArrayList<Unsense> alln = new ArrayList<Unsense>();
        alln.add(new Unsense("钱包", "wallet_pay", false));
        for (int j = 0; j < arr.size(); j++) {
            String en1 = arr.get(j);
            for (int i = 0; i < alln.size(); i++) {
                String en2 = alln.get(i).getEn();
                if (en2.equals(en1)) {
                    alln.get(i).setIscheck(true);
                }
            }
        }
        List<Unsense> checked = new ArrayList<>();
        List<Unsense> unsensed = new ArrayList<>();
        for (int i = 0; i < alln.size(); i++) {
            if (alln.get(i).isIscheck()) {
                checked.add(alln.get(i));
            } else {
                unsensed.add(alln.get(i));

            }
        }

        alln.clear();
        alln.addAll(checked);
        alln.addAll(unsensed);
        ((UnsensePay) findViewById(R.id.bottom_sheet3_up1)).setData(alln.get(0).getCn(),
                alln.get(0).isIscheck());

        if (arr.size() > 0) {
            findViewById(R.id.bottom_sheet3_unsense_open).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bottom_sheet3_unsense_open).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the vertical banner if it was created. Zero orders hide both banners. One order shows
     * the single banner, visible only on the home tab, whose tap opens that order. More orders
     * feed the vertical banner, whose container appears after 2000 ms, and only if the home tab is
     * still current.
     */
    private void refreshParkingOrder() {

        if (mVertiBannerAdapter != null) {
            mVertiBanner.stop();
        }
        if (parkingOrders.size() == 0) {
            findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
            findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        } else if (parkingOrders.size() == 1) {
            findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
            if (currentTab == 0) {
                findViewById(R.id.activity_map_banner_single).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.single_top_banner_item_pl_status)).setText(parkingOrders
                    .get(0).getPlate_no() + " · 停车中");
            ((TextView) findViewById(R.id.single_top_banner_item_fee)).setText("计费 ¥ "
                    + parkingOrders.get(0).getPrice());
            // The listener reads parkingOrders at click time, so it opens the first order of the
            // most recent list.
            findViewById(R.id.activity_map_banner_single).setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick() {
                    // 页面跳转
                    String params =
                            " {\"id\": \"" + parkingOrders.get(0).getId() + "\","
                                    + "\"type\":\"" + parkingOrders.get(0).getOrder_id() + "\"}";
                    uniRouter(params, "/pages/order/order_detail", 500);
                }
            });
        } else {
            findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
            if (mVertiBannerAdapter == null) {
                mVertiBannerAdapter = new VerticalBannerAdapter(parkingOrders);
                mVertiBanner.setAdapter(mVertiBannerAdapter);
            }
            mVertiBannerAdapter.setData(parkingOrders);
            mHandler.sendEmptyMessageDelayed(CODE_GET_START_VERTICAL_BANNER, 2000);
            if (MapActivity.this.parkingOrders.size() > 1) {
                mVertiBanner.start();
            } else {
                mVertiBanner.stop();
            }
        }
    }

    /**
     * Shows the first two favourites. Their listeners read collections at click time: a favourite
     * among the loaded lots opens its detail directly, and any other one goes through onNewIntent
     * with type 1, which loads the lots around it first.
     */
    private void refreshCollectionParkingLotList() {
        if (collections.size() > 0) {
            findViewById(R.id.bottom_sheet1_collection_zoom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_sheet1_collection_zoom).setVisibility(View.GONE);
        }
        TextView collection1name =
                findViewById(R.id.bottom_sheet1_collection_item1_tv);
        TextView collection2name =
                findViewById(R.id.bottom_sheet1_collection_item2_tv);
        findViewById(R.id.bottom_sheet1_collection_item1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double latitude = collections.get(0).getLatitude();
                        double longitude = collections.get(0).getLongitude();
                        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                        if (isPointIntheMarkerArr(latLonPoint)) {
                            getLastMarker(collections.get(0).getLatitude(), collections.get(0)
                                    .getLongitude());
                            onMarkerClick(collections.get(0).getLatitude(), collections.get(0)
                                    .getLongitude());
                        } else {
                            Intent i = new Intent();
                            i.putExtra("latitude", latitude);
                            i.putExtra("longitude", longitude);
                            i.putExtra("type", 1);
                            onNewIntent(i);
                        }
                    }
                });
        findViewById(R.id.bottom_sheet1_collection_item2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double latitude = collections.get(1).getLatitude();
                        double longitude = collections.get(1).getLongitude();
                        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                        if (isPointIntheMarkerArr(latLonPoint)) {
                            getLastMarker(collections.get(1).getLatitude(), collections.get(1)
                                    .getLongitude());
                            onMarkerClick(collections.get(1).getLatitude(), collections.get(1)
                                    .getLongitude());
                        } else {
                            Intent i = new Intent();
                            i.putExtra("latitude", latitude);
                            i.putExtra("longitude", longitude);
                            i.putExtra("type", 1);
                            onNewIntent(i);
                        }
                    }
                });

        // Three or more favourites are shown like two; only the first two ever appear.
        switch (collections.size()) {
            case 0: {
                findViewById(R.id.bottom_sheet1_collection_item1).setVisibility(View.GONE);
                findViewById(R.id.bottom_sheet1_collection_item2).setVisibility(View.GONE);
                break;
            }
            case 1: {
                findViewById(R.id.bottom_sheet1_collection_item1).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_sheet1_collection_item2).setVisibility(View.GONE);
                collection1name.setText(collections.get(0).getName());
                break;
            }
            case 2: {
                findViewById(R.id.bottom_sheet1_collection_item1).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_sheet1_collection_item2).setVisibility(View.VISIBLE);
                collection1name.setText(collections.get(0).getName());
                collection2name.setText(collections.get(1).getName());
                break;
            }
            default: {
                findViewById(R.id.bottom_sheet1_collection_item1).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_sheet1_collection_item2).setVisibility(View.VISIBLE);
                collection1name.setText(collections.get(0).getName());
                collection2name.setText(collections.get(1).getName());
                break;
            }
        }
    }


    /**
     * Hides all seven entries, then for each name in server order detaches the matching view and
     * appends it to bottomSheet, so the visible order follows the array. Example:
     * ["money","order"] shows money above order at the end of the sheet. Unknown names are
     * skipped, and unparsable text leaves every entry hidden.
     */
    private void refreshClintNavApp(String str) {
        try {
            Log.i(TAG, "refreshClintNavApp: " + str);
            JSONArray arr = JSONArray.parseArray(str);


            sheetOrder.setVisibility(View.GONE);
            sheetCar.setVisibility(View.GONE);
            sheetMoney.setVisibility(View.GONE);
            sheetParkingBill.setVisibility(View.GONE);
            sheetMonthCard.setVisibility(View.GONE);
            sheetInvoice.setVisibility(View.GONE);
            sheetCoupon.setVisibility(View.GONE);

            for (int i = 0; i < arr.size(); i++) {
                String type = arr.getString(i);
                switch (type) {
                    case "order": {
                        Log.i(TAG, type);
                        ((ViewGroup) sheetOrder.getParent()).removeView(sheetOrder);
                        bottomSheet.addView(sheetOrder);
                        sheetOrder.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "car": {
                        ((ViewGroup) sheetCar.getParent()).removeView(sheetCar);
                        bottomSheet.addView(sheetCar);
                        sheetCar.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "money": {
                        ((ViewGroup) sheetMoney.getParent()).removeView(sheetMoney);
                        bottomSheet.addView(sheetMoney);
                        sheetMoney.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "parking_bill": {
                        ((ViewGroup) sheetParkingBill.getParent()).removeView(sheetParkingBill);
                        bottomSheet.addView(sheetParkingBill);
                        sheetParkingBill.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "month_card": {
                        ((ViewGroup) sheetMonthCard.getParent()).removeView(sheetMonthCard);
                        bottomSheet.addView(sheetMonthCard);
                        sheetMonthCard.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "invoice": {
                        ((ViewGroup) sheetInvoice.getParent()).removeView(sheetInvoice);
                        bottomSheet.addView(sheetInvoice);
                        sheetInvoice.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "coupon": {
                        ((ViewGroup) sheetCoupon.getParent()).removeView(sheetCoupon);
                        bottomSheet.addView(sheetCoupon);
                        sheetCoupon.setVisibility(View.VISIBLE);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Live weather for the city name from the last fix. The text is set only when rCode is 1000
     * and a live result is present; otherwise the previous text stays, including the "fetching"
     * text set by a tap.
     */
    private void getWeather() {
        // name属性即是当前城市名称
        WeatherSearchQuery mQuery = new WeatherSearchQuery(currentCity,
                WeatherSearchQuery.WEATHER_TYPE_LIVE);
        // 检索参数为城市和天气类型，实时天气为1，天气预报为2
        WeatherSearch mWeatherSearch = new WeatherSearch(this);
        mWeatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {

            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult, int rCode) {
                if (rCode == 1000) {
                    if (weatherLiveResult != null && weatherLiveResult.getLiveResult() != null) {
                        LocalWeatherLive weatherlive = weatherLiveResult.getLiveResult();
                        mWeather.setText(weatherlive.getWeather() + " " + weatherlive.getTemperature() + "°");
                    }
                }
            }

            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult weatherForecastResult,
                    int rCode) {

            }
        });
        mWeatherSearch.setQuery(mQuery);
        mWeatherSearch.searchWeatherAsyn(); // 异步搜索

    }

    /**
     * Opens AMap's built-in route page in driving mode from start to end through the given via
     * points. Every callback below is empty and returns no custom view, so the page runs with its
     * default views.
     */
    private void nativeNavigator(Poi start, final Poi end, List<Poi> viaPoints) {
        // 驾车路线规划
        AmapNaviParams params =
                new AmapNaviParams(start, viaPoints, end, AmapNaviType.DRIVER, AmapPageType.NAVI);


        AmapNaviPage.getInstance().showRouteActivity(this, params,
                new INaviInfoCallback() {
                    @Override
                    public View getCustomMiddleView() {
                        return null;
                    }



                    @Override
                    public View getCustomNaviView() {
                        return null;
                    }

                    @Override
                    public View getCustomNaviBottomView() {
                        return null;
                    }

                    @Override
                    public void onInitNaviFailure() {

                    }

                    @Override
                    public void onGetNavigationText(String s) {

                    }

                    @Override
                    public void onLocationChange(AMapNaviLocation location) {

                    }

                    @Override
                    public void onArriveDestination(boolean arg0) {

                    }

                    @Override
                    public void onStartNavi(int i) {

                    }



                    @Override
                    public void onCalculateRouteSuccess(int[] ids) {

                    }

                    @Override
                    public void onCalculateRouteFailure(int errorInfo) {

                    }

                    @Override
                    public void onStopSpeaking() {

                    }

                    @Override
                    public void onReCalculateRoute(int i) {

                    }

                    @Override
                    public void onExitPage(int i) {

                    }

                    @Override
                    public void onStrategyChanged(int i) {

                    }

                    @Override
                    public void onArrivedWayPoint(int i) {

                    }

                    @Override
                    public void onMapTypeChanged(int i) {

                    }

                    @Override
                    public void onScaleAutoChanged(boolean b) {

                    }

                    @Override
                    public void onNaviDirectionChanged(int i) {

                    }

                    @Override
                    public void onDayAndNightModeChanged(int i) {

                    }

                    @Override
                    public void onBroadcastModeChanged(int i) {

                    }
                });
    }


    /**
     * 统一响应码
     */
    private static final int CODE_GET_LOCATION = 100;
    /**
     * Message codes for mHandler. Every HTTP and location result reaches the views through one of
     * these, so view work happens on the handler's thread.
     */
    private static final int CODE_RENDER_MARKER = 101;
    private static final int CODE_JSON_PARSE_ERROR = 102;
    private static final int CODE_NETWORK_ERROR = 103;
    private static final int CODE_GET_NAV_INFO_BY_APP = 104;// 展示账户信息
    private static final int CODE_GET_CLINT_NAV_APP = 105;// 更新功能列表
    private static final int CODE_GET_COLLECTION_PARKINGLOT_LIST = 106;// 刷新收藏列表
    private static final int CODE_GET_BANNER = 107;// 刷新轮播图
    private static final int CODE_GET_PARKING_ORDER = 108;// 获取订单
    /**
     * Sent by uniRouter with a delay; on arrival the SDK_WebApp screen is started.
     */
    private static final int CODE_START_SDK_APP_DELAY = 109;// 跳转延迟
    private static final int CODE_GET_PARKINGLOT = 110;// 获取停车场备注
    private static final int CODE_MARK_UNMARK_SUCCESS = 111;// 收藏或取消收藏成功
    private static final int CODE_MARK_UNMARK_FAIL = 112;
    private static final int CODE_CONFIRM_MARK_SUCCESS = 113;// 确认收藏
    private static final int CODE_CONFIRM_MARK_FAIL = 114;
    private static final int CODE_GET_USER_UNSENSE_BY_APP = 115;// 获取已开通免感支付方式
    private static final int CODE_GET_PARKING_NOTICE_STATUS = 116;// 获取消息通知
    private static final int CODE_GET_START_VERTICAL_BANNER = 117;// 启动滚动订单
    private static final int CODE_EXPAND_DETAIL_BOTTOM_SHEET = 118;// 展开详情
    private static final int CODE_RENDER_TOILET = 119;
    private static final int CODE_RENDER_GAS_STATION = 120;
    /**
     * Hides the spinner over the centre marker; sent by stopLoadingIcon.
     */
    private static final int CODE_DISMISS_PROGRESS = 121;
    /**
     * Created in a field initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the activity. Every message first dismisses the loading
     * dialog, whatever its code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case CODE_GET_LOCATION:
                    getWeather();
                    break;
                case CODE_RENDER_MARKER:
                    renderMarkers();
                    break;
                case CODE_JSON_PARSE_ERROR:
                    showToast("数据解析失败,请重试");
                    break;
                case CODE_NETWORK_ERROR:
                    showToast("获取停车场失败,请重试");
                    break;
                case CODE_GET_NAV_INFO_BY_APP:
                    // The three values come from the nav-info chain; any of them may be "" and is
                    // passed on as is.
                    String count = msg.getData().getString("count");
                    String balance = msg.getData().getString("balance");
                    String plateno = msg.getData().getString("plate_no");
                    refreshNavInfo(count, balance, plateno);
                    break;
                case CODE_GET_CLINT_NAV_APP:
                    String str = msg.getData().getString("app");
                    refreshClintNavApp(str);
                    break;
                case CODE_GET_COLLECTION_PARKINGLOT_LIST:
                    refreshCollectionParkingLotList();
                    break;
                case CODE_GET_BANNER:
                    refreshBanner();
                    break;
                case CODE_GET_PARKING_ORDER:
                    refreshParkingOrder();
                    break;
                case CODE_START_SDK_APP_DELAY:
                    startSDK_WebAppDelay();
                    break;
                case CODE_GET_PARKINGLOT:
                    String remark = msg.getData().getString("remark");
                    // An empty remark hides the view, so "null" remarks, turned into "" earlier,
                    // show nothing.
                    TextView remarkTv = findViewById(R.id.bottom_sheet3_remark);
                    remarkTv.setText(remark);
                    if ("".equals(remark)) {
                        remarkTv.setVisibility(View.GONE);
                    } else {
                        remarkTv.setVisibility(View.VISIBLE);
                    }
                    break;
                // The favourites list is refetched on success and failure alike, so the home sheet
                // follows the server's state.
                case CODE_MARK_UNMARK_SUCCESS:
                    getCollectionParkingLotList();
                    boolean favorite = msg.getData().getBoolean("fav");
                    if (favorite) {
                        showToast("收藏成功!");
                        isCurrentMarkerFav = true;
                        mDetailMark.setImageResource(R.drawable.marked);
                        mDetailMark.setVisibility(View.VISIBLE);
                    } else {
                        showToast("取消收藏成功!");
                        isCurrentMarkerFav = false;
                        mDetailMark.setImageResource(R.drawable.unmarked);
                        mDetailMark.setVisibility(View.VISIBLE);
                    }
                    break;
                case CODE_MARK_UNMARK_FAIL:
                    getCollectionParkingLotList();
                    boolean fav = msg.getData().getBoolean("fav");
                    if (fav) {
                        showToast("收藏失败,请重试!");
                    } else {
                        showToast("取消收藏失败,请重试!");
                    }
                    break;
                case CODE_CONFIRM_MARK_SUCCESS:
                    boolean isFavorite = msg.getData().getBoolean("favorite");
                    if (isFavorite) {
                        isCurrentMarkerFav = true;
                        mDetailMark.setImageResource(R.drawable.marked);
                        mDetailMark.setVisibility(View.VISIBLE);
                    } else {
                        isCurrentMarkerFav = false;
                        mDetailMark.setImageResource(R.drawable.unmarked);
                        mDetailMark.setVisibility(View.VISIBLE);
                    }
                    break;
                // With the state unknown, the mark icon is hidden and the local flag set to false.
                case CODE_CONFIRM_MARK_FAIL:
                    isCurrentMarkerFav = false;
                    mDetailMark.setVisibility(View.GONE);
                    break;
                case CODE_GET_USER_UNSENSE_BY_APP:
                    ArrayList<String> unsenseType =
                            msg.getData().getStringArrayList("arr");
                    refreshUnsensePay(unsenseType);
                    break;
                // Counts below 100 use the narrow badge and longer ones the wide badge; 0 hides
                // the badge and uses the plain background. Example: 5 shows "5" in the narrow
                // badge, and 120 shows in the wide one.
                case CODE_GET_PARKING_NOTICE_STATUS:// 消息中心
                    int notice = msg.getData().getInt("count");
                    TextView m;

                    if (String.valueOf(notice).length() < 3) {
                        m = findViewById(R.id.activity_map_msg_center_num);
                        m.setVisibility(View.VISIBLE);
                        findViewById(R.id.activity_map_msg_center_num3).setVisibility(View.GONE);
                    } else {
                        m = findViewById(R.id.activity_map_msg_center_num3);
                        m.setVisibility(View.VISIBLE);
                        findViewById(R.id.activity_map_msg_center_num).setVisibility(View.GONE);
                    }

                    m.setText(notice + "");
                    if (notice == 0) {
                        m.setVisibility(View.GONE);
                        mMsgCenter.setBackgroundResource(R.drawable.msg);
                    } else {
                        m.setVisibility(View.VISIBLE);
                        mMsgCenter.setBackgroundResource(R.drawable.msg_dot);
                    }
                    break;
                // Sent with a 2000 ms delay by refreshParkingOrder; the tab check keeps the banner
                // off when the user has left the home tab meanwhile.
                case CODE_GET_START_VERTICAL_BANNER:
                    if (currentTab == 0) {
                        findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.VISIBLE);
                    }
                    break;
                case CODE_EXPAND_DETAIL_BOTTOM_SHEET:
                    // Expands the detail sheet when this code arrives.
                    mDetailBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case CODE_DISMISS_PROGRESS:
                    findViewById(R.id.activity_map_center_marker_prog).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    // ================================================LISTENER================================================//
    BottomSheetBehavior.BottomSheetCallback mDetailBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                // Hidden: the close and mark icons go away, and the home or list sheet returns
                // according to currentTab. Any other state shows the close icon, shows the mark
                // icon only when flag points at a loaded lot, and hides the list sheet.
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {// 状态变化
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN: {
                            mDetailDiss.setVisibility(View.GONE);
                            mDetailMark.setVisibility(View.GONE);
                            if (currentTab == 0) {
                                findViewById(R.id.activity_map_online_service1).setVisibility(View.VISIBLE);
                                findViewById(R.id.activity_map_online_service2).setVisibility(View.GONE);
                                mHomeBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            } else {
                                findViewById(R.id.activity_map_online_service1).setVisibility(View.GONE);
                                findViewById(R.id.activity_map_online_service2).setVisibility(View.VISIBLE);
                                mHomeBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                mListBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                            break;
                        }
                        default: {
                            Log.i(TAG, "onStateChanged: " + bottomSheet.toString());
                            if (flag != -1) {
                                mDetailDiss.setVisibility(View.VISIBLE);
                                mDetailMark.setVisibility(View.VISIBLE);
                            } else {// invalid marker,dont display mark icon
                                mDetailDiss.setVisibility(View.VISIBLE);
                                mDetailMark.setVisibility(View.GONE);
                            }
                            mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            break;
                        }
                    }
                }

                // The list sheet is hidden on every slide of the detail sheet, so the two never
                // show together while dragging.
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            };


    BottomSheetBehavior.BottomSheetCallback mListBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                // While the detail sheet is visible, the list sheet is forced hidden. Otherwise
                // hiding it resets its peek height and, on the list tab, collapses it again, so a
                // downward drag there cannot dismiss it; collapsing shrinks the enlarged marker.
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (mDetailBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } else {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            int peekHeight =
                                    getResources().getDimensionPixelSize(R.dimen.bottom_sheet2_peek_height);
                            mListBehavior.setPeekHeight(peekHeight);
                            if (currentTab == 1) {
                                mListBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }

                        }

                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            resetMarker(lastMarker, false, "detail hidden");
                        }
                    }

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };

    BottomSheetBehavior.BottomSheetCallback mHomeBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                // Hiding the home sheet hides the message button and re-collapses the sheet on the
                // home tab. Dragging disables both tab bars until the sheet settles collapsed,
                // expanded or hidden.
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        mMsgCenter.setVisibility(View.GONE);
                        if (currentTab == 0) {
                            mHomeBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        mBottomBar.setTabEnable(true);
                        mAweBottomBar.setTabEnable(true);
                    }
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
                        mMsgCenter.setVisibility(View.VISIBLE);
                        mBottomBar.setTabEnable(true);
                        mAweBottomBar.setTabEnable(true);
                    }
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        mBottomBar.setTabEnable(false);
                        mAweBottomBar.setTabEnable(false);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };
    /**
     * Set by showLoading and cleared by dismissLoading, which runs at the start of every handler
     * message.
     */
    private LoadingDialog loadingDailog = null;

    /**
     * Asks before leaving. On confirm it broadcasts "finish_sdk_webapp" and then finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MapActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("是否退出应用");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent iBroadcast = new Intent("finish_sdk_webapp");
                sendBroadcast(iBroadcast);
                finish();

            }
        });
        dialog.create().show();
    }

    /**
     * The MapView lifecycle calls are forwarded here, and the location client is stopped and
     * destroyed so no further fixes arrive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();

    }

    /**
     * Forwards resume to the map and records "MAP" as the current screen in ConstantUtil.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        ConstantUtil.CURRENT_ACTIVITY = "MAP";
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * The map state is saved into the same Bundle that initMapView later passes to
     * MapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * MapView.onCreate must receive the saved state before getMap is used. The location dot uses
     * the blue_point icon with a transparent accuracy circle, refreshed every 2000 ms. Traffic
     * starts off, matching the initial toggle icons, and rotation, tilt and zoom buttons are
     * turned off.
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.activity_map_mapview);
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(5);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_point));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setTrafficEnabled(false);// 不显示实时交通状况
        aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示缩放控件
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 禁止转向
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 禁止倾斜
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);

        // Fixed starting position at zoom 16, shown until the first fix moves the camera.
        LatLng latLng = new LatLng(27.324479, 120.216978);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * Switches to the home layout: enlarged marker shrunk, detail and list hidden, home collapsed.
     * The order banners are shown by count: more than one uses the vertical banner, one the single
     * banner, none neither.
     */
    private void onTab1Clicked() {
        resetMarker(lastMarker, false, "tab1Click");
        mDetailBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mHomeBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mMsgCenter.setVisibility(View.VISIBLE);
        Animation animate = AnimationUtils.loadAnimation(MapActivity.this, R.anim.slide_in_right);
        mMsgCenter.startAnimation(animate);
        if (parkingOrders.size() > 1) {
            findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        } else if (parkingOrders.size() == 1) {
            findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
            findViewById(R.id.activity_map_banner_single).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
            findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        }
        findViewById(R.id.activity_map_locate_1).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_traffic_1).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_online_service1).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_online_service2).setVisibility(View.GONE);
        findViewById(R.id.activity_map_locate_2).setVisibility(View.GONE);
        findViewById(R.id.activity_map_traffic_2).setVisibility(View.GONE);
        currentTab = 0;
    }

    // 跳转到个人中心
    private void onTab3Clicked() {
        // Opens the personal page through uniRouter with empty parameters and a 500 ms delay.
        String params = "{}";
        // SDK跳转
        uniRouter(params, "/pages/index/personal", 500);
    }

    /**
     * Switches to the list layout: enlarged marker shrunk, detail and home hidden, list expanded,
     * home-only buttons hidden and list-tab buttons shown.
     */
    private void onTab2Clicked() {
        resetMarker(lastMarker, false, "tab2Click");
        mDetailBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mListBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mHomeBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mMsgCenter.setVisibility(View.GONE);
        findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
        findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        findViewById(R.id.activity_map_locate_1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_traffic_1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_online_service1).setVisibility(View.GONE);
        findViewById(R.id.activity_map_online_service2).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_locate_2).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_map_traffic_2).setVisibility(View.VISIBLE);
        currentTab = 1;
    }

    /**
     * Starts SDK_WebApp with slide-in and slide-out animations; reached only through the delayed
     * CODE_START_SDK_APP_DELAY message.
     */
    private void startSDK_WebAppDelay() {
        ActivityCompat.startActivity(this, new Intent(MapActivity.this, SDK_WebApp.class),
                ActivityOptionsCompat.makeCustomAnimation(MapActivity.this, R.anim.slide_in_right,
                        R.anim.slide_out_left).toBundle());
    }

    // ======================================-------View-----===============================================//
    private void initView() {
        // Binds every view, listener and sheet behaviour. It must run before location and network
        // results arrive, because their handler messages and the map touch listener use these
        // fields.
        mMsgCenter = findViewById(R.id.activity_map_msg_center);
        mWeather = findViewById(R.id.activity_map_weather);
        // A tap shows a "fetching" text and queries again; the text stays until a successful reply
        // replaces it.
        mWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeather.setText("获取中..");
                getWeather();
            }
        });
        // =========================BottomSheet===========================
        mDetailDiss = findViewById(R.id.activity_map_detail_dis);
        mDetailMore = findViewById(R.id.activity_map_detail_more);
        mDetailMark = findViewById(R.id.activity_map_detail_mark);
        // Closing the detail sheet also shrinks the enlarged marker; the detail callback then
        // restores the sheet that belongs to the current tab.
        mDetailDiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                resetMarker(lastMarker, false, "back");
            }
        });
        mDetailMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the spaces of the lot on the detail sheet, measured from the latest fix.
                LatLng lotLatlng = new LatLng(Double.parseDouble(currentHmarker.getLatitude()),
                        Double.parseDouble(currentHmarker.getLongitude()));
                Intent i = new Intent(MapActivity.this, BerthActivity.class);
                i.putExtra("parking_lot_id", currentHmarker.getParking_lot_id());
                i.putExtra("parking_lot_name", currentHmarker.getParking_lot_name_str());
                i.putExtra("latitude", currentHmarker.getLatitude());
                i.putExtra("longitude", currentHmarker.getLongitude());
                i.putExtra("my_latitude", myLatlng.latitude);
                i.putExtra("my_longitude", myLatlng.longitude);
                i.putExtra("distance", AMapUtils.calculateLineDistance(myLatlng, lotLatlng));
                i.putExtra("reference", currentHmarker.getBilling_strategy_name_str());
                i.putStringArrayListExtra("attach", currentHmarker.getAttach());
                startActivity(i);
            }
        });
        // Requests the opposite of the shown favourite state for the lot in the detail sheet.
        mDetailMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavorite(currentHmarker.getParking_lot_id(), !isCurrentMarkerFav);
            }
        });

        // The tab index is ignored; any tab tap rebuilds the list of "open" lots.
        TabBar homeTab = findViewById(R.id.bottom_sheet2_tabbar);
        homeTab.setOnTabClickListener(new OnTabBarItemClickLisenter() {
            @Override
            public void onTabBarClick(int index) {
                refreshTabList();
            }
        });
        mBottomBar = findViewById(R.id.activity_map_bottom_bar);
        mAweBottomBar = findViewById(R.id.activity_map_awesome_bar);
        // ==========================底栏===============================
        mBottomBar.setOnTabClickListener(new OnBottomBarClickLisenter() {
            @Override
            public void onBottomBarTabClick(int position) {
                // A tap on home while already on home is ignored. The third tab sets the bar back
                // to currentTab and then applies the throttle: taps at 0 ms and 600 ms open the
                // page once, and a third at 1200 ms opens it again because 1200 - 0 > 1000.
                switch (position) {
                    case 0:
                        if (currentTab == 0) {
                            break;
                        }
                        onTab1Clicked();
                        break;
                    case 1:
                        onTab2Clicked();
                        break;
                    case 2:
                        mBottomBar.setCurrentTab(currentTab);
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastClickTime > TIME_INTERVAL) {
                            lastClickTime = curTime;
                            onTab3Clicked();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Same handling as the other bar, and it shares lastClickTime with it, so taps on either
        // bar count toward the same throttle.
        mAweBottomBar.setOnTabClickListener(new AwesomeBarClickLisenter() {
            @Override
            public void onTabClick(int tabDataId) {
                switch (tabDataId) {
                    case 0:
                        if (currentTab == 0) {
                            break;
                        }
                        onTab1Clicked();
                        break;
                    case 1:
                        onTab2Clicked();
                        break;
                    case 2:
                        mAweBottomBar.setCurrentTab(currentTab);
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastClickTime > TIME_INTERVAL) {
                            lastClickTime = curTime;
                            onTab3Clicked();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        findViewById(R.id.activity_map_locate_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centers on the latest fix in mStartPoint; before any fix there is nowhere to go.
                if (mStartPoint == null) {
                    return;
                }
                LatLng ll =
                        new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
            }
        });
        // Same as the first locate button; this one is shown on the list tab.
        findViewById(R.id.activity_map_locate_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartPoint == null) {
                    return;
                }
                LatLng ll =
                        new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
            }
        });
        mTrafficToggle1 = findViewById(R.id.activity_map_traffic_1);
        mTrafficToggle2 = findViewById(R.id.activity_map_traffic_2);
        // Both traffic buttons switch the same map setting and always get the same icon, so they
        // stay in step.
        mTrafficToggle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aMap.isTrafficEnabled()) {
                    aMap.setTrafficEnabled(false);// 不显示实时交通状况
                    mTrafficToggle1.setImageResource(R.drawable.traffic_switch);
                    mTrafficToggle2.setImageResource(R.drawable.traffic_switch);
                } else {
                    aMap.setTrafficEnabled(true);// 显示实时交通状况
                    mTrafficToggle1.setImageResource(R.drawable.traffic_open);
                    mTrafficToggle2.setImageResource(R.drawable.traffic_open);
                }
            }
        });
        // Same toggle as the first traffic button; this one is shown on the list tab.
        mTrafficToggle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aMap.isTrafficEnabled()) {
                    aMap.setTrafficEnabled(false);// 不显示实时交通状况
                    mTrafficToggle1.setImageResource(R.drawable.traffic_switch);
                    mTrafficToggle2.setImageResource(R.drawable.traffic_switch);
                } else {
                    aMap.setTrafficEnabled(true);// 显示实时交通状况
                    mTrafficToggle1.setImageResource(R.drawable.traffic_open);
                    mTrafficToggle2.setImageResource(R.drawable.traffic_open);
                }
            }
        });
        // Feedback page, shown on the home tab; the list tab uses the second button below.
        findViewById(R.id.activity_map_online_service1).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSub/feedback/feedback", 500 );
            }
        });
        findViewById(R.id.activity_map_online_service2).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSub/feedback/feedback", 500);
            }
        });
        // Both search buttons log a "space_search" count and open the location search; a picked
        // place comes back through onNewIntent.
        findViewById(R.id.bottom_sheet1_search_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTrack("space_search");
                Intent i = new Intent(MapActivity.this, SearchLocationActivity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.bottom_sheet2_search_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTrack("space_search");
                Intent i = new Intent(MapActivity.this, SearchLocationActivity.class);
                startActivity(i);
            }
        });
        // =====================================UI=================================================
        bottomSheet = findViewById(R.id.bottom_sheet1_layout);


        // Each feature entry opens its page through uniRouter; the entries' visibility and order
        // are set later by refreshClintNavApp.
        sheetOrder = findViewById(R.id.bottom_sheet1_order);
        sheetOrder.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pages/order/main_order", 700);
            }
        });
        // Opens the message page with a 500 ms launch delay.
        mMsgCenter.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pages/message/main_message", 500);
            }
        });

        sheetCar = findViewById(R.id.bottom_sheet1_car);
        sheetCar.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSub/car/car", 800);
            }
        });

        sheetMoney = findViewById(R.id.bottom_sheet1_money);
        sheetMoney.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pages/moneyBag/moneyBag", 500);
            }
        });

        findViewById(R.id.bottom_sheet1_collection).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSubPark/collection/collection", 500);
            }
        });


        sheetParkingBill = findViewById(R.id.bottom_sheet1_parking_bill);
        sheetParkingBill.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                // The only entry that passes a parameter, asking the plate input page for
                // "replacepay".
                String params = "{\"to\": \"replacepay\"}";
                // SDK跳转
                uniRouter(params, "/pages/other/plateInput", 500);

            }
        });

        sheetMonthCard = findViewById(R.id.bottom_sheet1_month_card);
        sheetMonthCard.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSub/monthCard/month_card", 500);

            }
        });

        sheetInvoice = findViewById(R.id.bottom_sheet1_invoice);
        sheetInvoice.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSubInvoice/invoice/invoicing", 500);

            }
        });

        sheetCoupon = findViewById(R.id.bottom_sheet1_coupon);
        sheetCoupon.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pagesSub/coupon/coupon_list", 500);

            }
        });
        mBt1OrderIng = findViewById(R.id.bottom_sheet1_order_ing);
        mBt1CarPlateno = findViewById(R.id.bottom_sheet1_car_plateno);
        mBt1MoneyBagBalance = findViewById(R.id.bottom_sheet1_moneybag_balance);
        // 详情
        parkDetail = findViewById(R.id.bottom_sheet3_park_detail);
        // Opens the lot detail page for currentHmarker with the coordinates of the last fix.
        parkDetail.setClickable(true);
        parkDetail.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick() {
                parkingDetail();
            }
        });
        // 导航
        findViewById(R.id.bottom_sheet3_start_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLatlng == null) {
                    return;
                }
                eventTrack("travel_plan");
                // Navigation starts at the latest fix in myLatlng and ends at mEndPoint, the last
                // selected point. Before any fix there is no start to route from.
                Poi start = new Poi("我的位置",
                        new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                Poi end =
                        new Poi("", new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()), "");
                List<Poi> poiList = new ArrayList<>();
                nativeNavigator(start, end, poiList);
            }
        });
        // Same route as the view1 button: from the last fix to mEndPoint, and nothing happens
        // before the first fix.
        findViewById(R.id.bottom_sheet3_view2_start_nav).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myLatlng == null) {
                            return;
                        }
                        eventTrack("travel_plan");
                        Poi start = new Poi("我的位置",
                                new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                        Poi end =
                                new Poi("", new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()),
                                        "");
                        List<Poi> poiList = new ArrayList<>();
                        nativeNavigator(start, end, poiList);
                    }
                });


        // 未开通
        findViewById(R.id.bottom_sheet3_unsense_open).setOnClickListener(new SingleClickListener() {
            // Shown only when no payment method is active; opens the signing page.
            @Override
            protected void onSingleClick() {
                String params = "{}";
                // SDK跳转
                uniRouter(params, "/pages/moneyBag/moneySignSort", 500);
            }
        });
        // ==================================RecyclerView=============================================
        mBt1Banner = findViewById(R.id.bottom_sheet1_banner);
        mBt2Rc = findViewById(R.id.bottom_sheet2_rc);
        mBt2Rc2 = findViewById(R.id.bottom_sheet2_rc2);

        // Lots go to mBt2Rc through mPlAdapter and POIs to mBt2Rc2 through mAmapPoiAdapter.
        mBt2Rc.setLayoutManager(new LinearLayoutManager(this));
        mBt2Rc2.setLayoutManager(new LinearLayoutManager(this));
        mPlAdapter = new ParkingLotListAdapter(this);
        mBt2Rc.setAdapter(mPlAdapter);
        // Row taps hide the list, make the row's on-screen marker lastMarker and open its detail
        // through onMarkerClick. The navigation taps instead store the row as mEndPoint and route
        // to it from the last fix.
        mPlAdapter.setOnItemClickLisenter(new OnMarkerItemClickLisenter() {

            @Override
            public void onMarkerItemClick(double lat, double lng) {
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                getLastMarker(lat, lng);// 更新选中点击点
                onMarkerClick(lat, lng);
            }

            @Override
            public void onPoiItemClick(double lat, double lng) {
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                getLastMarker(lat, lng);
                onMarkerClick(lat, lng);
            }

            @Override
            public void onPoiNavClick(double lat, double lng) {
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                if (myLatlng == null) {
                    return;
                }
                eventTrack("travel_plan");
                mEndPoint = new LatLonPoint(lat, lng);
                Poi start = new Poi("我的位置",
                        new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                Poi end =
                        new Poi("", new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()), "");
                List<Poi> poiList = new ArrayList<>();
                nativeNavigator(start, end, poiList);
            }

            @Override
            public void onMarkerNavClick(double lat, double lng) {
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                if (myLatlng == null) {
                    return;
                }
                eventTrack("travel_plan");
                mEndPoint = new LatLonPoint(lat, lng);
                Poi start = new Poi("我的位置",
                        new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                Poi end =
                        new Poi("", new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()), "");
                List<Poi> poiList = new ArrayList<>();
                nativeNavigator(start, end, poiList);
            }
        });

        // POI rows behave like lot rows: a tap opens the detail through onMarkerClick, which falls
        // through to view2 for points that match no loaded lot.
        mAmapPoiAdapter = new AmapPoiAdapter(this);
        mBt2Rc2.setAdapter(mAmapPoiAdapter);
        mAmapPoiAdapter.setOnItemClickLisenter(new OnAmapPoiItemClickLisenter() {
            @Override
            public void onItemClick(int pos, double lat, double lng) {
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                getLastMarker(lat, lng);
                onMarkerClick(lat, lng);

            }
        });

        mAmapPoiAdapter.setOnItemNavClickLisenter(new OnAmapPoiItemNavClickLisenter() {
            @Override
            public void onItemNavClick(int pos, double lat, double lng) {
                findViewById(R.id.activity_map_search_marker).setVisibility(View.GONE);
                if (myLatlng == null) {
                    return;
                }
                eventTrack("travel_plan");
                mEndPoint = new LatLonPoint(lat, lng);
                Poi start = new Poi("我的位置",
                        new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                Poi end =
                        new Poi("", new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()), "");
                List<Poi> poiList = new ArrayList<>();
                nativeNavigator(start, end, poiList);
            }
        });

        // Routes from the last fix to the current map centre rather than to a stored point;
        // nothing happens before the first fix.
        findViewById(R.id.activity_map_search_marker_iv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myLatlng == null) {
                            return;
                        }
                        eventTrack("travel_plan");
                        Poi start = new Poi("我的位置",
                                new LatLng(myLatlng.latitude, myLatlng.longitude), "");
                        Poi end = new Poi("", new LatLng(mapCenterLatlng.latitude,
                                mapCenterLatlng.longitude), "");
                        List<Poi> poiList = new ArrayList<>();
                        nativeNavigator(start, end, poiList);

                    }
                });

        // ==================================滚动消息===============================================
        findViewById(R.id.activity_map_verti_banner_container).setVisibility(View.GONE);
        // Both order banners start hidden; refreshParkingOrder and the tab switches show them
        // later.
        findViewById(R.id.activity_map_banner_single).setVisibility(View.GONE);
        mVertiBanner = findViewById(R.id.activity_map_verti_banner);

        // ============================================BottomSheetBehavior================================================
        mHomeBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1));
        // Initial sheet states: home collapsed, list and detail hidden. The list behaviour is read
        // from the view's layout params, while the other two use BottomSheetBehavior.from.
        mHomeBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mHomeBehavior.setBottomSheetCallback(mHomeBehaviorCallback);
        mListBehavior = ((BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) findViewById(R.id.bottom_sheet2)
                .getLayoutParams()).getBehavior());
        mListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mListBehavior.setBottomSheetCallback(mListBehaviorCallback);
        mDetailBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
        mDetailBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mDetailBehavior.setBottomSheetCallback(mDetailBehaviorCallback);
    }

    /**
     * Sends a usage count of the given type for today's date in the device's default time zone,
     * formatted like 2-digit month and day after the year. The reply is only logged.
     */
    private void eventTrack(String type) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(date);

        String url = ConstantUtil.BASE_ADDRESS + "/statistics/service/timesplus";
        String requestBody = "{\"type\":\"" + type + "\", \"sta_date\": \"" + dateStr + "\"}";
        HttpUtil.getInstance().post(url, requestBody, new HttpUtil.OnHttpListener() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    json = json.replaceAll(":null", ":\"null\"");
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    Log.i("track", Boolean.toString(success));
                    if (success) {
                        Log.i("track", "trackSuccess");
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(IOException e) {}
        });
    }

    private void parkingDetail() {
        // Sends the lot id and park type with the user's latest coordinates as numbers, not
        // strings.
        String params = "{\"id\":\"" + currentHmarker.getParking_lot_id() + "\", "
                + "\"park_type\":\"" + currentHmarker.getPark_type() + "\", "
                + "\"lat\":" + myLatlng.latitude + ", "
                + "\"lng\":" + myLatlng.longitude + "}";
        Log.i("show park", params);
        uniRouter(params, "/pages/map/mapDetail", 500);
    }


    /**
     * Builds and shows a cancellable loading dialog; the next handler message of any code
     * dismisses it.
     */
    private void showLoading() {
        loadingDailog =
                new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(true)
                        .setCancelOutside(true).create();
        loadingDailog.show();
    }

    /**
     * Dismisses the dialog and clears the field, so a later call has nothing to dismiss.
     */
    private void dismissLoading() {
        if (loadingDailog != null) {
            loadingDailog.dismiss();
            loadingDailog = null;
        }
    }

    /**
     * Short toast centred on screen.
     */
    private void showToast(String str) {
        Toast toast = Toast.makeText(MapActivity.this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    // 跳转到uni-app页面，延迟后启动SDK_WebApp
    private void uniRouter(String params, String path, int delay) {
        // Routes the web layer to path with the JSON params and then starts SDK_WebApp after delay
        // milliseconds. A JSONException from routing skips the launch.
        try {
            PGPlugintest.uniRouter(path, params);
            mHandler.sendEmptyMessageDelayed(CODE_START_SDK_APP_DELAY, delay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ===================================regional
    // class=================================================
    public class BannerViewHolder implements MZViewHolder<Banner> {
        /**
         * Holds the image view created in createView, which onBind then fills.
         */
        private SimpleDraweeView mSdv;

        @Override
        public View createView(Context context) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.bottomsheet1_banner_item, null);
            mSdv = view.findViewById(R.id.sheet1_banner_item_sdv);
            return view;
        }

        /**
         * Loads the banner image stretched to fit. A tap with address type "inside" routes to that
         * address unless it is "" or "null", which returns early without counting the click; any
         * other type opens outPages with the address as a parameter. The click count is sent after
         * both routes.
         */
        @Override
        public void onBind(Context context, int i, final Banner data) {
            Uri uri = Uri.parse(data.getAttach());
            mSdv.setImageURI(uri);
            mSdv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            mSdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("banner", "jump test1");
                    if ("inside".equals(data.getAddress_type())) {
                        Log.i("banner", "jump test2");
                        if ("".equals(data.getAddress()) || "null".equals(data.getAddress())) {
                            return;
                        } else {
                            try {
                                Log.i("banner", "jump test3");
                                uniRouter("{}", data.getAddress(), 500);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i("banner", "2jump test2");
                        String url = data.getAddress();
                        // 外部链接跳转
                        try {
                            Log.i("banner", "2jump test3");
                            String params = "{\"address\":\"" + url + "\"}";
                            uniRouter(params, "/pages/other/outPages", 500);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                    updateClicksApp(data.getId());
                }
            });
        }

        /**
         * Reports a banner click; success and failure are both ignored.
         */
        private void updateClicksApp(String id) {
            String url = "{\"logic\":\"updateClicksApp\",\"param\":{\"id\":\"" + id + "\"}}";
            HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, url, new HttpUtil.OnHttpListener() {
                @Override
                public void onSuccess(Response response) {

                }

                @Override
                public void onFailed(IOException e) {

                }
            });
        }

        /**
         * Percent-encodes the URL while leaving the characters in the allow string as they are.
         * Example: "a b/c" becomes "a%20b/c".
         */
        public String encodeUrl(String Url) {
            return Uri.encode(Url, "-![.:/,%?&=]");
        }


    }


    /**
     * Feeds parkingOrders to the vertical banner; each row shows the plate, the parking status
     * text and the current fee.
     */
    public class VerticalBannerAdapter extends BaseBannerAdapter<ParkingOrder> {

        public VerticalBannerAdapter(List<ParkingOrder> data) {
            super(data);
        }

        @Override
        public View getView(VerticalBannerView parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_banner_item, null);
        }

        /**
         * The tap reads the bound order, so each row opens its own order detail.
         */
        @Override
        public void setItem(View view, final ParkingOrder data) {
            TextView statusTv = view.findViewById(R.id.top_banner_item_pl_status);
            statusTv.setText(data.getPlate_no() + " · 停车中");
            TextView fee = view.findViewById(R.id.top_banner_item_fee);
            fee.setText("计费 ¥ " + data.getPrice());

            view.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick() {
                    // 页面跳转
                    String params = " {\"id\": \"" + data.getId() + "\","
                            + "\"type\":\"" + data.getOrder_id() + "\"}";
                    uniRouter(params, "/pages/order/order_detail", 500);
                }
            });
        }


    }

    /**
     * Writes info to the error log under the "MapDebug" tag.
     */
    public void showLog(String info) {
        Log.e("MapDebug", info);
    }
}
