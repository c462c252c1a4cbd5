/*
 * Tests the lot screen BerthActivity, built from the extras the map sends for a lot. It covers the
 * header texts, the space lists loaded from the test server with their loading and failure states,
 * the navigator picker window with its rows for installed map apps, and the rules image the server
 * serves. Packages are installed through ShadowPackageManager so that the picker rows have apps to
 * match. picker() finds the popup's window among WindowManagerGlobal's root views. idleUntil lets
 * okhttp replies arrive and also lets delayed main-looper messages fall due, which the loading
 * view needs before it hides.
 */
package cn.lannorex.parking.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;
import cn.lannorex.parking.utils.ConstantUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapRouteActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BerthActivityTest extends AppTestCase {
    /**
     * The user's fix, sent as my_latitude and my_longitude; WebAppRouteTest sees the same point as
     * the first fix in the detail params.
     */
    private static final LatLng MY = new LatLng(27.3265, 120.2185);

    // The extras the map's detail sheet sends for a lot, with the lot's fields from the data file.
    private static Intent berthIntent(String id, String name, String lat, String lng, String reference,
            String... attach) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BerthActivity.class);
        i.putExtra("parking_lot_id", id);
        i.putExtra("parking_lot_name", name);
        // The lot's coordinates travel as strings, while the user's fix below travels as doubles.
        i.putExtra("latitude", lat);
        i.putExtra("longitude", lng);
        i.putExtra("my_latitude", MY.latitude);
        i.putExtra("my_longitude", MY.longitude);
        i.putExtra("distance", AMapUtils.calculateLineDistance(MY,
                new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))));
        i.putExtra("reference", reference);
        i.putStringArrayListExtra("attach", new ArrayList<>(Arrays.asList(attach)));
        return i;
    }

    private static BerthActivity startLot1001() {
        // Lot 1001 has one attach file, rules/rules1.png, which is what the rules test opens.
        return Robolectric.buildActivity(BerthActivity.class, berthIntent("1001", "桐山路停车场",
                "27.3273", "120.2198", "5元(首小时)，之后每小时2元", "rules/rules1.png")).setup().get();
    }

    /** Like waitUntil, but also lets the fake clock run so that delayed messages arrive. */
    private static void idleUntil(Condition condition) {
        waitUntil(() -> {
            // Each check moves the looper clock on by 100 ms, then waitUntil idles again and
            // sleeps 10 ms of real time so okhttp threads can hand over their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.holds();
        });
    }

    // Space numbers as shown, "*" marking a space on the occupied background.
    private static String spaces(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Reads the drawable resource the row's background was built from; the occupied
            // background is what marks a space with "*".
            int bg = shadowOf(item.findViewById(R.id.activity_berth_item_ll).getBackground()).getCreatedFromResId();
            // For example, "A01 A02*" means A02 uses activity_berth_item_bg_unable and A01 does
            // not; the numbers are joined by single spaces with none in front.
            out.append(i == 0 ? "" : " ").append(text(item, R.id.activity_berth_item_id))
                    .append(bg == R.drawable.activity_berth_item_bg_unable ? "*" : "");
        }
        return out.toString();
    }

    @Test
    public void showsTheLotsSpacesFromTheServer() {
        BerthActivity activity = startLot1001();
        View loading = activity.findViewById(R.id.activity_berth_loadingview);

        assertEquals("桐山路停车场", text(activity, R.id.activity_berth_parking_lot_name_str));
        assertEquals("导航  156 m", text(activity, R.id.activity_berth_parking_distance));
        // The sent reference has round brackets, but the screen shows them as the vertical forms ︵
        // and ︶.
        assertEquals("5元︵首小时︶，之后每小时2元", text(activity, R.id.activity_berth_reference));
        assertEquals("正在加载", text(loading, R.id.view_loading_text));

        idleUntil(() -> text(loading, R.id.view_loading_text).equals("加载成功"));
        // Runs what the success step posted, so the lists hold their rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // 7 agrees with the lists below: of ten spaces, three are marked (A02, A05, A08).
        assertEquals("剩余车位 7", text(activity, R.id.activity_berth_capacity));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("A01 A02* A03 A04 A05*", spaces(activity.findViewById(R.id.activity_berth_rc_left)));
        assertEquals("A06 A07 A08* A09 A10", spaces(activity.findViewById(R.id.activity_berth_rc_right)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void unsuccessfulReplyOrDownServerShowsLoadFailed() {
        try {
            // Points the logic requests at a path the server does not serve, so the reply is
            // unsuccessful. The finally block restores the address with initConstant.
            ConstantUtil.LOGIC_ADDRESS = ConstantUtil.BASE_ADDRESS + "/no-such-route";
            assertLoadFails(startLot1001());
        } finally {
            ConstantUtil.initConstant();
        }
        // Stopping the server makes the second start fail to connect. stopServer sets the field to
        // null, so the @After stop skips it.
        stopServer();
        assertLoadFails(startLot1001());
    }

    private static void assertLoadFails(BerthActivity activity) {
        View loading = activity.findViewById(R.id.activity_berth_loadingview);
        idleUntil(() -> text(loading, R.id.view_loading_text).equals("加载失败"));
        // On failure the capacity label keeps its prefix with no number, and the left list gets no
        // rows.
        assertEquals("剩余车位 ", text(activity, R.id.activity_berth_capacity));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.activity_berth_rc_left)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // The Tencent app with the activity that takes its qqmap: links.
    private static void installTencent() throws Exception {
        install("com.tencent.map");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName route = new ComponentName("com.tencent.map", "com.tencent.map.RouteActivity");
        // Tencent also needs an activity that accepts VIEW intents with the qqmap scheme; the
        // route test later expects a qqmap: link to be started.
        pm.addActivityIfNotPresent(route);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("qqmap");
        pm.addIntentFilterForActivity(route, filter);
    }

    /** The picker's window while it is on the screen, else null. */
    private static View picker() {
        // Idling first runs posted work from showing or dismissing the popup before the window
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A window is taken only while it is attached and holds the native-route row, which
            // sets the picker apart from the activity's own window.
            if (root.isAttachedToWindow() && root.findViewById(R.id.activity_map_choose_navigator_native) != null) {
                return root;
            }
        }
        return null;
    }

    // Texts of the picker's rows that are shown.
    private static String rows(View picker) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.activity_map_choose_navigator_baidu, R.id.activity_map_choose_navigator_amap,
                R.id.activity_map_choose_navigator_tencent, R.id.activity_map_choose_navigator_native}) {
            if (picker.findViewById(id).getVisibility() == View.VISIBLE) {
                out.append(out.length() == 0 ? "" : " ").append(text(picker, id));
            }
        }
        return out.toString();
    }

    private static View openPicker(BerthActivity activity) {
        activity.findViewById(R.id.activity_berth_choose_navigator).performClick();
        View picker = picker();
        assertNotNull(picker);
        // While the picker is open the activity's window is dimmed to alpha 0.7;
        // assertPickerClosed expects 1 again.
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);
        return picker;
    }

    private static void assertPickerClosed(BerthActivity activity) {
        assertNull(picker());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void pickerOffersInstalledNavigatorsAndBuiltInRoute() throws Exception {
        installTencent();
        BerthActivity activity = startLot1001();

        View picker = openPicker(activity);
        // Only the vertical part of the gravity is compared, so any horizontal bits are ignored.
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) picker.getLayoutParams()).gravity
                & Gravity.VERTICAL_GRAVITY_MASK);
        // With only Tencent installed, the Baidu and AMap rows are hidden.
        assertEquals("腾讯地图 内置导航", rows(picker));

        picker.findViewById(R.id.activity_map_choose_navigator_native).performClick();
        assertPickerClosed(activity);
        Intent route = shadowOf(activity).getNextStartedActivity();
        // The built-in route starts AmapRouteActivity from the user's fix to the lot's position,
        // driving in navigation mode.
        assertEquals(AmapRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("我的位置", route.getStringExtra("start_name"));
        assertEquals(MY.latitude, route.getDoubleExtra("start_latitude", 0), 1e-9);
        assertEquals(MY.longitude, route.getDoubleExtra("start_longitude", 0), 1e-9);
        assertEquals(27.3273, route.getDoubleExtra("end_latitude", 0), 1e-9);
        assertEquals(120.2198, route.getDoubleExtra("end_longitude", 0), 1e-9);
        assertEquals("DRIVER", route.getStringExtra("navi_type"));
        assertEquals("NAVI", route.getStringExtra("page_type"));

        openPicker(activity).findViewById(R.id.activity_map_choose_navigator_tencent).performClick();
        assertPickerClosed(activity);
        // The Tencent link carries the lot's coordinates in lat,lng order.
        assertEquals("qqmap://map/routeplan?type=drive&to=我的目的地&tocoord=27.3273,120.2198",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void baiduAndAmapGetTheLotsPosition() throws Exception {
        // These two apps need only to be installed, with no intent filters, for their rows to
        // show.
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        BerthActivity activity = startLot1001();

        View picker = openPicker(activity);
        assertEquals("百度地图 高德地图 内置导航", rows(picker));
        picker.findViewById(R.id.activity_map_choose_navigator_baidu).performClick();
        assertPickerClosed(activity);
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        Uri data = baidu.getData();
        assertEquals("bdapp", data.getScheme());
        // Baidu's coordinates lie a few hundred metres off AMap's, in the same order (lat, lng).
        String[] latLng = data.toString().replaceAll(".*latlng:([^|]*)\\|.*", "$1").split(",");
        // The 0.01-degree tolerance allows for the conversion to Baidu's coordinates.
        assertEquals(27.3273, Double.parseDouble(latLng[0]), 0.01);
        assertEquals(120.2198, Double.parseDouble(latLng[1]), 0.01);

        openPicker(activity).findViewById(R.id.activity_map_choose_navigator_amap).performClick();
        assertPickerClosed(activity);
        Intent amap = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, amap.getAction());
        // The AMap link carries the lot's position unchanged.
        assertEquals("androidamap://navi?sourceApplication=appname&poiname=sample_poi&lat=27.3273&lon=120.2198&dev=0&style=2",
                amap.getData().toString());
    }

    @Test
    public void cancelOrOutsideTouchClosesPicker() {
        BerthActivity activity = startLot1001();

        openPicker(activity).findViewById(R.id.activity_map_choose_navigator_cancel).performClick();
        assertPickerClosed(activity);

        View picker = openPicker(activity);
        // An ACTION_OUTSIDE touch sent to the picker's root must dismiss it, just as the cancel
        // row does.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertPickerClosed(activity);
        // Neither way of closing the picker starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Closed by a touch, it opens again on the next tap.
        openPicker(activity);
    }

    /** A lot without attach files (a far one, in km) has no rules button; lot 1001's opens its first file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the served image for real
    public void rulesOpenTheLotsImageFromTheServer() throws Exception {
        // Lot 1009 is sent with no attach files.
        BerthActivity far = Robolectric.buildActivity(BerthActivity.class, berthIntent("1009", "福鼎站停车场",
                "27.3412", "120.2315", "5元(首小时)，之后每小时2元")).setup().get();
        assertEquals(View.GONE, far.findViewById(R.id.activity_berth_view_rule).getVisibility());
        assertEquals("导航  2.08 km", text(far, R.id.activity_berth_parking_distance));

        BerthActivity berth = startLot1001();
        View rules = berth.findViewById(R.id.activity_berth_view_rule);
        assertEquals(View.VISIBLE, rules.getVisibility());
        rules.performClick();
        Intent intent = shadowOf(berth).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the resource address followed by the lot's first attach path.
        String uri = ConstantUtil.RESOURCE_ADDRESS + "rules/rules1.png";
        assertEquals(uri, intent.getStringExtra("attach"));

        RulesActivity activity = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        SimpleDraweeView image = activity.findViewById(R.id.activity_rules_image);
        PipelineDraweeController controller = (PipelineDraweeController) image.getController();
        // The image view's controller must ask for the same image as a controller built straight
        // from that URI.
        assertTrue(controller.isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(uri).build()));
        // Waits until Fresco has loaded and decoded the image; the native graphics mode makes the
        // decoding real.
        waitUntil(() -> image.getHierarchy().hasImage());

        // Fetches the same URI directly and requires the exact bytes of the data file, so the
        // image shown is the one the server holds.
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(uri).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/rules/rules1.png")),
                    served.body().bytes());
        }

        // The finish button closes the rules screen.
        activity.findViewById(R.id.activity_rules_finish).performClick();
        assertTrue(activity.isFinishing());
    }
}
