package cn.lannorex.parking;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannorex.parking.activity.MapActivity;
import cn.lannorex.parking.utils.ConstantUtil;
import cn.lannorex.parking.utils.HttpUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import server.BusinessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test gets a fresh business server stand-in (its state read anew from the
 * data file) where the tests' parking.base_address setting points, and ways to wait for the replies
 * that okhttp threads hand to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private BusinessServer mServer;

    @BeforeClass
    public static void soLoaderTestMode() {
        // Fresco.initialize in the Application needs SoLoader's provision for JVM tests.
        SoLoader.setInTestMode();
    }

    @Before
    public void startServer() throws IOException {
        mServer = new BusinessServer(URI.create(ConstantUtil.BASE_ADDRESS).getPort());
        mServer.start();
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs what is due on the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static AMap mapOf(MapActivity activity) {
        return ((MapView) activity.findViewById(R.id.activity_map_mapview)).getMap();
    }

    /** Waits until every request sent so far is answered and its reply handed to the screen. */
    protected static void settle() {
        OkHttpClient client = ReflectionHelpers.getField(HttpUtil.getInstance(), "mClient");
        waitUntil(() -> client.dispatcher().queuedCallsCount() + client.dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Starts the launcher activity and waits until the lots around the first fix are drawn. */
    protected static MapActivity startMap() {
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        waitUntil(() -> ConstantUtil.MY_LATLNG != null
                && !mapOf(activity).getMapScreenMarkers().isEmpty()
                && activity.findViewById(R.id.activity_map_center_marker_prog).getVisibility() == View.GONE);
        // The starting camera and the first fix each load lots: wait for the later reply too.
        settle();
        return activity;
    }

    protected static Marker markerAt(MapActivity activity, double latitude, double longitude) {
        for (Marker marker : mapOf(activity).getMapScreenMarkers()) {
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude + "," + longitude);
    }

    protected static int sheetState(Activity activity, int sheetId) {
        return BottomSheetBehavior.from(activity.findViewById(sheetId)).getState();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static int imageRes(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The text with each part in the highlight colour put in brackets. */
    protected static String marked(CharSequence text) {
        StringBuilder out = new StringBuilder(text);
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
            for (int i = spans.length - 1; i >= 0; i--) {
                assertEquals(0xFF0F69FF, spans[i].getForegroundColor());
                out.insert(spanned.getSpanEnd(spans[i]), ']').insert(spanned.getSpanStart(spans[i]), '[');
            }
        }
        return out.toString();
    }
}
