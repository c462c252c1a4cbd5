/*
 * Robolectric tests of the map screen's home state after the first location fix. They cover the
 * lot markers with free counts, the empty-area notice, weather, region banners, the account sheet,
 * favourite shortcuts, the message badge and the ongoing-order banner. Helpers and fixtures come
 * from MapRulesTest: FIX, banner accessors, drawableOf, label and webRoute, with LabelledTextView
 * shadowing text views. Some tests reach into the test's server (mServer) or the activity by
 * reflection, either to reorder served data or to set up a case the server never produces. Timed
 * behaviour is driven by idling the main looper for set spans.
 */
package cn.lannorex.parking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;
import cn.lannorex.parking.SDK_WebApp;
import cn.lannorex.parking.bean.ParkingOrder;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapRouteActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static cn.lannorex.parking.activity.MapRulesTest.B01_ROUTE;
import static cn.lannorex.parking.activity.MapRulesTest.FIX;
import static cn.lannorex.parking.activity.MapRulesTest.bannerPager;
import static cn.lannorex.parking.activity.MapRulesTest.bannerPages;
import static cn.lannorex.parking.activity.MapRulesTest.bannerRoutes;
import static cn.lannorex.parking.activity.MapRulesTest.drawableOf;
import static cn.lannorex.parking.activity.MapRulesTest.label;
import static cn.lannorex.parking.activity.MapRulesTest.webRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

// A screen large enough to hold every lot within 1000 m of the first fix.
@Config(shadows = MapRulesTest.LabelledTextView.class, qualifiers = "w480dp-h800dp")
public class MapHomeTest extends AppTestCase {

    /**
     * Advances the main looper's clock, running any delayed posts that fall due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The camera target comes from the map by reflection and is formatted as "lat,lng" with Java's
     * default double text.
     */
    private static String cameraTarget(MapActivity a) {
        LatLng target = ReflectionHelpers.callInstanceMethod(mapOf(a), "getTarget");
        return target.latitude + "," + target.longitude;
    }

    /**
     * The web app is opened after a delay, so the looper is idled 800 ms before checking the
     * started activity.
     */
    private static void assertWebAppOpens(MapActivity a) {
        idleFor(800);
        assertEquals(SDK_WebApp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lotsAroundTheMapCentreAreDrawnWithFreeCounts() {
        MapActivity a = startMap();
        // A TreeMap keyed by latitude gives a stable sorted order, whatever order the map returns
        // markers in.
        Map<Double, String> labels = new TreeMap<>();
        for (Marker m : mapOf(a).getMapScreenMarkers()) {
            // The greedy regex replaces everything from the first '|' to the last with one space,
            // so "7|…|map_marker_bg_small" becomes "7 map_marker_bg_small".
            labels.put(m.getPosition().latitude, label(m).replaceAll("\\|.*\\|", " "));
        }
        // The 27.3248 lot has no count and a full background, so its label starts with the space
        // alone.
        assertEquals("{27.3226=3 map_marker_bg_small, 27.3239=1 map_marker_bg_small, 27.3248= map_marker_bg_full_small, "
                + "27.3256=3 map_marker_bg_small, 27.3269=1 map_marker_bg_small, 27.3273=7 map_marker_bg_small, "
                + "27.3286=8 map_marker_bg_small, 27.3291=6 map_marker_bg_small}", labels.toString());

        View ring = a.findViewById(R.id.activity_map_center_marker_prog);
        // Moving to 27.30, 120.20 leaves every served lot out of range, which triggers a reload
        // with an empty result.
        mapOf(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(27.30, 120.20), 16));
        shadowOf(Looper.getMainLooper()).idle();
        // The progress ring shows while the reload runs and hides when it ends.
        assertEquals(View.VISIBLE, ring.getVisibility());
        waitUntil(() -> ring.getVisibility() == View.GONE);
        assertEquals(0, mapOf(a).getMapScreenMarkers().size());
        assertEquals("当前位置暂未发现停车场", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet2_notice).getVisibility());

        // The notice's navigate button routes from my position to the map centre; Java prints
        // 27.30 as 27.3.
        a.findViewById(R.id.bottom_sheet2_notice_navi).performClick();
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("我的位置 27.3265,120.2185 -> 27.3,120.2", route.getStringExtra("start_name") + " "
                + route.getDoubleExtra("start_latitude", 0) + "," + route.getDoubleExtra("start_longitude", 0) + " -> "
                + route.getDoubleExtra("end_latitude", 0) + "," + route.getDoubleExtra("end_longitude", 0));
    }

    @Test
    public void firstFixCentresTheMapShowsWeatherAndLoadsRegionBanners() {
        MapActivity a = startMap();
        assertEquals(FIX.latitude + "," + FIX.longitude, cameraTarget(a));
        TextView weather = a.findViewById(R.id.activity_map_weather);
        assertEquals("晴 18°", weather.getText().toString());

        weather.performClick();
        // A weather tap first shows the loading text, and the reply only lands once the looper
        // idles.
        assertEquals("获取中..", weather.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晴 18°", weather.getText().toString());
        // Three banners only when the region of the fix was sent: one of them is for its district.
        assertEquals(3, bannerPager(a).getAdapter().getCount());
    }

    @Test
    public void homeSheetShowsAccountAndTheServersEntriesInOrder() {
        MapActivity a = startMap();
        // The balance is shown with two decimals.
        assertEquals("余额 56.80", text(a, R.id.bottom_sheet1_moneybag_balance));
        assertEquals("进行中 2", text(a, R.id.bottom_sheet1_order_ing));
        // With two ongoing orders the count shows in order_num, and order_num3 stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet1_order_num).getVisibility());
        assertEquals("2", text(a, R.id.bottom_sheet1_order_num));
        assertEquals(View.GONE, a.findViewById(R.id.bottom_sheet1_order_num3).getVisibility());
        assertEquals(R.drawable.order_dot, drawableOf(a.findViewById(R.id.bottom_sheet1_order_bg)));
        TextView plate = a.findViewById(R.id.bottom_sheet1_car_plateno);
        assertEquals("闽J·A1234", plate.getText().toString());
        // The plate text is drawn grey (#999999).
        assertEquals(Color.parseColor("#999999"), plate.getCurrentTextColor());

        ViewGroup entries = a.findViewById(R.id.bottom_sheet1_layout);
        // Only visible children are collected, in layout order, so the test checks both which
        // entries the server enabled and their order.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entries.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(entries.getChildAt(i).getId());
            }
        }
        assertEquals(Arrays.asList(R.id.bottom_sheet1_order, R.id.bottom_sheet1_money, R.id.bottom_sheet1_car,
                R.id.bottom_sheet1_parking_bill, R.id.bottom_sheet1_coupon), shown);
    }

    @Test
    public void favouriteShortcutsOpenTheLotLoadingItFirstWhenNeeded() {
        final MapActivity a = startMap();
        final View item2 = a.findViewById(R.id.bottom_sheet1_collection_item2);
        assertEquals(View.VISIBLE, item2.getVisibility());
        assertEquals("桐山路停车场", text(a, R.id.bottom_sheet1_collection_item1_tv));
        assertEquals("福鼎百货停车场", text(a, R.id.bottom_sheet1_collection_item2_tv));

        // item1 is an already loaded lot, so its detail opens at once, with no wait.
        a.findViewById(R.id.bottom_sheet1_collection_item1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet3_view1).getVisibility());
        assertEquals("桐山路停车场", text(a, R.id.bottom_sheet3_name));

        // Unmarking the open lot brings the unloaded station lot into the second shortcut.
        final View mark = a.findViewById(R.id.activity_map_detail_mark);
        waitUntil(() -> drawableOf(mark) == R.drawable.marked);
        mark.performClick();
        waitUntil(() -> "福鼎站停车场".equals(text(a, R.id.bottom_sheet1_collection_item2_tv)));
        // Tab1 brings back the home sheet so that the second shortcut can be tapped.
        a.findViewById(R.id.awesome_bar_tab1).performClick();
        a.findViewById(R.id.bottom_sheet1_collection_item2).performClick();
        // The station lot is not loaded yet, so right after the tap the sheet still shows another
        // name; it only switches once the reload around the station completes.
        assertNotEquals("福鼎站停车场", text(a, R.id.bottom_sheet3_name));
        waitUntil(() -> "福鼎站停车场".equals(text(a, R.id.bottom_sheet3_name)));
        // The reload centres the camera on the station, and only its marker is drawn there.
        assertEquals("27.3412,120.2315", cameraTarget(a));
        assertEquals(1, mapOf(a).getMapScreenMarkers().size());
        assertEquals(27.3412, mapOf(a).getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);

        waitUntil(() -> drawableOf(mark) == R.drawable.marked);
        mark.performClick();
        // Unmarking the station leaves one favourite, so the second shortcut hides and the first
        // shows the remaining lot.
        waitUntil(() -> item2.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet1_collection_item1).getVisibility());
        assertEquals("福鼎百货停车场", text(a, R.id.bottom_sheet1_collection_item1_tv));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the served image for real
    public void bannersShowInWeightOrderLoopAndRouteTaps() {
        Object server = ReflectionHelpers.getField(this, "mServer");
        // The served data is reached by reflection and its banner array reversed, so the screen's
        // weight sort, not the server order, must put B01 first.
        JSONObject data = ReflectionHelpers.getField(server, "mData");
        // The server hands the banners over lowest weight first.
        Collections.reverse(data.getJSONArray("banners"));
        MapActivity a = startMap();
        assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.bottom_sheet1_banner)).getChildAt(1).getVisibility());
        // Routes are webapp paths followed by their JSON arguments; the two later banners carry an
        // empty object.
        assertEquals(Arrays.asList(B01_ROUTE, "/pages/other/activity{}", "/pages/wallet/unsense{}"), bannerRoutes(a));
        // After the routes are collected, a web app page is expected to open and the server to
        // record one click per banner, B01 once.
        assertWebAppOpens(a);
        Map<String, Integer> clicks = ReflectionHelpers.getField(server, "mBannerClicks");
        waitUntil(() -> clicks.size() == 3);
        assertEquals(Integer.valueOf(1), clicks.get("B01"));

        SimpleDraweeView image = bannerPages(a).get(0).findViewById(R.id.sheet1_banner_item_sdv);
        // With native graphics the served image is decoded for real, so the test waits until the
        // drawee holds it.
        waitUntil(() -> image.getHierarchy().hasImage());

        ViewPager pager = bannerPager(a);
        // The pager is on page 1 after 3000 ms and back on page 0 after 6000 more. That fits one
        // step per 3000 ms: 1 to 2, then wrapping past the third page to 0.
        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        idleFor(6000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void messageBadgeShowsUnreadCountAndOpensMessages() {
        MapActivity a = startMap();
        // With 3 unread messages the count shows in msg_center_num, and msg_center_num3 stays
        // hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_map_msg_center_num).getVisibility());
        assertEquals("3", text(a, R.id.activity_map_msg_center_num));
        assertEquals(View.GONE, a.findViewById(R.id.activity_map_msg_center_num3).getVisibility());
        assertEquals(R.drawable.msg_dot, drawableOf(a.findViewById(R.id.activity_map_msg_center)));

        a.findViewById(R.id.activity_map_msg_center).performClick();
        assertEquals("/pages/message/main_message{}", webRoute());
        assertWebAppOpens(a);
    }

    @Test
    public void ongoingOrdersBannerScrollsSeveralAndShowsOneSingly() {
        MapActivity a = startMap();
        // The ongoing-order banner shows up only after a delay, hence the 2000 ms idle.
        idleFor(2000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_map_verti_banner_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_map_banner_single).getVisibility());
        assertEquals("闽J·A1234 · 停车中 计费 ¥ 8.0", shownOrderRow(a));
        idleFor(5000);
        // After 5000 ms the scrolling banner has moved on to the second order.
        assertEquals("闽J·B5678 · 停车中 计费 ¥ 3.0", shownOrderRow(a));
        shownRow(a).performClick();
        // The order route carries the order id and order number as JSON arguments.
        assertEquals("/pages/order/order_detail{\"id\":\"9002\",\"type\":\"P202406011105002\"}", webRoute());
        assertWebAppOpens(a);

        // The server always has two ongoing orders: the one-order case is set up on the screen's list.
        List<ParkingOrder> orders = ReflectionHelpers.getField(a, "parkingOrders");
        // Dropping the second order and calling refreshParkingOrder by reflection switches the
        // screen to the single-order layout.
        orders.remove(1);
        ReflectionHelpers.callInstanceMethod(a, "refreshParkingOrder");
        idleFor(2000);
        assertEquals(View.GONE, a.findViewById(R.id.activity_map_verti_banner_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_map_banner_single).getVisibility());
        assertEquals("闽J·A1234 · 停车中", text(a, R.id.single_top_banner_item_pl_status));
        assertEquals("计费 ¥ 8.0", text(a, R.id.single_top_banner_item_fee));
        a.findViewById(R.id.activity_map_banner_single).performClick();
        assertEquals("/pages/order/order_detail{\"id\":\"9001\",\"type\":\"P202406010930001\"}", webRoute());
        assertWebAppOpens(a);
    }

    /**
     * Returns the first visible row of the vertical banner, or null when none is visible.
     */
    private static View shownRow(MapActivity a) {
        ViewGroup banner = a.findViewById(R.id.activity_map_verti_banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
                return banner.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Joins the row's status and fee with one space, matching the expected strings.
     */
    private static String shownOrderRow(MapActivity a) {
        View row = shownRow(a);
        return ((TextView) row.findViewById(R.id.top_banner_item_pl_status)).getText() + " "
                + ((TextView) row.findViewById(R.id.top_banner_item_fee)).getText();
    }
}
