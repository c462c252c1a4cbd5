/*
 * Shows one parking lot's berths. The lot's name, distance and fee arrive in the launching Intent,
 * while its spaces are fetched from the backend and split into a left and a right list, drawn by
 * two RecyclerViews that scroll together. initData posts a JSON request, and the HTTP callback
 * rebuilds mLeftArr, mRightArr and the two counters before posting REFRESH_DATA to mHandler.
 * mHandler pushes the lists to the adapters and steps the loading overlay through success or
 * failure and then a fade-out. The navigation area opens a bottom popup that offers the installed
 * external map apps or AMap's built-in route page, and dims the activity window while the popup is
 * open.
 */
package cn.lannorex.parking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.adapter.BerthAdapter;
import cn.lannorex.parking.bean.ParkingSpace;
import cn.lannorex.parking.map.MapUtil;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.utils.HttpUtil;
import cn.lannorex.parking.view.LoadingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BerthActivity extends AppCompatActivity
{
    // Handler 控制
    private final static int REFRESH_DATA = 101;                // Handler 刷新车位数据
    /**
     * The three message codes only need to differ from one another; mHandler switches on msg.what,
     * and any other value falls through to the empty default branch.
     */
    private final static int LOAD_FAILED = 102;                 // 加载失败
    private final static int HIDE_LOADING = 103;                // 隐藏 LOADING

    // 用于初始化
    private double my_latitude = 0.0;
    private double my_longitude = 0.0;
    /**
     * Filled from Intent extras in initData. latitude and longitude stay strings and are parsed
     * with Double.parseDouble only when navigation is chosen, so a missing or non-numeric extra
     * shows up there as an exception.
     */
    private String parking_lot_id = "";
    private String parking_lot_name = "";
    private String latitude = "";
    private String longitude = "";
    private float distance = 0.0f;
    private String reference = "";
    /**
     * Rule attachment paths. initData replaces this list with the Intent's list, and only its
     * first entry is used, appended to ConstantUtil.RESOURCE_ADDRESS when RulesActivity is opened.
     */
    private ArrayList<String> attach = new ArrayList<>();

    // 总数
    int total = 0;
    // 剩余车位
    int enable_occupied_space = 0;

    // RC
    private BerthAdapter mLeftAdapter;
    private BerthAdapter mRightAdapter;
    private RecyclerView mLeftRc;
    private RecyclerView mRightRc;

    // Left Right 数据
    private ArrayList<ParkingSpace> mLeftArr;
    /**
     * Spaces whose position.lr is 0 go to mLeftArr and all others go to mRightArr. Both lists are
     * rebuilt from scratch on each successful response and reach the adapters only when
     * REFRESH_DATA is handled.
     */
    private ArrayList<ParkingSpace> mRightArr;

    // UI
    private TextView mName;         // 停车场名称
    private TextView mNavigate;     // 停车场距离
    private TextView mReference;    // 参考费用
    private TextView mCapacity;     // 剩余车位
    private ImageView mFinish;      // 关闭当前 Activity
    private LinearLayout mChooseNavigator;   // 选择导航
    private TextView mViewRules;    // 查看规则
    private LoadingView loadingView;

    // 选择导航
    private WindowManager.LayoutParams cnParams;
    /**
     * cnWindow is built on the first showCNWindow call and then reused. cnParams holds the
     * activity window's attributes, so alpha can be lowered while the popup shows and set back to
     * 1 when it closes.
     */
    private PopupWindow cnWindow;
    private View cnWindowView;

    // Handler 处理器
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            // The no-argument Handler binds to the looper of the thread that creates it, which is
            // the main thread for an activity field initializer. The HTTP callback therefore only
            // posts message codes here and leaves every view update to this method.
            switch (msg.what)
            {
                case REFRESH_DATA:
                    // 刷新车位状况
                    mLeftAdapter.refreshData(mLeftArr);
                    mRightAdapter.refreshData(mRightArr);
                    // When no spaces came back, the free count is left blank instead of showing 0.
                    // For example, three spaces with one occupied give total 3 and the text 剩余车位
                    // 2.
                    if (total != 0)
                        mCapacity.setText("剩余车位 " + enable_occupied_space);
                    else
                        mCapacity.setText("剩余车位 ");

                    // 载入后续处理
                    loadingView.showSuccess();
                    loadingView.setText("加载成功");
                    // The overlay holds its success state for 1000 ms before HIDE_LOADING fades
                    // it. Together with the 2000 ms delay before REFRESH_DATA, a successful load
                    // keeps the overlay up for about three seconds after the response arrives.
                    mHandler.sendEmptyMessageDelayed(HIDE_LOADING, 1000);


                    break;

                case LOAD_FAILED:

                    loadingView.showFail();
                    loadingView.setText("加载失败");
                    // Failure uses the same one-second hold before hiding. The adapters are not
                    // refreshed, so they keep their earlier contents, which are empty on the first
                    // load.
                    mHandler.sendEmptyMessageDelayed(HIDE_LOADING, 1000);
                    break;

                case HIDE_LOADING:

                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.f);
                    animation.setDuration(600);
                    loadingView.startAnimation(animation);
                    // The 1-to-0 alpha animation is started and the view is marked GONE in the
                    // same step, so the overlay stops taking layout space at once.
                    loadingView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berth);

        // initView has to run first, because initData writes to the text views and the loading
        // overlay that initView looks up.
        initView();
        initData();
    }

    private void initView()
    {

        loadingView = findViewById(R.id.activity_berth_loadingview);
        //添加透明度渐变动画
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(600);
        // Fades the overlay in over 600 ms, mirroring the 600 ms fade-out in HIDE_LOADING.
        loadingView.startAnimation(animation);

        mName = findViewById(R.id.activity_berth_parking_lot_name_str);
        mNavigate = findViewById(R.id.activity_berth_parking_distance);
        mReference = findViewById(R.id.activity_berth_reference);
        mCapacity = findViewById(R.id.activity_berth_capacity);
        mViewRules = findViewById(R.id.activity_berth_view_rule);

        mLeftRc = findViewById(R.id.activity_berth_rc_left);
        mRightRc = findViewById(R.id.activity_berth_rc_right);
        mFinish = findViewById(R.id.activity_berth_finish);
        mChooseNavigator = findViewById(R.id.activity_berth_choose_navigator);

        mLeftRc.setLayoutManager(new LinearLayoutManager(this));
        mLeftRc.setAdapter(mLeftAdapter = new BerthAdapter(this));
        mRightRc.setLayoutManager(new LinearLayoutManager(this));
        // Both lists use a BerthAdapter of their own, and each receives data only through
        // refreshData from mHandler.
        mRightRc.setAdapter(mRightAdapter = new BerthAdapter(this));


        // 点击基本事件
        mFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mChooseNavigator.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Poi start = new Poi("我的位置", new LatLng(my_latitude, my_longitude), "");
                // The coordinate strings are parsed on this tap, before the popup opens, so a null
                // or non-numeric latitude or longitude throws here.
                Poi end = new Poi(parking_lot_name, new LatLng(Double.parseDouble(latitude),
                        Double.parseDouble(longitude)), "");
                List<Poi> list = new ArrayList<Poi>();
                showCNWindow();

            }
        });

        // 双侧 RC 联动
        mLeftRc.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only a list that is itself being dragged or flung forwards its delta. scrollBy
                // on the other list fires that list's onScrolled while its state stays idle, so
                // the delta is not sent back and the two lists cannot bounce scrolls between them.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    mRightRc.scrollBy(dx, dy);
            }
        });

        mRightRc.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    mLeftRc.scrollBy(dx, dy);
            }
        });

        mViewRules.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(BerthActivity.this, RulesActivity.class);
                // The rules button is visible only when attach has at least one entry (see
                // initData), so this tap reaches get(0) only with a non-empty list.
                i.putExtra("attach", ConstantUtil.RESOURCE_ADDRESS + attach.get(0));
                startActivity(i);
            }
        });
    }

    protected void initData()
    {
        // The overlay starts in its loading state here and leaves it only through a LOAD_FAILED or
        // REFRESH_DATA message.
        loadingView.showLoading();
        loadingView.setText("正在加载");

        mLeftArr = new ArrayList<>();
        mRightArr = new ArrayList<>();

        // 获取 intent
        Intent intent = getIntent();
        parking_lot_id = intent.getStringExtra("parking_lot_id");
        parking_lot_name = intent.getStringExtra("parking_lot_name");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        // Both of the user's coordinates default to 0.0 when the extras are absent, and distance
        // defaults to 0.0f.
        my_latitude = intent.getDoubleExtra("my_latitude", 0.0);
        my_longitude = intent.getDoubleExtra("my_longitude", 0.0);
        distance = intent.getFloatExtra("distance", 0.0f);
        reference = intent.getStringExtra("reference");
        attach = intent.getStringArrayListExtra("attach");

        // size() is called on the extra directly, so a caller has to supply attach. An empty list
        // hides the rules button.
        if (attach.size() == 0)
        {
            mViewRules.setVisibility(View.GONE);
        }
        else
        {
            mViewRules.setVisibility(View.VISIBLE);

        }

        // Replaces both full-width and ASCII parentheses with the presentation forms ︵ and ︶; for
        // example, 5元(首小时) becomes 5元︵首小时︶.
        reference = reference.replace('（', '︵');
        reference = reference.replace('(', '︵');
        reference = reference.replace('）', '︶');
        reference = reference.replace(')', '︶');

        mName.setText(parking_lot_name);
        mReference.setText(reference);
        // distance is the float passed in the Intent, turned into display text by
        // MapUtil.getStrDistance.
        mNavigate.setText(MapUtil.getStrDistance(distance));


        // 组装数据到后台加载车位信息, id 经 JSON 转义
        String logic = "{\"logic\":\"getParkingLotDetailByApp\",\"param\":{\"id\":"
                + JSON.toJSONString(String.valueOf(parking_lot_id)) + "}}";

        // Posted as UTF-8 JSON to ConstantUtil.LOGIC_ADDRESS. For an id of 12 the payload reads
        // {"logic":"getParkingLotDetailByApp","param":{"id":"12"}}, and a missing id extra becomes
        // the string null through String.valueOf.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), logic);
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, requestBody, new HttpUtil.OnHttpListener()
        {
            @Override
            public void onSuccess(Response response)
            {
                try
                {
                    // The expected shape is {success, sql: [{data: [space, ...]}]}, and only the
                    // first element of sql is read. An IOException from reading the body or a
                    // JSONException from parsing both end in LOAD_FAILED.
                    JSONObject body = JSONObject.parseObject(response.body().string());
                    if (body.getBoolean("success"))
                    {
                        JSONArray array = body.getJSONArray("sql");
                        JSONObject object = array.getJSONObject(0);
                        JSONArray data = object.getJSONArray("data");

                        // Clearing the lists and zeroing the counters before the loop keeps a
                        // repeated response from adding to earlier results.
                        mLeftArr.clear();
                        mRightArr.clear();

                        total = 0;
                        enable_occupied_space = 0;

                        for (int i = 0; i < data.size(); i++)
                        {
                            JSONObject temp = data.getJSONObject(i);

                            String status = temp.getString("status");
                            boolean occupied = temp.getBoolean("occupied");
                            JSONObject position = temp.getJSONObject("position");
                            // getIntValue yields 0 when the key is absent, so a space without lr
                            // lands in the left list.
                            int lr = position.getIntValue("lr");
                            int part = position.getIntValue("part");
                            int order = position.getIntValue("order");
                            String name = temp.getString("name");
                            String parking_space_no = temp.getString("parking_space_no");
                            String parking_lot_id_str = temp.getString("parking_lot_id");

                            ParkingSpace tempSpace = new ParkingSpace(status, occupied, lr, part, order, name, parking_space_no, parking_lot_id_str);

                            // lr 为 0 放左侧, 其余放右侧
                            if (lr == 0)
                                mLeftArr.add(tempSpace);
                            else
                                mRightArr.add(tempSpace);

                            // Each space adds 1 to total, and only spaces with occupied false add
                            // to the free count shown as 剩余车位.
                            if (!occupied)
                                enable_occupied_space++;
                            total++;
                        }


                        //  Handler 通知刷新数据
                        mHandler.sendEmptyMessageDelayed(REFRESH_DATA, 2000);

                    }
                    else
                    {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    }
                } catch (IOException | JSONException e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }

            @Override
            public void onFailed(IOException e)
            {
                // A transport failure reported by HttpUtil also ends in LOAD_FAILED, and the lists
                // are left untouched.
                mHandler.sendEmptyMessage(LOAD_FAILED);
            }
        });

    }

    /**
     * Set when the popup is shown and cleared by dismissCNWindow and by the popup's dismiss
     * listener. It stops showCNWindow from showing the popup a second time while it is already
     * open.
     */
    private boolean iscnWindowShowing = false;

    public void showCNWindow()
    {
        // Only the identifiers baidu, amap and tencent in the returned list toggle buttons. The
        // built-in navigation and cancel buttons keep their layout visibility.
        ArrayList<String> install = MapUtil.getAllNavigators(this);

        cnParams = getWindow().getAttributes();
        if (cnWindow == null)
            cnWindowView = initCNWindow();

        // 判断本地是否安装有相应的导航
        if (install.contains("baidu"))
            cnWindowView.findViewById(R.id.activity_map_choose_navigator_baidu).setVisibility(View.VISIBLE);
        else
            cnWindowView.findViewById(R.id.activity_map_choose_navigator_baidu).setVisibility(View.GONE);
        if (install.contains("amap"))
        {
            cnWindowView.findViewById(R.id.activity_map_choose_navigator_amap).setVisibility(View.VISIBLE);
        }
        else
            cnWindowView.findViewById(R.id.activity_map_choose_navigator_amap).setVisibility(View.GONE);

        if (install.contains("tencent"))
            cnWindowView.findViewById(R.id.activity_map_choose_navigator_tencent).setVisibility(View.VISIBLE);
        else
            cnWindowView.findViewById(R.id.activity_map_choose_navigator_tencent).setVisibility(View.GONE);
        // 设置选择窗口的显示
        if (!iscnWindowShowing)
        {
            // Dims the activity to 0.7 alpha behind the popup. The change lasts until a dismissal
            // sets alpha back to 1.
            cnParams.alpha = 0.7f;
            getWindow().setAttributes(cnParams);
            cnWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            iscnWindowShowing = true;
        }

    }

    /**
     * Inflates the chooser and wires its buttons. Every choice dismisses the popup before
     * launching, so the dimming is lifted before another screen opens. The created PopupWindow is
     * stored in cnWindow, and the view is returned for showCNWindow to toggle.
     */
    public View initCNWindow()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_map_choose_navigator, null);
        // setting different onclick listener

        view.findViewById(R.id.activity_map_choose_navigator_baidu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissCNWindow();
                MapUtil.navigateBaidu(BerthActivity.this, "" + latitude, "" + longitude);
            }
        });

        view.findViewById(R.id.activity_map_choose_navigator_amap).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissCNWindow();
                MapUtil.navigateAmap(BerthActivity.this, "" + latitude, "" + longitude);
            }
        });

        view.findViewById(R.id.activity_map_choose_navigator_tencent).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissCNWindow();
                MapUtil.navigateTencent(BerthActivity.this, "" + latitude, "" + longitude);
            }
        });

        view.findViewById(R.id.activity_map_choose_navigator_native).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissCNWindow();
                Poi start = new Poi("我的位置", new LatLng(my_latitude, my_longitude), "");
                // The built-in route page gets the lot's coordinates with an empty name. The empty
                // list means no waypoints.
                Poi end = new Poi("", new LatLng(Double.parseDouble(latitude),
                        Double.parseDouble(longitude)), "");
                List<Poi> list = new ArrayList<Poi>();
                nativeNavigator(start, end, list);
            }
        });

        view.findViewById(R.id.activity_map_choose_navigator_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissCNWindow();
            }
        });

        cnWindow = new PopupWindow(this);
        cnWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        cnWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        cnWindow.setContentView(view);
        cnWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background, outside touches and focus let a tap outside the popup or the
        // back key close it. Such closes go through the dismiss listener below.
        cnWindow.setOutsideTouchable(true);
        cnWindow.setFocusable(true);
        cnWindow.setAnimationStyle(R.style.popwindow_anim_style);
        cnWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        cnWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Also runs for closes that bypass dismissCNWindow, such as a tap outside, so the
                // flag and the window alpha are reset whichever way the popup closes.
                iscnWindowShowing = false;
                cnParams.alpha = 1f;
                getWindow().setAttributes(cnParams);
            }
        });
        return view;
    }

    public void dismissCNWindow()
    {
        // Does nothing if the popup was never built or is already closed.
        if (cnWindow != null && iscnWindowShowing)
        {
            cnWindow.dismiss();
            iscnWindowShowing = false;
            cnParams.alpha = 1f;
            getWindow().setAttributes(cnParams);
        }
    }

    private void nativeNavigator(Poi start, Poi end, List<Poi> list)
    {
        // Opens AMap's own route page for driving, in NAVI page mode, with list as the waypoints
        // between start and end.
        AmapNaviPage.getInstance().showRouteActivity(this,new AmapNaviParams(start,list,end, AmapNaviType.DRIVER, AmapPageType.NAVI), new INaviInfoCallback()
        {
            // None of these callbacks react to navigation events, and the three custom-view
            // getters return null, so no custom views are supplied.
            @Override
            public void onInitNaviFailure()
            {

            }

            @Override
            public void onGetNavigationText(String s)
            {

            }

            @Override
            public void onLocationChange(AMapNaviLocation location)
            {

            }

            @Override
            public void onArriveDestination(boolean b)
            {

            }

            @Override
            public void onStartNavi(int i)
            {

            }

            @Override
            public void onCalculateRouteSuccess(int[] ints)
            {

            }

            @Override
            public void onCalculateRouteFailure(int i)
            {

            }

            @Override
            public void onStopSpeaking()
            {

            }

            @Override
            public void onReCalculateRoute(int i)
            {

            }

            @Override
            public void onExitPage(int i)
            {

            }

            @Override
            public void onStrategyChanged(int i)
            {

            }

            @Override
            public View getCustomNaviView()
            {
                return null;
            }

            @Override
            public View getCustomMiddleView()
            {
                return null;
            }

            @Override
            public View getCustomNaviBottomView()
            {
                return null;
            }

            @Override
            public void onArrivedWayPoint(int i)
            {

            }

            @Override
            public void onMapTypeChanged(int i)
            {

            }

            @Override
            public void onNaviDirectionChanged(int i)
            {

            }

            @Override
            public void onDayAndNightModeChanged(int i)
            {

            }

            @Override
            public void onBroadcastModeChanged(int i)
            {

            }
        });
    }
}
