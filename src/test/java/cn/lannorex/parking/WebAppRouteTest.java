/*
 * Checks that entries on the map screen open SDK_WebApp on a given page path with given params,
 * each after its own delay. It also checks that repeated taps are dropped, that params which are
 * not JSON open nothing, and that the back dialog can close both screens. Each test begins with
 * startMap, so the map's first lot replies are already handled. tap records the clock just before
 * the click. assertOpens then steps the main looper 1 ms at a time until a start is seen, requires
 * it within 100 ms after the delay, builds the started SDK_WebApp and compares its page text with
 * the path and params UniAppHost last saw.
 */
package cn.lannorex.parking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannorex.parking.activity.MapActivity;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.uniapp.UniAppHost;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebAppRouteTest extends AppTestCase {

    @Test
    public void entriesOpenTheirPagesAfterTheirDelay() {
        MapActivity map = startMap();
        // Each row holds the view id, the expected page path, the expected params as JSON text and
        // the delay in ms between the tap and the start.
        Object[][] entries = {
                {R.id.bottom_sheet1_order, "/pages/order/main_order", "{}", 700},
                {R.id.bottom_sheet1_car, "/pagesSub/car/car", "{}", 800},
                {R.id.bottom_sheet1_money, "/pages/moneyBag/moneyBag", "{}", 500},
                {R.id.bottom_sheet1_collection, "/pagesSubPark/collection/collection", "{}", 500},
                {R.id.bottom_sheet1_parking_bill, "/pages/other/plateInput", "{\"to\":\"replacepay\"}", 500},
                {R.id.bottom_sheet1_coupon, "/pagesSub/coupon/coupon_list", "{}", 500},
                {R.id.activity_map_online_service1, "/pagesSub/feedback/feedback", "{}", 500},
        };
        for (Object[] entry : entries) {
            View view = map.findViewById((Integer) entry[0]);
            assertTrue(view.isShown());
            // Params are compared after parsing, so the order of keys in the JSON text does not
            // matter.
            assertOpens(map, tap(view), (Integer) entry[3], (String) entry[1], (String) entry[2]);
        }
        // The server's data hides these (no month card or invoice entry, the wallet already open);
        // their taps take the same path.
        Object[][] hidden = {
                {R.id.bottom_sheet1_month_card, "/pagesSub/monthCard/month_card"},
                {R.id.bottom_sheet1_invoice, "/pagesSubInvoice/invoice/invoicing"},
                {R.id.bottom_sheet3_unsense_open, "/pages/moneyBag/moneySignSort"},
        };
        for (Object[] entry : hidden) {
            // These views are not shown, but performClick still runs their listeners; each expects
            // the 500 ms delay and empty params.
            assertOpens(map, tap(map.findViewById((Integer) entry[0])), 500, (String) entry[1], "{}");
        }
        // The second tab shows the list view, whose feedback entry must lead to the same page as
        // the one on the map tab.
        map.findViewById(R.id.awesome_bar_tab2).performClick();
        View listTabFeedback = map.findViewById(R.id.activity_map_online_service2);
        assertTrue(listTabFeedback.isShown());
        assertOpens(map, tap(listTabFeedback), 500, "/pagesSub/feedback/feedback", "{}");
    }

    @Test
    public void lotDetailSendsLotAndFirstFix() {
        MapActivity map = startMap();
        // The marker sits at lot 1001's position; calling onMarkerClick directly loads the detail
        // sheet, and the name appearing shows its reply has been handled.
        map.onMarkerClick(markerAt(map, 27.3273, 120.2198));
        final TextView name = map.findViewById(R.id.bottom_sheet3_name);
        waitUntil(() -> "桐山路停车场".contentEquals(name.getText()));
        // The params carry the lot id and the first fix (27.3265, 120.2185), not the lot's own
        // coordinates.
        assertOpens(map, tap(map.findViewById(R.id.bottom_sheet3_park_detail)), 500, "/pages/map/mapDetail",
                "{\"id\":\"1001\",\"park_type\":\"usePark\",\"lat\":27.3265,\"lng\":120.2185}");
    }

    @Test
    public void tapsWithinASecondOfAnAcceptedTapAreDropped() {
        MapActivity map = startMap();
        View order = map.findViewById(R.id.bottom_sheet1_order);
        long first = tap(order);
        tap(order);
        assertOpens(map, first, 700, "/pages/order/main_order", "{}");
        // The clock is now about 700 ms past the first tap, so this tap falls inside the second
        // and must be dropped too.
        tap(order);
        // Moves the clock to exactly one second after the first tap. Math.max guards the case
        // where assertOpens has already passed that point. For example, with the first tap at T
        // and the start seen at T+700, it idles 300 ms.
        idle(Math.max(0, first + 1000 - SystemClock.uptimeMillis()));
        // A tap exactly 1000 ms after the accepted one is let through.
        assertOpens(map, tap(order), 700, "/pages/order/main_order", "{}");
        idle(1000);
        assertNull(shadowOf(map).getNextStartedActivityForResult());
    }

    /** The third tab counts wall-clock time (System.currentTimeMillis) between accepted taps. */
    @Test
    public void personalTabOpensAtMostOnceASecond() throws InterruptedException {
        MapActivity map = startMap();
        View tab3 = map.findViewById(R.id.awesome_bar_tab3);
        long first = tap(tab3);
        tap(tab3);
        // The first tab keeps its highlight colour, so opening the personal page leaves the tab
        // selection as it was.
        assertEquals(0xFF0F69FF, ((TextView) map.findViewById(R.id.awesome_bar_tab1_tv)).getCurrentTextColor());
        assertOpens(map, first, 500, "/pages/index/personal", "{}");
        idle(1000);
        // One second on the looper clock has passed, and the dropped second tap has still started
        // nothing.
        assertNull(shadowOf(map).getNextStartedActivityForResult());
        // Real sleep, because this tab compares wall-clock time; more than a second must pass
        // since the accepted tap before the next one counts.
        Thread.sleep(1001);
        assertOpens(map, tap(tab3), 500, "/pages/index/personal", "{}");
    }

    /** A route whose params are not JSON is not kept, and no page opens. */
    @Test
    public void badParamsOpenNothing() {
        MapActivity map = startMap();
        PGPlugintest.uniRouter("/pages/moneyBag/moneyBag", "{}");
        // Calls the private uniRouter by reflection with the arguments params, path and delay; the
        // stray quote after a makes the params invalid JSON.
        ReflectionHelpers.callInstanceMethod(map, "uniRouter",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"address\":\"a\"b\"}"),
                ReflectionHelpers.ClassParameter.from(String.class, "/pages/other/outPages"),
                ReflectionHelpers.ClassParameter.from(int.class, 500));
        // Idles past the 500 ms delay, so a start would have shown by now if one had been
        // scheduled.
        idle(1000);
        assertNull(shadowOf(map).getNextStartedActivityForResult());
        assertEquals("/pages/moneyBag/moneyBag", PGPlugintest.getPath());
    }

    /** Back asks first; 取消 keeps both screens, 确定 closes an open SDK_WebApp (its broadcast) and the map. */
    @Test
    public void confirmingExitClosesOpenWebApp() {
        MapActivity map = startMap();
        SDK_WebApp web = assertOpens(map, tap(map.findViewById(R.id.bottom_sheet1_money)), 500,
                "/pages/moneyBag/moneyBag", "{}");

        map.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出应用", shadowOf(dialog).getMessage().toString());
        // 取消 is the negative button; idling afterwards runs the dismissal and anything it posts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(web.isFinishing());
        assertFalse(map.isFinishing());

        map.onBackPressed();
        // 确定 is the positive button; both the opened SDK_WebApp and the map must end up finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        assertTrue(map.isFinishing());
    }

    /** Taps the view and returns the clock's time just before the tap. */
    private static long tap(View view) {
        // The time is read before the click, so the delay is counted from the start of the click.
        long now = SystemClock.uptimeMillis();
        view.performClick();
        return now;
    }

    /**
     * SDK_WebApp starts (sliding in) once delay ms have passed since the tap, and shows path with params.
     * Robolectric moves the clock on by a frame whenever a frame is asked for, so time is read, not assumed.
     */
    private static SDK_WebApp assertOpens(MapActivity map, long tapped, int delay, String path, String params) {
        ShadowActivity.IntentForResult started;
        // Each pass takes the next recorded start; a null means nothing has started yet, so the
        // looper moves on 1 ms and checks again.
        while ((started = shadowOf(map).getNextStartedActivityForResult()) == null) {
            // Allows 100 ms of slack past the delay, since asking for a frame moves the clock as
            // well.
            assertTrue("not opened in time", SystemClock.uptimeMillis() < tapped + delay + 100);
            idle(1);
        }
        assertTrue("opened before its delay", SystemClock.uptimeMillis() >= tapped + delay);
        assertTrue(isWebApp(started.intent));
        // The enter animation is read from the ActivityOptions bundle sent with the start.
        assertEquals(R.anim.slide_in_right, started.options.getInt("android:activity.animEnterRes"));
        SDK_WebApp web = Robolectric.buildActivity(SDK_WebApp.class, started.intent).setup().get();
        // The page's text is the first child of the activity's content view.
        TextView page = (TextView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getText().toString().startsWith("页面: " + path + "\n参数: "));
        assertEquals(path, UniAppHost.getLastPath());
        assertEquals(JSON.parseObject(params), UniAppHost.getLastParams());
        return web;
    }

    private static boolean isWebApp(android.content.Intent intent) {
        // Compares only the target component's class name.
        return intent != null && SDK_WebApp.class.getName().equals(intent.getComponent().getClassName());
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock on by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, MILLISECONDS);
    }

}
