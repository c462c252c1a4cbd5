/*
 * Runs a destination search screen where typed text, voice input, recent keywords or saved parking
 * lots lead to a POI search, and a picked result opens MapActivity with its coordinates. A
 * location client keeps updating a city code and position that scope each search. The search box's
 * text watcher is the hub: every setText from chips, lots or speech passes through it, which
 * toggles the sections and issues a new query, and the result callback keeps only the response to
 * the newest query. Speech and network callbacks send message codes to mHandler, which updates the
 * views. Recent keywords are kept as a JSON array under "recent_park" in the "Config" preferences,
 * oldest first and newest last.
 */
package cn.lannorex.parking.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannorex.parking.R;
import cn.lannorex.parking.adapter.HorizontalItemAdapter;
import cn.lannorex.parking.adapter.PoiAdapter;
import cn.lannorex.parking.bean.RegularPa;
import cn.lannorex.parking.listener.OnHorizontalItemClickLisenter;
import cn.lannorex.parking.listener.OnPoiItemClickLisenter;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.utils.HttpUtil;
import cn.lannorex.parking.view.VoiceDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the answer to the record-audio request reaches
 * onPermissionsGranted or onPermissionsDenied.
 */
public class SearchLocationActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{

    private ImageView ivVoice;
    private ImageView ivClearRecord;
    private ImageView ivClear;
    private ImageView ivFinish;
    private TextView mRecent1;
    private TextView mRecent2;
    private TextView mRecent3;
    private TextView mRecent4;
    private EditText etSearch;
    private RecyclerView mRc;
    private RecyclerView mRegularRc;
    private PoiAdapter mPoiAdapter;
    private HorizontalItemAdapter mHorizontalAdapter;
    private PoiSearch mPoiSearch;
    /**
     * Backing list shared with mPoiAdapter; the search callback clears and refills it in place, so
     * the adapter and the item click listener index the same items.
     */
    private List<PoiItem> mList;
    /**
     * Saved parking lots from the server, shared with mHorizontalAdapter; the text watcher reads
     * its size to decide whether the section shows when the box is empty.
     */
    private List<RegularPa> mRegularList;
    /**
     * Latest query; onPoiSearched compares each result's query against it to drop responses that
     * belong to earlier keystrokes.
     */
    private PoiSearch.Query mQuery;
    public AMapLocationClient mlocationClient;
    /**
     * Null until the first successful location fix; doSearchQuery skips the search bound while it
     * is null.
     */
    private LatLonPoint myLocation = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Empty until a fix supplies the city code, so searches made before then run with an empty
     * city.
     */
    private String citycode = "";
    /**
     * Message codes for mHandler; the speech and network callbacks send these codes instead of
     * touching views themselves.
     */
    private static final int CODE_SPEECH_RECOGNIZER_INITERROR = 101;
    private static final int CODE_SPEECH_RECOGNIZER_SUCCESS =102;
    private static final int CODE_SPEECH_RECOGNIZER_FAILED = 103;
    private static final int CODE_GET_REGULAR_PARKINGLOT_SUCCESS = 104;
    private static final int CODE_GET_REGULAR_PARKINGLOT_FAILED = 105;
    private static final int CODE_GET_REGULAR_NETWORK_ERROR = 106;
    private static final int CODE_GET_REGULAR_JSON_IO_ERROR = 107;
    private static final int CODE_GET_REGULAR_SERVER_ERROR = 108;
    private static final int REQUEST_PERMISSION_CODE = 100;
    private SpeechRecognizer mIat;
    private VoiceDialog dialog;
    /**
     * Only audio recording is requested, and only for the voice button.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        SpeechUtility.createUtility(this,"appid=YOUR_APP_ID");
        // Starts positioning first so that a fix may already be in citycode and myLocation by the
        // time the user types.
        getLocation();
        // initView must run before initData and getRegularParkingLot: it finds the recent views
        // that getRecord fills and creates mRegularList and mHorizontalAdapter, which the
        // parking-lot response and mHandler use.
        initView();
        initVoice();
        initData();
        getRegularParkingLot();
    }

    private void initVoice() {
        // The recognizer reports its status through this listener; any code other than SUCCESS
        // hides the voice button through mHandler.
        mIat = SpeechRecognizer.createRecognizer(this, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != ErrorCode.SUCCESS) {
                    mHandler.sendEmptyMessage(CODE_SPEECH_RECOGNIZER_INITERROR);
                }
            }
        });
    }

    private void initData() {
        getRecord();
    }

    private void initView() {
        etSearch = findViewById(R.id.activity_search_location_et);
        ivClear = findViewById(R.id.activity_search_location_clear);
        ivVoice = findViewById(R.id.activity_search_location_voice);
        ivClearRecord = findViewById(R.id.activity_search_location_clear_record);
        ivFinish = findViewById(R.id.activity_search_location_finish);
        mRecent1 = findViewById(R.id.activity_search_location_recent1);
        mRecent2 = findViewById(R.id.activity_search_location_recent2);
        mRecent3 = findViewById(R.id.activity_search_location_recent3);
        mRecent4 = findViewById(R.id.activity_search_location_recent4);
        // Each recent chip copies its text into the search box, and the resulting text change runs
        // a search through the watcher below.
        mRecent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(mRecent1.getText().toString());
            }
        });
        mRecent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(mRecent2.getText().toString());
            }
        });
        mRecent3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(mRecent3.getText().toString());
            }
        });
        mRecent4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(mRecent4.getText().toString());
            }
        });
        mRegularRc = findViewById(R.id.activity_search_location_regular_rc);
        mRc = findViewById(R.id.activity_search_location_rc);
        mRegularList = new ArrayList<>();
        mList = new ArrayList<>();
        mHorizontalAdapter = new HorizontalItemAdapter(SearchLocationActivity.this,mRegularList);
        mHorizontalAdapter.setOnItemClickLisenter(new OnHorizontalItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                // A lot with an empty latitude or longitude falls back to a keyword search by its
                // name; otherwise both values must be numeric text for parseDouble, and the map
                // opens on them with type 1 while this screen closes.
                String latitude = mRegularList.get(position).getLatitude();
                String longitude = mRegularList.get(position).getLongitude();
                if ("".equals(latitude) || "".equals(longitude)){
                    etSearch.setText(mRegularList.get(position).getName());
                }else{
                    double parseLatitude = Double.parseDouble(latitude);
                    double parseLongitude = Double.parseDouble(longitude);
                    Intent myIntent = new Intent(SearchLocationActivity.this, MapActivity.class);
                    myIntent.putExtra("latitude",parseLatitude);
                    myIntent.putExtra("longitude",parseLongitude);
                    myIntent.putExtra("type", 1);
                    startActivity(myIntent);
                    finish();
                }
            }
        });
        mPoiAdapter = new PoiAdapter(SearchLocationActivity.this,mList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Saved lots scroll horizontally, while POI results use a vertical list.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRegularRc.setLayoutManager(manager);
        mRegularRc.setAdapter(mHorizontalAdapter);
        mRc.setLayoutManager(new LinearLayoutManager(this));
        mRc.setAdapter(mPoiAdapter);

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermission();
            }
        });
        ivClearRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanks the stored history rather than removing the key; the text watcher treats
                // an empty value as no history and hides the recent section.
                SharedPreferences sharedPreferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("recent_park","");
                edit.commit();
                findViewById(R.id.activity_search_location_recent_view).setVisibility(View.GONE);
            }
        });
        ivFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(etSearch);
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end after every change, including text set from chips,
                // lots or voice.
                etSearch.setSelection(etSearch.getText().length());
                // Whitespace-only text counts as empty: results are hidden and cleared, and the
                // saved-lot and recent sections come back only if they have content. For example,
                // with two saved lots and no history, clearing the box shows the lot row and keeps
                // the recent row hidden.
                if (s.toString().trim().length() == 0){
                    ivClear.setVisibility(View.GONE);
                    findViewById(R.id.activity_search_location_rc_view).setVisibility(View.GONE);
                    if (mRegularList.size() == 0)
                        findViewById(R.id.activity_search_location_regular_view).setVisibility(View.GONE);
                    else
                        findViewById(R.id.activity_search_location_regular_view).setVisibility(View.VISIBLE);
                    SharedPreferences sharedPreferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
                    String recent = sharedPreferences.getString("recent_park", "");
                    if (recent.equals(""))
                        findViewById(R.id.activity_search_location_recent_view).setVisibility(View.GONE);
                    else
                        findViewById(R.id.activity_search_location_recent_view).setVisibility(View.VISIBLE);
                    // Clearing the list and passing an empty keyword empties the result view, so
                    // earlier matches don't reappear when typing resumes.
                    mList.clear();
                    mPoiAdapter.setList(mList,"");
                }else{
                    // Any non-blank text hides both suggestion sections and fires a new
                    // asynchronous search with the current city code and position; each keystroke
                    // replaces mQuery.
                    findViewById(R.id.activity_search_location_recent_view).setVisibility(View.GONE);
                    findViewById(R.id.activity_search_location_regular_view).setVisibility(View.GONE);
                    ivClear.setVisibility(View.VISIBLE);
                    findViewById(R.id.activity_search_location_rc_view).setVisibility(View.VISIBLE);
                    doSearchQuery(s.toString(),citycode,myLocation);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so they trigger no default editor action; calls
                // with a null event, such as an IME action button press, return false.
                if (event != null){
                    switch(event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            return true;
                    }
                }
                return false;
            }
        });
        mOnPoiItemClickLisenter = new OnPoiItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                // The position indexes mList, the list the adapter shows. The trimmed keyword is
                // stored as history only if it is non-empty, then the keyboard is hidden, the map
                // opens with the POI's coordinates and type "destination", and this screen
                // finishes.
                PoiItem poiItem = mList.get(position);
                if (poiItem != null){
                    String keyword = etSearch.getText().toString().trim();
                    if (keyword.length() != 0)
                        saveRecord(keyword);
                    hideSoftInput(etSearch);
                    Intent myIntent = new Intent(SearchLocationActivity.this, MapActivity.class);
                    myIntent.putExtra("latitude", poiItem.getLatLonPoint().getLatitude());
                    myIntent.putExtra("longitude", poiItem.getLatLonPoint().getLongitude());
                    myIntent.putExtra("type", "destination");
                    startActivity(myIntent);
                    finish();
                }
            }
        };
        mPoiAdapter.setOnItemClickLisenter(mOnPoiItemClickLisenter);
        mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Only result code 1000 is handled; any other code leaves the current list
                // unchanged.
                if (i == 1000) {
                    if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                        // Every keystroke builds a new mQuery, so a response to an earlier keyword
                        // that arrives after a newer query was issued fails this check and is
                        // dropped. For example, typing "ab" quickly issues two queries, and only
                        // the "ab" results stay on screen.
                        if (poiResult.getQuery().equals(mQuery)) {// 是否是同一条
                            if (mList != null) {
                                mList.clear();
                            }
                            mList.addAll(poiResult.getPois());
                            if (mPoiAdapter != null) {
                                // Passes the current keyword to the adapter along with the
                                // results, then scrolls back to the top of the new list.
                                mPoiAdapter.setList(mList,etSearch.getText().toString().trim());
                                mRc.smoothScrollToPosition(0);
                            }
                        }
                    }
                }
            }
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) { }
        };
    }
    /*语音识别*/
    private void showVoiceDialog() {
        // A new dialog is built for every voice session, and mHandler dismisses the latest one
        // when recognition ends or fails.
        dialog = new VoiceDialog.Builder(this).create();
        dialog.show();
        //设置语法id
        mIat.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        //设置会话场景
        mIat.setParameter(SpeechConstant.SUBJECT, null);
        //设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "plain");
        //设置引擎类型
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        //设置语音输入语言
        mIat.setParameter(SpeechConstant.LANGUAGE,"zh_cn");
        //设置语音评语语言
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        //设置语音前端点
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        //设置语音后端点
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
        //设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        // Results arrive through this listener; onResult may fire more than once per session, and
        // its flag marks the final piece.
        mIat.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {

            }
            @Override
            public void onBeginOfSpeech() {
                //开始说话
            }
            @Override
            public void onEndOfSpeech() {
                //结束说话
            }
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                //语音识别回调
                String result = recognizerResult.getResultString();
                // Non-blank text replaces the search box, which runs a search through the watcher;
                // the dialog closes once the final flag is set, even when that last piece is
                // blank.
                if (result.trim().length() != 0)
                    etSearch.setText(result.trim());
                if (b)
                    mHandler.sendEmptyMessage(CODE_SPEECH_RECOGNIZER_SUCCESS);
            }

            @Override
            public void onError(SpeechError speechError) {
                // An error closes the dialog and shows the engine's numeric error code in a toast.
                mHandler.sendEmptyMessage(CODE_SPEECH_RECOGNIZER_FAILED);
                showToast("语音识别失败，请重试:" + speechError.getErrorCode());
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as current in the shared static ConstantUtil.CURRENT_ACTIVITY each
        // time it comes to the foreground.
        ConstantUtil.CURRENT_ACTIVITY = "SEARCH";
    }
    /*定位*/
    public void getLocation(){
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only error-free fixes update citycode and myLocation; a failed fix keeps the
                // previous values, which later searches then use.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        citycode = aMapLocation.getCityCode();
                        myLocation = new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    }
                }
            }
        });
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a fix every 2000 ms for as long as the screen lives; onDestroy stops these
        // requests.
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mlocationClient.startLocation();
    }
    /*搜索地址*/
    protected void doSearchQuery(String keyword,String citycode,LatLonPoint point) {
        // Every call replaces mQuery and mPoiSearch, so the result callback matches only the
        // newest query; initView must already have set mOnPoiSearchListener.
        mQuery = new PoiSearch.Query(keyword, "", citycode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        mQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
        mQuery.setPageNum(0);// 设置查第一页
        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        // Without a position, the search is limited only by citycode; with one, it is bounded to a
        // circle of radius 100000 around the last fix, without distance sorting.
        if (point != null)
            mPoiSearch.setBound(new PoiSearch.SearchBound(point, 100000, false));//以地图某个位置，为中心点，进行范围搜索
        mPoiSearch.searchPOIAsyn();
    }
    /**
     * Created in initView and attached to each new PoiSearch.
     */
    private PoiSearch.OnPoiSearchListener mOnPoiSearchListener;
    private void getRegularParkingLot(){
        // Posts a fixed logic request with empty params; the response is parsed in this callback,
        // and the views change only through mHandler messages.
        HttpUtil.getInstance().post(ConstantUtil.LOGIC_ADDRESS, "{\"logic\":\"getUserParkCar\",\"param\":{}}", new HttpUtil.OnHttpListener() {
            @Override
            public void onSuccess(Response response) {
                try{
                    // Expected shape: a success flag plus an sql array whose entries each hold a
                    // data array of lots, and all lots from all entries are flattened in order
                    // into mRegularList. For example, sql with two entries holding 2 and 3 lots
                    // yields five RegularPa items.
                    JSONObject jResult = JSONObject.parseObject(response.body().string());
                    boolean state = jResult.getBoolean("success");
                    if (state) {
                        // The list is cleared only after a true success flag, so a false response
                        // keeps the lots loaded earlier.
                        mRegularList.clear();
                        JSONArray sql = jResult.getJSONArray("sql");
                        for (int i = 0; i < sql.size(); i++) {
                            JSONObject jsonObject = sql.getJSONObject(i);
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int j = 0; j < data.size(); j++) {
                                // 获取 每一个 停车场
                                JSONObject object = data.getJSONObject(j);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String parkType = object.getString("park_type");
                                String latitude = object.getString("latitude");
                                String longitude = object.getString("longitude");
                                mRegularList.add(new RegularPa(id,name,parkType,latitude,longitude));
                            }
                        }
                        mHandler.sendEmptyMessage(CODE_GET_REGULAR_PARKINGLOT_SUCCESS);
                    }else
                        mHandler.sendEmptyMessage(CODE_GET_REGULAR_SERVER_ERROR);
                }catch (JSONException | IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(CODE_GET_REGULAR_JSON_IO_ERROR);
                }
            }

            @Override
            public void onFailed(IOException e) {
                mHandler.sendEmptyMessage(CODE_GET_REGULAR_NETWORK_ERROR);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mPoiSearch != null)mPoiSearch = null;
        // Ends a recognition still listening and frees the recognizer with this screen.
        mIat.cancel();
        mIat.destroy();
        // Stops the periodic requests started in getLocation before releasing the location client.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        super.onDestroy();
    }

    private OnPoiItemClickLisenter mOnPoiItemClickLisenter;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A recognizer init failure removes the voice entry point.
                case CODE_SPEECH_RECOGNIZER_INITERROR:
                    ivVoice.setVisibility(View.GONE);
                    break;
                case CODE_SPEECH_RECOGNIZER_SUCCESS:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                case CODE_SPEECH_RECOGNIZER_FAILED:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                case CODE_GET_REGULAR_PARKINGLOT_SUCCESS:
                    // No lots hides the section; otherwise the adapter gets the refilled list and
                    // the section is shown.
                    if (mRegularList.size() == 0)
                        findViewById(R.id.activity_search_location_regular_view).setVisibility(View.GONE);
                    else{
                        mHorizontalAdapter.setList(mRegularList);
                        findViewById(R.id.activity_search_location_regular_view).setVisibility(View.VISIBLE);
                    }
                    break;
                case CODE_GET_REGULAR_PARKINGLOT_FAILED:
                    break;
            }
        }
    };
    private void showLog(String message){
        Log.e("Yankee",message);
    }
    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores up to four recent keywords, newest first: the stored array runs oldest to newest,
     * so the chips read it from the end. For example, stored [A, B, C, D, E] shows E, D, C, B, and
     * stored [A, B] shows B, A and hides chips 3 and 4.
     */
    private void getRecord(){
        SharedPreferences sharedPreferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
        String recent = sharedPreferences.getString("recent_park", "");
        JSONArray array = JSON.parseArray(recent);
        // A missing stored value or an empty array hides the whole recent section.
        if (array == null || array.size() == 0)
            findViewById(R.id.activity_search_location_recent_view).setVisibility(View.GONE);
        else{
            if (array.size() == 1){
                mRecent1.setText(array.getJSONObject(0).getString("name"));
                mRecent2.setVisibility(View.GONE);
                mRecent3.setVisibility(View.GONE);
                mRecent4.setVisibility(View.GONE);
            }else if (array.size() == 2){
                mRecent1.setText(array.getJSONObject(1).getString("name"));
                mRecent2.setText(array.getJSONObject(0).getString("name"));
                mRecent3.setVisibility(View.GONE);
                mRecent4.setVisibility(View.GONE);
            }else if (array.size() == 3){
                mRecent1.setText(array.getJSONObject(2).getString("name"));
                mRecent2.setText(array.getJSONObject(1).getString("name"));
                mRecent3.setText(array.getJSONObject(0).getString("name"));
                mRecent4.setVisibility(View.GONE);
            }else if (array.size() == 4){
                mRecent1.setText(array.getJSONObject(3).getString("name"));
                mRecent2.setText(array.getJSONObject(2).getString("name"));
                mRecent3.setText(array.getJSONObject(1).getString("name"));
                mRecent4.setText(array.getJSONObject(0).getString("name"));
            }else if (array.size() > 4){
                // saveRecord doesn't trim the stored array, so for longer histories only the last
                // four entries are shown.
                mRecent1.setText(array.getJSONObject(array.size() - 1).getString("name"));
                mRecent2.setText(array.getJSONObject(array.size() - 2).getString("name"));
                mRecent3.setText(array.getJSONObject(array.size() - 3).getString("name"));
                mRecent4.setText(array.getJSONObject(array.size() - 4).getString("name"));
            }
        }
    }
    /**
     * Moves text to the newest (last) position of the stored history, adding it if absent, so
     * saving a keyword already present adds no duplicate. For example, stored [A, B, C] and saving
     * A gives [B, C, A]; saving D then gives [B, C, A, D].
     */
    private void saveRecord(String text){
        SharedPreferences sharedPreferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String perRecord = sharedPreferences.getString("recent_park", "");
        JSONArray perArray = JSON.parseArray(perRecord);
        // With no parsable stored array, a new empty one is started, and the first entry is
        // written straight away.
        if (perArray == null){
            perArray = new JSONArray();
        }
        if (perArray.size() == 0){
            JSONObject object = new JSONObject();
            object.put("name",text);
            perArray.add(object);
            editor.putString("recent_park",perArray.toJSONString());
            editor.commit();
            return;
        }
        int index = -1;
        // Matching is exact and case-sensitive on the name field, and the first match wins.
        for (int i = 0; i < perArray.size(); i++) {
            JSONObject object = perArray.getJSONObject(i);
            String name = object.getString("name");
            if (name.equals(text)) {
                index = i;
                break;
            }
        }
        if (index == -1){ //之前没有存过 添加进去
            JSONObject o = new JSONObject();
            o.put("name",text);
            perArray.add(o);
        } else { //之前有存过 删除 重新排到最近一条（列表末尾）
            JSONObject object = perArray.getJSONObject(index);
            perArray.remove(index);
            perArray.add(object);
        }
        // commit writes synchronously, so the next read of "recent_park" sees the update.
        editor.putString("recent_park", perArray.toJSONString());
        editor.commit();
    }
    public void hideSoftInput(EditText editText) {
        //隐藏软键盘
        try {
            // Any failure while hiding the keyboard is only printed, so closing the screen or
            // opening the map still goes ahead.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void getPermission() {
        // With permission already granted, the dialog opens at once; otherwise EasyPermissions
        // asks with the rationale text, and the answer comes back through onPermissionsGranted or
        // onPermissionsDenied.
        if (EasyPermissions.hasPermissions(SearchLocationActivity.this,permissions)) {
            showVoiceDialog();
        }else {
            EasyPermissions.requestPermissions(SearchLocationActivity.this,"语音识别需要您开启录音权限",REQUEST_PERMISSION_CODE,permissions);
        }
    }

    /*在Fragment和Activity中都需要设置权限请求回调，所以EasyPermissions已经考虑到了这一点，将回调传回到Activity中，
    所以我们要调用EasyPermissions的onRequestPermissionsResult()方法, */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which dispatches it to the callbacks below
        // with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Granting opens the voice dialog right away, so the tap that asked for permission still
        // starts recognition.
        showVoiceDialog();
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // 如果shouldShowRequestPermissionRationale返回false，则有禁止询问功能
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            showToast("请前往APP应用设置中打开录音权限");
        }else{
            // Here the permission can still be asked for again, so the first denied permission is
            // logged and a warning toast is shown.
            showLog("EasyPermission CallBack onPermissionsDenied() : " + list.get(0) + "request denied");
            showToast("没有开放录音权限将影响您的使用");
        }
    }
}
