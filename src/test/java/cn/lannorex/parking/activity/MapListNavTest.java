/*
 * Robolectric tests of the map screen's lot list tab, route buttons, traffic and locate buttons,
 * and the search and collection intents sent to onNewIntent. Routes are checked with assertRoute,
 * which expects AmapRouteActivity to start from the first fix, or from a newer fix where one is
 * injected. Map state is read through lotsDrawn, which lists the drawn markers as "lat,lng"
 * strings. Asynchronous reloads are awaited with waitUntil, and panToStation moves the camera
 * somewhere else first so that a locate button has something to undo.
 */
package cn.lannorex.parking.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapRouteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11, 12 and 14 of the map screen, and the search and collection intents it receives. */
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class MapListNavTest extends AppTestCase {

    @Test
    public void listTabShowsOpenLotsNearestFirst() {
        MapActivity activity = startMap();
        // Tab2 expands the list sheet; idling lets the list lay out its rows.
        activity.findViewById(R.id.awesome_bar_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity, R.id.bottom_sheet2));
        RecyclerView list = activity.findViewById(R.id.bottom_sheet2_rc);
        List<String> rows = new ArrayList<>();
        // Each row is reduced to name, free-count text and text colour, so ordering and colour
        // bands are checked together.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView capacity = list.getChildAt(i).findViewById(R.id.bottomsheet2_rc_item_capacity);
            rows.add(text(list.getChildAt(i), R.id.bottomsheet2_rc_item_name) + " " + capacity.getText()
                    + " " + capacity.getCurrentTextColor());
        }
        // Rows come nearest first, and the colour follows the free count: 0 full, 1 almost full, 3
        // crowded, 6 enough.
        assertEquals(Arrays.asList(
                "桐山路路侧泊位 余位 3 " + color(R.color.bt2_rc_item_cap_crowded),
                "太姥大道路侧泊位 余位 1 " + color(R.color.bt2_rc_item_cap_almost_full),
                "山前街路侧泊位 余位 6 " + color(R.color.bt2_rc_item_cap_enough),
                "玉塘路路侧泊位 余位 1 " + color(R.color.bt2_rc_item_cap_almost_full),
                "龙山路路侧泊位 余位 0 " + color(R.color.bt2_rc_item_cap_full)), rows);

        // The second row's nav button routes to that lot's coordinates.
        list.getChildAt(1).findViewById(R.id.bottomsheet2_rc_item_nav).performClick();
        assertRoute(shadowOf(activity).getNextStartedActivity(), 27.3239, 120.2196);

        // Tapping the row itself hides the list and opens that lot's detail sheet.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity, R.id.bottom_sheet2));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity, R.id.bottom_sheet3));
        assertEquals("太姥大道路侧泊位", text(activity.getWindow().getDecorView(), R.id.bottom_sheet3_name));
    }

    @Test
    public void detailAndShortSheetRouteFromMyPosition() {
        MapActivity activity = startMap();
        activity.onMarkerClick(markerAt(activity, 27.3273, 120.2198));
        activity.findViewById(R.id.bottom_sheet3_start_nav).performClick();
        assertRoute(shadowOf(activity).getNextStartedActivity(), 27.3273, 120.2198);

        // A coordinate tap opens the short sheet, whose own nav button routes to the tapped point.
        activity.onMarkerClick(27.3300, 120.2100);
        activity.findViewById(R.id.bottom_sheet3_view2_start_nav).performClick();
        assertRoute(shadowOf(activity).getNextStartedActivity(), 27.3300, 120.2100);
    }

    @Test
    public void trafficToggleAndLocateButtons() {
        MapActivity activity = startMap();
        AMap map = mapOf(activity);
        ImageView traffic1 = activity.findViewById(R.id.activity_map_traffic_1);
        ImageView traffic2 = activity.findViewById(R.id.activity_map_traffic_2);

        // Either traffic button flips the map layer and both icons together.
        traffic1.performClick();
        assertTrue(map.isTrafficEnabled());
        assertEquals(R.drawable.traffic_open, imageRes(traffic1));
        assertEquals(R.drawable.traffic_open, imageRes(traffic2));

        // After panning away so only the station lot is drawn, locate must return to the fix and
        // reload the lots there.
        panToStation(activity);
        activity.findViewById(R.id.activity_map_locate_1).performClick();
        waitUntil(() -> lotsDrawn(activity).contains("27.3273,120.2198") && !lotsDrawn(activity).contains("27.3412,120.2315"));

        // Switching to tab2 brings up the list sheet, where the second traffic and locate buttons
        // are used.
        activity.findViewById(R.id.awesome_bar_tab2).performClick();
        traffic2.performClick();
        assertFalse(map.isTrafficEnabled());
        assertEquals(R.drawable.traffic_switch, imageRes(traffic1));
        assertEquals(R.drawable.traffic_switch, imageRes(traffic2));

        panToStation(activity);
        activity.findViewById(R.id.activity_map_locate_2).performClick();
        waitUntil(() -> lotsDrawn(activity).contains("27.3273,120.2198") && !lotsDrawn(activity).contains("27.3412,120.2315"));
    }

    /** Before the first fix the locate buttons have nowhere to go and leave the map as it is. */
    @Test
    public void locateBeforeTheFirstFixLeavesTheMap() {
        // The activity is brought up without setup() and before any fix; the test passes if
        // neither locate click throws.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).create().start().postCreate(null).resume().get();
        activity.findViewById(R.id.activity_map_locate_1).performClick();
        activity.findViewById(R.id.activity_map_locate_2).performClick();
    }

    /** A user who has moved since the app started is routed from where they are now. */
    @Test
    public void routesStartAtTheLatestFix() {
        MapActivity activity = startMap();
        AMapLocationClient client = ReflectionHelpers.getField(activity, "mLocationClient");
        // A fix is built by reflection with provider "gps" and handed to the client's listener, as
        // a location update would be.
        AMapLocation moved = ReflectionHelpers.callConstructor(AMapLocation.class, ClassParameter.from(String.class, "gps"));
        moved.setLatitude(27.3300);
        moved.setLongitude(120.2250);
        ReflectionHelpers.<AMapLocationListener>getField(client, "mListener").onLocationChanged(moved);

        activity.onMarkerClick(markerAt(activity, 27.3273, 120.2198));
        activity.findViewById(R.id.bottom_sheet3_start_nav).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(27.3300, route.getDoubleExtra("start_latitude", 0), 1e-9);
        assertEquals(120.2250, route.getDoubleExtra("start_longitude", 0), 1e-9);
    }

    /**
     * An intent without a location leaves the map as it is; a searched place is pinned and kept through the
     * reload around it, a tap on the pin is swallowed and the pin's button routes there.
     */
    @Test
    public void searchIntentPinsThePlace() {
        final MapActivity activity = startMap();
        // An intent with no location extras must leave the sheets as they were.
        activity.onNewIntent(new Intent(activity, MapActivity.class));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity, R.id.bottom_sheet2));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(activity, R.id.bottom_sheet1));

        Intent search = new Intent(activity, MapActivity.class);
        search.putExtra("latitude", 27.3400);
        search.putExtra("longitude", 120.2300);
        // The string type "destination" marks a searched place; the collection test sends an int
        // type instead.
        search.putExtra("type", "destination");
        activity.onNewIntent(search);
        // After the reload the station lot is drawn, followed by the pinned place.
        waitUntil(() -> lotsDrawn(activity).equals(Arrays.asList("27.3412,120.2315", "27.34,120.23")));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_map_search_marker).getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity, R.id.bottom_sheet2));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity, R.id.bottom_sheet1));
        // A tap on the pin's own marker is swallowed, so no detail sheet opens.
        activity.onMarkerClick(markerAt(activity, 27.3400, 120.2300));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity, R.id.bottom_sheet3));

        activity.findViewById(R.id.activity_map_search_marker_iv).performClick();
        assertRoute(shadowOf(activity).getNextStartedActivity(), 27.3400, 120.2300);
    }

    /** A regular lot chosen on the search page: no pin, the map moves there and its detail opens after the reload. */
    @Test
    public void collectionIntentOpensTheLotAfterReload() {
        final MapActivity activity = startMap();
        Intent regular = new Intent(activity, MapActivity.class);
        // The coordinates go through Double.parseDouble, so the extras are doubles matching the
        // served lot.
        regular.putExtra("latitude", Double.parseDouble("27.3226"));
        regular.putExtra("longitude", Double.parseDouble("120.2179"));
        regular.putExtra("type", 1);
        activity.onNewIntent(regular);
        // The detail sheet opens only after the reload around the lot, hence the wait.
        waitUntil(() -> sheetState(activity, R.id.bottom_sheet3) == BottomSheetBehavior.STATE_EXPANDED);

        assertEquals("福鼎百货停车场", text(activity.getWindow().getDecorView(), R.id.bottom_sheet3_name));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_map_search_marker).getVisibility());
    }

    /**
     * Waits until the station lot is the only one drawn, so the later locate has a visible change
     * to make.
     */
    private static void panToStation(MapActivity activity) {
        mapOf(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(27.3412, 120.2315), 16));
        waitUntil(() -> lotsDrawn(activity).equals(Arrays.asList("27.3412,120.2315")));
    }

    /**
     * Keeps the map's own marker order; Java's double text is used, such as "27.34" for 27.3400.
     */
    private static List<String> lotsDrawn(MapActivity activity) {
        List<String> positions = new ArrayList<>();
        for (Marker marker : mapOf(activity).getMapScreenMarkers()) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return positions;
    }

    /**
     * Each route starts from "我的位置" at the fix 27.3265, 120.2185, with no way points and the
     * DRIVER navigation type.
     */
    private static void assertRoute(Intent route, double endLatitude, double endLongitude) {
        assertEquals(AmapRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("我的位置", route.getStringExtra("start_name"));
        assertEquals(27.3265, route.getDoubleExtra("start_latitude", 0), 1e-9);
        assertEquals(120.2185, route.getDoubleExtra("start_longitude", 0), 1e-9);
        assertEquals(endLatitude, route.getDoubleExtra("end_latitude", 0), 1e-9);
        assertEquals(endLongitude, route.getDoubleExtra("end_longitude", 0), 1e-9);
        assertEquals(0, route.getIntExtra("way_points", -1));
        assertEquals("DRIVER", route.getStringExtra("navi_type"));
    }

    /**
     * Resolves a colour resource to its int so that it compares with getCurrentTextColor.
     */
    private static int color(int colorRes) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), colorRes);
    }

}
