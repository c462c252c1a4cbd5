/*
 * Checks rules of MapActivity's home screen against the test server's data: the text, size and
 * background of marker labels, which lots the nearest-lot list keeps and in what order, when the
 * account lines, order badge and message badge show, and which banners appear after a reload. Each
 * test starts the activity with startMap, then either calls the activity's methods directly or
 * taps views and reads what they route to. The LabelledTextView shadow makes marker bitmaps carry
 * their label text, so label can read it back as "text|size|background".
 */
package cn.lannorex.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.PGPlugintest;
import cn.lannorex.parking.R;
import cn.lannorex.parking.bean.DistanceObj;
import cn.lannorex.parking.map.HMarker;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow for the whole class means every marker icon drawn in these tests gets a
 * readable description.
 */
@Config(shadows = MapRulesTest.LabelledTextView.class)
public class MapRulesTest extends AppTestCase {
    /**
     * Point the nearest-list checks measure from; lot() places its lot 0.001 degrees of latitude
     * north of it.
     */
    static final LatLng FIX = new LatLng(27.3265, 120.2185);
    // The route a tap on the outside banner B01 sets.
    static final String B01_ROUTE = "/pages/other/outPages{\"address\":\"https://www.example.com/parking/discount\"}";

    /**
     * Legacy graphics draw no text, so marker bitmaps would carry nothing to read: this shadow
     * writes each drawn TextView's "text|size|background" into the bitmap's description.
     */
    @Implements(TextView.class)
    public static class LabelledTextView extends ShadowTextView {
        /**
         * super.draw runs first, so the normal drawing is kept and the description is only added
         * to it.
         */
        @Implementation
        @Override
        protected void draw(Canvas canvas) {
            super.draw(canvas);
            if (ShadowView.useRealGraphics()) {
                return; // native graphics draw the text itself
            }
            TextView v = (TextView) realView;
            // A background not made from a resource id gives 0 here, which leaves the third field
            // empty, as in "|6.0|" with no style name.
            int bg = v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
            ((ShadowCanvas) Shadow.extract(canvas)).appendDescription("[" + v.getText() + "|" + v.getTextSize() + "|"
                    + (bg == 0 ? "" : v.getResources().getResourceEntryName(bg)) + "]");
        }
    }

    /**
     * Reads the icon the marker was added with, not a newly drawn one.
     */
    static String label(Marker m) {
        return label(m.getOptions().getIcon());
    }

    private static String label(BitmapDescriptor icon) {
        // A marker view may draw several TextViews; the last bracket pair is the one drawn last,
        // so "[a|1.0|][5|14.0|map_marker_bg_small]" gives "5|14.0|map_marker_bg_small".
        String d = shadowOf(icon.getBitmap()).getDescription();
        return d.substring(d.lastIndexOf('[') + 1, d.lastIndexOf(']'));
    }

    /**
     * An ImageView is judged by its drawable and any other view by its background, both as the
     * resource id they were made from.
     */
    static int drawableOf(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    /**
     * The banner's first child is its pager; the second is the page indicator checked at the end
     * of this class.
     */
    static ViewPager bannerPager(MapActivity a) {
        return (ViewPager) ((ViewGroup) a.findViewById(R.id.bottom_sheet1_banner)).getChildAt(0);
    }

    /** The web page the app routed to last, with its params. */
    static String webRoute() {
        // Path and params joined, e.g. "/pages/other/activity" with {} gives
        // "/pages/other/activity{}".
        return PGPlugintest.getPath() + PGPlugintest.getParams().toJSONString();
    }

    static List<View> bannerPages(MapActivity a) {
        // The page views are read from the banner's private field by reflection.
        return ReflectionHelpers.getField(a.findViewById(R.id.bottom_sheet1_banner), "mPageViews");
    }

    /** Taps each banner page in order and gives the web route each tap set. */
    static List<String> bannerRoutes(MapActivity a) {
        List<String> routes = new ArrayList<>();
        for (View page : bannerPages(a)) {
            // Each tap replaces the kept route, so it is read right after its own tap.
            page.findViewById(R.id.sheet1_banner_item_sdv).performClick();
            routes.add(webRoute());
        }
        return routes;
    }

    /**
     * Only type, status and free count vary; id 7001 and the coordinates stay fixed, which puts
     * every built lot at the same spot.
     */
    private static HMarker lot(String type, String status, String free) {
        return new HMarker(type, "7001", "测试泊位", "120.2185", "27.3275", new ArrayList<String>(), "", "",
                "", new ArrayList<String>(), "", "", "99999", free, "0", "", "", status, "usePark");
    }

    /**
     * Per row the small label shrinks by 2 per extra digit, from 14 for one digit to 6 for five;
     * "full" and an empty status both show no number on the full background.
     */
    @Test
    public void markerLabelSizeAndStyleFollowFreeCountAndStatus() {
        MapActivity a = startMap();
        // status, free count, small label, big number, big number size
        String[][] cases = {
                {"enough", "5", "5|14.0|map_marker_bg_small", "5", "20.0"},
                {"almost_full", "12", "12|12.0|map_marker_bg_small", "12", "16.0"},
                {"crowded", "125", "125|10.0|map_marker_bg_small", "125", "15.0"},
                {"enough", "1234", "1234|8.0|map_marker_bg_small", "1234", "10.0"},
                {"enough", "12345", "12345|6.0|map_marker_bg_small", "12345", "20.0"},
                {"full", "0", "|6.0|map_marker_bg_full_small", "满", "16.0"},
                {"", "4", "|6.0|map_marker_bg_full_small", "  ", "20.0"}};
        // Each case adds one more marker, so the newest one is taken as the last on screen.
        for (String[] c : cases) {
            HMarker h = lot("open", c[0], c[1]);
            a.addSingleMarker(h);
            List<Marker> markers = mapOf(a).getMapScreenMarkers();
            assertEquals(c[2], label(markers.get(markers.size() - 1)));
            // A fresh small view of the same lot must draw the same label as the marker on the
            // map.
            assertEquals(c[2], label(BitmapDescriptorFactory.fromView(a.getViewFromHMarker(h, false))));

            View big = a.getViewFromHMarker(h, true);
            TextView num = big.findViewById(R.id.view_big_marker_num);
            assertEquals(c[3], num.getText().toString());
            assertEquals(c[4], String.valueOf(num.getTextSize()));
            // 111 m is the 0.001-degree latitude gap between lot() and FIX.
            assertEquals("距离111m", ((TextView) big.findViewById(R.id.view_big_marker_distance)).getText().toString());
            // Only status "full" switches the big marker to the full background.
            assertEquals("full".equals(c[0]) ? R.drawable.map_marker_full_bg : R.drawable.big_marker_bg,
                    drawableOf(big.findViewById(R.id.big_marker_view)));
        }
    }

    private static List<String> ids(List<DistanceObj> list) {
        List<String> ids = new ArrayList<>();
        for (DistanceObj d : list) {
            ids.add(d.getMarker().getParking_lot_id());
        }
        return ids;
    }

    @Test
    public void nearestListFiltersByTypeAndStrictRangeNearestFirst() {
        MapActivity a = startMap();
        // A lot of a third type, nearest of all, joins the loaded ones.
        ReflectionHelpers.<List<HMarker>>getField(a, "hMarkers").add(lot("bus", "enough", "5"));
        // Type "open" keeps five of the loaded lots, "closed_off" the other three, and the empty
        // type keeps all nine, nearest first.
        assertEquals(Arrays.asList("1002", "1003", "1006", "1008", "1005"), ids(a.getNearestList(FIX, 1000, "open")));
        assertEquals(Arrays.asList("1001", "1004", "1007"), ids(a.getNearestList(FIX, 1000, "closed_off")));
        assertEquals(Arrays.asList("7001", "1001", "1002", "1003", "1004", "1006", "1008", "1005", "1007"),
                ids(a.getNearestList(FIX, 1000, "")));
        // Filtering by "bus" gives an empty list even though lot 7001 of that type is within
        // range.
        assertEquals(0, a.getNearestList(FIX, 1000, "bus").size());
        // A lot exactly at the range is left out.
        float to1006 = AMapUtils.calculateLineDistance(FIX, new LatLng(27.3291, 120.2207));
        // Using the exact distance to 1006 as the range drops 1006 itself, leaving only the two
        // open lots nearer than it.
        assertEquals(Arrays.asList("1002", "1003"), ids(a.getNearestList(FIX, to1006, "open")));
        LatLng far = new LatLng(27.30, 120.20);
        // From this point no lot lies within 1000 m, while a range of 0 keeps all nine, ordered by
        // distance from it.
        assertEquals(0, a.getNearestList(far, 1000, "").size());
        assertEquals(Arrays.asList("1007", "1005", "1003", "1002", "7001", "1004", "1001", "1008", "1006"),
                ids(a.getNearestList(far, 0, "")));
    }

    private static void navInfo(MapActivity a, String count, String balance, String plate) {
        // The private refreshNavInfo takes count, balance and plate as strings, as the server
        // sends them.
        ReflectionHelpers.callInstanceMethod(a, "refreshNavInfo", ClassParameter.from(String.class, count),
                ClassParameter.from(String.class, balance), ClassParameter.from(String.class, plate));
    }

    @Test
    public void homeSheetAccountLinesTreatEmptyAndNullAsMissing() {
        MapActivity a = startMap();
        TextView balance = a.findViewById(R.id.bottom_sheet1_moneybag_balance);
        TextView orders = a.findViewById(R.id.bottom_sheet1_order_ing);
        TextView plate = a.findViewById(R.id.bottom_sheet1_car_plateno);
        BottomSheetBehavior home = BottomSheetBehavior.from(a.findViewById(R.id.bottom_sheet1));

        // Both "" and "null" count as missing: every line and the badge hide and the sheet drops
        // to the lower peek height.
        navInfo(a, "", "null", "");
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals(View.GONE, orders.getVisibility());
        assertEquals(View.GONE, plate.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_sheet1_order_num).getVisibility());
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.bottom_sheet1_peek_height2), home.getPeekHeight());

        // A count of 0 is no order badge, but keeps the lines.
        navInfo(a, "0", "", "null");
        assertEquals(View.VISIBLE, plate.getVisibility());
        // A "null" plate still shows its line, with the unbound text in place of a number.
        assertEquals("未绑定", plate.getText().toString());
        assertEquals("", balance.getText().toString());
        assertEquals("", orders.getText().toString());
        assertEquals(R.drawable.order, drawableOf(a.findViewById(R.id.bottom_sheet1_order_bg)));
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.bottom_sheet1_peek_height), home.getPeekHeight());

        // A three-digit count moves to the wide badge and hides the narrow one.
        navInfo(a, "120", "3.50", "闽J·C0001");
        TextView wide = a.findViewById(R.id.bottom_sheet1_order_num3);
        assertEquals(View.VISIBLE, wide.getVisibility());
        assertEquals("120", wide.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_sheet1_order_num).getVisibility());
        assertEquals("进行中 120", orders.getText().toString());
        assertEquals("余额 3.50", balance.getText().toString());
        assertEquals("闽J·C0001", plate.getText().toString());
    }

    @Test
    public void messageBadgeWidensFromThreeDigitsAndHidesAtZero() {
        MapActivity a = startMap();
        TextView small = a.findViewById(R.id.activity_map_msg_center_num);
        TextView wide = a.findViewById(R.id.activity_map_msg_center_num3);
        Handler handler = ReflectionHelpers.getField(a, "mHandler");
        // A count of 0 hides both badges and shows the plain icon; 150, three digits, uses the
        // wide badge and the dotted icon.
        unread(handler, 0);
        assertEquals(View.GONE, small.getVisibility());
        assertEquals(View.GONE, wide.getVisibility());
        assertEquals(R.drawable.msg, drawableOf(a.findViewById(R.id.activity_map_msg_center)));

        unread(handler, 150);
        assertEquals(View.VISIBLE, wide.getVisibility());
        assertEquals("150", wide.getText().toString());
        assertEquals(View.GONE, small.getVisibility());
        assertEquals(R.drawable.msg_dot, drawableOf(a.findViewById(R.id.activity_map_msg_center)));
    }

    /** Hands the screen an unread count as the message request's reply does. */
    private static void unread(Handler handler, int count) {
        Bundle b = new Bundle();
        b.putInt("count", count);
        // What 116 with a "count" int in its data is the form the message reply is handed over in.
        Message m = handler.obtainMessage(116);
        m.setData(b);
        handler.sendMessage(m);
        // Running the looper here handles the message before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onceBannerShowsOneTimeAndHiddenBannersStayOut() {
        // Saving B03 in the "banners" set before the start keeps it out of every load.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putStringSet("banners", Collections.singleton("B03")).commit();
        final MapActivity a = startMap();
        // The first load shows B01 and a second banner routing to "/pages/other/activity"; the
        // reload shows only B01.
        assertEquals(Arrays.asList(B01_ROUTE, "/pages/other/activity{}"), bannerRoutes(a));

        a.onNewIntent(new Intent(a, MapActivity.class));
        // The reload's reply comes back on an okhttp thread, so the looper is run until the pager
        // holds one page.
        waitUntil(() -> bannerPager(a).getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList(B01_ROUTE), bannerRoutes(a));
        // A single banner shows no indicator.
        ViewGroup banner = a.findViewById(R.id.bottom_sheet1_banner);
        assertEquals(View.GONE, banner.getChildAt(1).getVisibility());
    }
}
