/*
 * Robolectric tests of the map screen's lot detail sheet, driven through MapActivity's marker
 * taps, the sheet's favourite icon and its "more" button. They rely on AppTestCase helpers such as
 * startMap, markerAt, waitUntil, text, imageRes and sheetState, and on the test's server behind
 * ConstantUtil's addresses. Sheet fields that depend on replies are polled with waitUntil before
 * being asserted. The favourite test points ConstantUtil.UNMARK at a failing path, so
 * restoreAddresses runs initConstant after each test to set the addresses again.
 * serverSaysFavourite asks the server directly with its own client, which checks stored state
 * rather than the icon.
 */
package cn.lannorex.parking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.utils.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9 and 13 of the map screen: the lot detail sheet, its favourite toggle and its "more" button. */
// A phone's density: the app draws small lot markers 120 px wide (40 dp here).
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class MapDetailTest extends AppTestCase {

    @After
    public void restoreAddresses() {
        // Runs after every test because favouriteToggleChangesServerState overwrites
        // ConstantUtil.UNMARK; without this, later tests would post unmark requests to the
        // unavailable path.
        ConstantUtil.initConstant();
    }

    @Test
    public void markerTapOpensDetailSheetAndMapTouchClosesIt() {
        final MapActivity activity = startMap();
        Marker lot = markerAt(activity, 27.3273, 120.2198);
        // The unselected icon width is read before the tap so the enlargement can be checked
        // afterwards.
        int smallWidth = lot.getOptions().getIcon().getBitmap().getWidth();

        activity.onMarkerClick(lot);
        final ImageView mark = activity.findViewById(R.id.activity_map_detail_mark);
        final ImageView payIcon = activity.findViewById(R.id.view_unsense_pay_iv);
        // The remark, favourite icon and pay icon are filled once replies arrive, so the test
        // polls for all three before asserting on the sheet.
        waitUntil(() -> isShown(activity, R.id.bottom_sheet3_remark)
                && mark.getVisibility() == View.VISIBLE && imageRes(mark) == R.drawable.marked
                && imageRes(payIcon) == R.drawable.checked);

        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity, R.id.bottom_sheet3));
        assertTrue(isShown(activity, R.id.bottom_sheet3_view1));
        // view1 is the full detail layout and view2 the short one; a loaded lot shows only view1.
        assertFalse(isShown(activity, R.id.bottom_sheet3_view2));
        assertEquals("桐山路停车场", text(activity, R.id.bottom_sheet3_name));
        // Distance and reference share one line, joined by " | ".
        assertEquals("156m | 桐山路与南校路交叉口", text(activity, R.id.bottom_sheet3_reference));
        assertEquals("7个", text(activity, R.id.bottom_sheet3_capacity_empty));
        assertEquals("10个", text(activity, R.id.bottom_sheet3_capacity));
        assertEquals("停车场", text(activity, R.id.bottom_sheet3_type));
        assertEquals("08:00 ~ 20:00", text(activity, R.id.bottom_sheet3_charging_time));
        assertEquals("夜间20:00后免费停放，请按车位线停车", text(activity, R.id.bottom_sheet3_remark));
        assertEquals("钱包", text(activity, R.id.view_unsense_pay_tv));
        assertFalse(isShown(activity, R.id.bottom_sheet3_unsense_open));
        int bigWidth = lot.getOptions().getIcon().getBitmap().getWidth();
        // The tapped marker is redrawn with a wider icon.
        assertTrue(bigWidth > smallWidth);

        // A single ACTION_DOWN on the map view is enough to close the sheet and bring back the
        // centre marker.
        touchMap(activity);

        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity, R.id.bottom_sheet3));
        assertTrue(isShown(activity, R.id.activity_map_center_marker));
        assertTrue(lot.getOptions().getIcon().getBitmap().getWidth() < bigWidth);
    }

    /** Type label, charging time, remark and favourite icon per lot; one big marker at a time; the short sheet. */
    @Test
    public void detailSheetFollowsEachLot() {
        final MapActivity activity = startMap();
        Marker first = markerAt(activity, 27.3273, 120.2198);
        Marker roadside = markerAt(activity, 27.3256, 120.2172);
        Marker allDay = markerAt(activity, 27.3286, 120.2164);
        Marker unpublished = markerAt(activity, 27.3291, 120.2207);
        // A tap given only by coordinates, at a point that is not one of the drawn lots, opens the
        // short sheet (view2) without a favourite icon.
        activity.onMarkerClick(27.3300, 120.2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity, R.id.bottom_sheet3));
        assertTrue(isShown(activity, R.id.bottom_sheet3_view2));
        assertFalse(isShown(activity, R.id.bottom_sheet3_view1));
        assertEquals("停车场", text(activity, R.id.bottom_sheet3_view2_type));
        assertFalse(isShown(activity, R.id.activity_map_detail_mark));

        activity.onMarkerClick(first);
        waitUntil(() -> isShown(activity, R.id.bottom_sheet3_remark));
        int bigWidth = first.getOptions().getIcon().getBitmap().getWidth();

        activity.onMarkerClick(roadside);
        final ImageView mark = activity.findViewById(R.id.activity_map_detail_mark);
        // The roadside lot has no remark and is not a favourite, so the test waits until the
        // remark hides and the icon switches to unmarked.
        waitUntil(() -> !isShown(activity, R.id.bottom_sheet3_remark) && imageRes(mark) == R.drawable.unmarked);
        assertEquals("桐山路路侧泊位", text(activity, R.id.bottom_sheet3_name));
        assertEquals("路侧泊位", text(activity, R.id.bottom_sheet3_type));
        // Only one marker is big at a time: the previous lot shrinks and the new one takes exactly
        // the big width.
        assertTrue(first.getOptions().getIcon().getBitmap().getWidth() < bigWidth);
        assertEquals(bigWidth, roadside.getOptions().getIcon().getBitmap().getWidth());

        activity.onMarkerClick(allDay);
        // These assertions come straight after the tap with no wait, so the charging-time label
        // must be set during onMarkerClick from the lot's loaded data.
        assertEquals("24小时", text(activity, R.id.bottom_sheet3_charging_time));
        activity.onMarkerClick(unpublished);
        assertEquals("即将公布", text(activity, R.id.bottom_sheet3_charging_time));
    }

    /** A lot tapped while okhttp's thread reads the reply of a reload elsewhere opens the lot that was tapped. */
    @Test
    public void lotTappedWhileAReloadIsReadOpensThatLot() throws InterruptedException {
        MapActivity activity = startMap();
        Marker lot = markerAt(activity, 27.3273, 120.2198);
        // The app's shared OkHttpClient is read by reflection so the test can watch its
        // dispatcher.
        OkHttpClient client = ReflectionHelpers.getField(HttpUtil.getInstance(), "mClient");
        // Starts a reload around the station coordinates (radius 1000) while the first lot stays
        // drawn.
        activity.getParkingLots(1000, false, 27.3412, 120.2315, 27.3412, 120.2315, "%%");
        // Spins until okhttp reports no running calls, so the tap below lands after the reload's
        // reply has been read.
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        activity.onMarkerClick(lot);
        // The sheet must show the tapped lot, not one taken from the reload.
        assertEquals("桐山路停车场", text(activity, R.id.bottom_sheet3_name));
    }

    @Test
    public void favouriteToggleChangesServerState() throws IOException {
        final MapActivity activity = startMap();
        activity.onMarkerClick(markerAt(activity, 27.3273, 120.2198));
        final ImageView mark = activity.findViewById(R.id.activity_map_detail_mark);
        waitUntil(() -> imageRes(mark) == R.drawable.marked);

        // The lot starts as a favourite, so the first click unmarks it.
        mark.performClick();
        waitUntil(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.unmarked, imageRes(mark));
        // serverSaysFavourite checks stored state, not just the icon.
        assertFalse(serverSaysFavourite("1001"));

        mark.performClick();
        waitUntil(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.marked, imageRes(mark));
        assertTrue(serverSaysFavourite("1001"));

        // Pointing UNMARK at an unavailable path makes the unmark fail, so the icon must stay
        // marked and the server must still list the lot; restoreAddresses resets the field
        // afterwards.
        ConstantUtil.UNMARK = ConstantUtil.BASE_ADDRESS + "/collection/unavailable";
        mark.performClick();
        waitUntil(() -> "取消收藏失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.marked, imageRes(mark));
        assertTrue(serverSaysFavourite("1001"));
    }

    @Test
    public void moreButtonOpensBerthPageOfTheLot() {
        MapActivity activity = startMap();
        activity.onMarkerClick(markerAt(activity, 27.3273, 120.2198));
        // Opening the sheet alone starts no activity; this also leaves the started-activity queue
        // empty for the check below.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.activity_map_detail_more).performClick();

        Intent berth = shadowOf(activity).getNextStartedActivity();
        assertEquals(BerthActivity.class.getName(), berth.getComponent().getClassName());
        assertEquals("1001", berth.getStringExtra("parking_lot_id"));
        assertEquals("桐山路停车场", berth.getStringExtra("parking_lot_name"));
        // Lot coordinates travel as strings, while the user's position travels as doubles.
        assertEquals("27.3273", berth.getStringExtra("latitude"));
        assertEquals("120.2198", berth.getStringExtra("longitude"));
        assertEquals(27.3265, berth.getDoubleExtra("my_latitude", 0), 1e-9);
        assertEquals(120.2185, berth.getDoubleExtra("my_longitude", 0), 1e-9);
        // The distance float is checked to within 1 m; the berth page shows it as "156 m".
        assertEquals(156.5, berth.getFloatExtra("distance", 0), 1);
        assertEquals("5元(首小时)，之后每小时2元", berth.getStringExtra("reference"));
        assertEquals(Arrays.asList("rules/rules1.png"), berth.getStringArrayListExtra("attach"));

        // The berth page is built from the captured intent, so it is driven only by these extras.
        BerthActivity page = Robolectric.buildActivity(BerthActivity.class, berth).setup().get();
        assertEquals("桐山路停车场", text(page, R.id.activity_berth_parking_lot_name_str));
        assertEquals("导航  156 m", text(page, R.id.activity_berth_parking_distance));
        assertTrue(isShown(page, R.id.activity_berth_view_rule));
    }

    private static void touchMap(MapActivity activity) {
        // Only a DOWN event is sent at (20, 20); idling the looper then runs whatever the map's
        // touch handling posted.
        activity.findViewById(R.id.activity_map_mapview)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isShown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean serverSaysFavourite(String lotId) throws IOException {
        // The request names the server logic confirmCollectionByUser and passes the lot id as its
        // only parameter.
        String body = "{\"logic\":\"confirmCollectionByUser\",\"param\":{\"parking_lot_id\":\"" + lotId + "\"}}";
        Request request = new Request.Builder().url(ConstantUtil.LOGIC_ADDRESS)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // A fresh OkHttpClient and try-with-resources keep this check apart from the app's client
        // and close the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertNotNull(response.body());
            // The flag is read at sql[0].data[0].favorite in the reply.
            return JSON.parseObject(response.body().string()).getJSONArray("sql").getJSONObject(0)
                    .getJSONArray("data").getJSONObject(0).getBooleanValue("favorite");
        }
    }
}
