package cn.lannorex.parking.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.view.VoiceDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so every result row is laid out. */
@Config(qualifiers = "h1000dp")
public class SearchLocationActivityTest extends AppTestCase {

    private static final String[] FUDING_LOTS = {"市民广场地下停车场", "中心菜市场停车场", "市医院停车场",
            "滨河公园停车场", "龙山路路侧停车位", "火车站东停车场"};

    @After
    public void clearSpeechSettings() {
        System.clearProperty("iflytek.spoken");
        System.clearProperty("iflytek.init_error");
    }

    @Test
    public void typingListsHighlightedPlacesNearTheFixAndBlankTextBringsBackThePanels() {
        setHistory("加油站");
        SearchLocationActivity search = open();

        assertEquals(Arrays.asList(FUDING_LOTS), type(search, "停车场"));
        RecyclerView rc = search.findViewById(R.id.activity_search_location_rc);
        assertEquals("没有更多结果了", ((TextView) row(rc, FUDING_LOTS.length)).getText().toString());
        assertEquals("市民广场地下[停车场]", marked(((TextView) row(rc, 0).findViewById(R.id.activity_search_location_item_title)).getText()));
        assertEquals("龙山路路侧停车位", marked(((TextView) row(rc, 4).findViewById(R.id.activity_search_location_item_title)).getText()));
        assertEquals("福建省宁德市福鼎市市民路12号", text(row(rc, 0), R.id.activity_search_location_item_message));
        assertEquals("87m", text(row(rc, 0), R.id.activity_search_location_item_distance));
        assertEquals("1.9km", text(row(rc, 5), R.id.activity_search_location_item_distance));
        assertPanels(search, View.GONE, View.GONE, View.VISIBLE);

        editText(search).setText("  ");
        waitUntil(() -> rc.getAdapter().getItemCount() == 0);
        assertPanels(search, View.VISIBLE, View.VISIBLE, View.GONE);
        assertEquals(View.GONE, search.findViewById(R.id.activity_search_location_clear).getVisibility());

        type(search, "停车场");
        search.findViewById(R.id.activity_search_location_clear).performClick();
        assertEquals("", editText(search).getText().toString());
        assertPanels(search, View.VISIBLE, View.VISIBLE, View.GONE);
    }

    @Test
    public void tappingAResultSavesTheKeywordAndShowsThePointOnTheMap() throws Exception {
        MapActivity map = startMap();
        map.findViewById(R.id.bottom_sheet1_search_zoom).performClick();
        Intent toSearch = shadowOf(map).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), toSearch.getComponent().getClassName());
        SearchLocationActivity search = open(toSearch);
        assertEquals(Arrays.asList("市医院停车场", "福鼎市医院"), type(search, "市医院"));
        InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText(search), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        row(search.findViewById(R.id.activity_search_location_rc), 0).performClick();

        assertEquals(Arrays.asList("市医院"), history());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(search.isFinishing());
        Intent toMap = shadowOf(search).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals(27.3287, toMap.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.2144, toMap.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("destination", toMap.getStringExtra("type"));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                map.getPackageManager().getActivityInfo(toMap.getComponent(), 0).launchMode);

        map.onNewIntent(toMap);
        waitUntil(() -> hasMarkerAt(map, 27.3287, 120.2144));
        assertEquals(View.VISIBLE, map.findViewById(R.id.activity_map_search_marker).getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(map.findViewById(R.id.bottom_sheet2)).getState());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN,
                BottomSheetBehavior.from(map.findViewById(R.id.bottom_sheet1)).getState());
        settle();
    }

    /** A repeated keyword moves to the end of the history, a new one is appended. */
    @Test
    public void savedKeywordsStayUniqueWithTheNewestLast() {
        setHistory("停车场", "加油站", "广场");
        chooseFirstResult("加油站");
        assertEquals(Arrays.asList("停车场", "广场", "加油站"), history());
        chooseFirstResult(" 市医院 ");
        assertEquals(Arrays.asList("停车场", "广场", "加油站", "市医院"), history());
    }

    @Test
    public void recentChipSearchesAndClearRecordEmptiesTheHistory() {
        setHistory("停车场", "加油站", "市医院");
        SearchLocationActivity search = open();
        assertEquals(Arrays.asList("市医院", "加油站", "停车场"), chips(search));

        search.findViewById(R.id.activity_search_location_recent2).performClick();
        assertEquals("加油站", editText(search).getText().toString());
        assertEquals(Arrays.asList("城南加油站", "城北加油站", "环城路加油站"), results(search));

        search.findViewById(R.id.activity_search_location_clear).performClick();
        search.findViewById(R.id.activity_search_location_clear_record).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.activity_search_location_recent_view).getVisibility());
        assertEquals(View.GONE, open().findViewById(R.id.activity_search_location_recent_view).getVisibility());
    }

    /** getRecord's branches: one, two, four and more than four stored keywords. */
    @Test
    public void chipsShowUpToFourKeywordsNewestFirst() {
        setHistory("a");
        assertEquals(Arrays.asList("a"), chips(open()));
        setHistory("a", "b");
        assertEquals(Arrays.asList("b", "a"), chips(open()));
        setHistory("a", "b", "c", "d");
        assertEquals(Arrays.asList("d", "c", "b", "a"), chips(open()));
        setHistory("a", "b", "c", "d", "e", "f");
        assertEquals(Arrays.asList("f", "e", "d", "c"), chips(open()));
    }

    @Test
    public void regularLotWithCoordinatesOpensTheMapAndOneWithoutFillsItsName() {
        SearchLocationActivity search = open();
        RecyclerView regular = search.findViewById(R.id.activity_search_location_regular_rc);
        assertEquals(Arrays.asList("桐山路停车场", "福鼎百货停车场", "福鼎一中停车场"), texts(regular));

        regular.getChildAt(2).performClick();
        assertEquals("福鼎一中停车场", editText(search).getText().toString());
        assertNull(shadowOf(search).getNextStartedActivity());

        editText(search).setText("");
        regular.getChildAt(0).performClick();
        Intent toMap = shadowOf(search).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals(27.3273, toMap.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.2198, toMap.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(1, toMap.getIntExtra("type", -1));
        assertTrue(search.isFinishing());
    }

    @Test
    public void noRegularLotsLeaveTheirRowHidden() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            byte[] body = "{\"success\":true,\"sql\":[{\"data\":[]}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        empty.start();
        ConstantUtil.LOGIC_ADDRESS = "http://localhost:" + empty.getAddress().getPort() + "/api/logic";
        try {
            SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
            settle();
            View row = search.findViewById(R.id.activity_search_location_regular_view);
            assertEquals(View.GONE, row.getVisibility());
            type(search, "停车场");
            editText(search).setText("");
            assertEquals(View.GONE, row.getVisibility());
        } finally {
            ConstantUtil.initConstant();
            empty.stop(0);
        }
    }

    @Test
    public void spokenTextFillsTheBoxAndSearchesThenTheDialogCloses() {
        System.setProperty("iflytek.spoken", "加油站");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SearchLocationActivity search = open();

        search.findViewById(R.id.activity_search_location_voice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VoiceDialog && dialog.isShowing());

        waitUntil(() -> !dialog.isShowing());
        assertEquals("加油站", editText(search).getText().toString());
        assertEquals(Arrays.asList("城南加油站", "城北加油站", "环城路加油站"), results(search));
    }

    /** Without RECORD_AUDIO it is asked for; a grant opens the dialog, a denial toasts by rationale. */
    @Test
    public void voiceAsksForTheMicrophoneFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SearchLocationActivity search = open();
        String[] audio = {Manifest.permission.RECORD_AUDIO};

        search.findViewById(R.id.activity_search_location_voice).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertEquals(Arrays.asList(audio), Arrays.asList(request.requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());
        search.onRequestPermissionsResult(request.requestCode, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        search.onRequestPermissionsResult(request.requestCode, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请前往APP应用设置中打开录音权限", ShadowToast.getTextOfLatestToast());
        shadowOf(search.getPackageManager()).setShouldShowRequestPermissionRationale(audio[0], true);
        search.onRequestPermissionsResult(request.requestCode, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有开放录音权限将影响您的使用", ShadowToast.getTextOfLatestToast());
    }

    /** A recogniser error toasts its code and closes the dialog; a failed init hides the voice button. */
    @Test
    public void recogniserFailures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SearchLocationActivity search = open();
        search.findViewById(R.id.activity_search_location_voice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("语音识别失败，请重试:10118", ShadowToast.getTextOfLatestToast());
        assertEquals("", editText(search).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.activity_search_location_voice).getVisibility());

        System.setProperty("iflytek.init_error", "20001");
        assertEquals(View.GONE, open().findViewById(R.id.activity_search_location_voice).getVisibility());
    }

    private static SearchLocationActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchLocationActivity.class));
    }

    /** Starts the screen and waits for the regular lots from the server. */
    private static SearchLocationActivity open(Intent intent) {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
        RecyclerView regular = search.findViewById(R.id.activity_search_location_regular_rc);
        waitUntil(() -> regular.getChildCount() > 0);
        return search;
    }

    private static void chooseFirstResult(String keyword) {
        SearchLocationActivity search = open();
        type(search, keyword);
        row(search.findViewById(R.id.activity_search_location_rc), 0).performClick();
    }

    private static EditText editText(SearchLocationActivity search) {
        return search.findViewById(R.id.activity_search_location_et);
    }

    private static List<String> type(SearchLocationActivity search, String text) {
        editText(search).setText(text);
        return results(search);
    }

    /** Waits for the result rows and gives their titles, the footer left out. */
    private static List<String> results(SearchLocationActivity search) {
        RecyclerView rc = search.findViewById(R.id.activity_search_location_rc);
        waitUntil(() -> rc.findViewHolderForAdapterPosition(0) != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rc.getAdapter().getItemCount() - 1; i++) {
            titles.add(text(row(rc, i), R.id.activity_search_location_item_title));
        }
        return titles;
    }

    private static void assertPanels(SearchLocationActivity search, int regular, int recent, int results) {
        assertEquals(regular, search.findViewById(R.id.activity_search_location_regular_view).getVisibility());
        assertEquals(recent, search.findViewById(R.id.activity_search_location_recent_view).getVisibility());
        assertEquals(results, search.findViewById(R.id.activity_search_location_rc_view).getVisibility());
    }

    private static View row(RecyclerView rc, int position) {
        return rc.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView rc) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rc.getChildCount(); i++) {
            texts.add(((TextView) rc.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> chips(SearchLocationActivity search) {
        List<String> chips = new ArrayList<>();
        int[] ids = {R.id.activity_search_location_recent1, R.id.activity_search_location_recent2,
                R.id.activity_search_location_recent3, R.id.activity_search_location_recent4};
        for (int id : ids) {
            TextView chip = search.findViewById(id);
            if (chip.getVisibility() == View.VISIBLE) {
                chips.add(chip.getText().toString());
            }
        }
        return chips;
    }

    private static void setHistory(String... names) {
        JSONArray array = new JSONArray();
        for (String name : names) {
            array.add(new JSONObject().fluentPut("name", name));
        }
        prefs().edit().putString("recent_park", array.toJSONString()).commit();
    }

    private static List<String> history() {
        List<String> names = new ArrayList<>();
        JSONArray array = JSON.parseArray(prefs().getString("recent_park", "[]"));
        for (int i = 0; i < array.size(); i++) {
            names.add(array.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    private static boolean hasMarkerAt(MapActivity map, double latitude, double longitude) {
        for (Marker marker : mapOf(map).getMapScreenMarkers()) {
            if (Math.abs(marker.getPosition().latitude - latitude) < 1e-9
                    && Math.abs(marker.getPosition().longitude - longitude) < 1e-9) {
                return true;
            }
        }
        return false;
    }
}
