/*
 * Robolectric test of the guide screen. It builds the activity, checks that it runs fullscreen
 * with a three-page pager, and walks the pages with synthetic finger drags, reading each page's
 * title after every swipe. It ends by tapping the third page's enter button and checks that this
 * starts the map screen and finishes the guide. swipeLeft must advance the main looper before
 * shownTitle reads the pager's current item.
 */
package cn.lannorex.parking.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lannorex.parking.AppTestCase;
import cn.lannorex.parking.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends AppTestCase {

    @Test
    public void swipesThroughThreePagesAndLastEntersApp() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // FLAG_FULLSCREEN is one bit of the window's flags, so the test masks it out rather than
        // comparing the whole value.
        assertTrue((guide.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewPager pager = guide.findViewById(R.id.activity_guide_vp);
        assertEquals(3, pager.getAdapter().getCount());

        assertEquals("附近停车", shownTitle(pager));
        swipeLeft(pager);
        assertEquals("一键导航", shownTitle(pager));
        swipeLeft(pager);
        assertEquals("车位实时查看", shownTitle(pager));

        guide.findViewById(R.id.fragment_third_enter).performClick();
        // getNextStartedActivity returns the intent the guide launched; the click itself starts
        // nothing under Robolectric.
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** Title on the page that the pager has selected. */
    private static String shownTitle(ViewPager pager) {
        // The title is taken as the first child of the selected page's root view, so the page
        // layouts must keep the title TextView in that first slot.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString();
    }

    /** Drags a finger right to left across most of the pager, as a swipe to the next page. */
    private static void swipeLeft(ViewPager pager) {
        float y = pager.getHeight() / 2f;
        // The drag starts at 90% of the width and makes ten moves of 8% each, ending at 10%; on a
        // 1000 px pager that runs from 900 to 100.
        float from = pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Moves are 10 ms apart, and the UP comes at down + 110, just after the last move at
            // down + 100.
            long time = down + step * 10;
            float x = from - step * pager.getWidth() * 0.08f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                from - pager.getWidth() * 0.8f, y, 0));
        // Idling the main looper for a second lets the settle animation finish, so getCurrentItem
        // reports the new page.
        shadowOf(Looper.getMainLooper()).idleFor(1000, MILLISECONDS);
    }
}
