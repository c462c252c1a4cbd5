/*
 * Checks the launch path: the application object is ParkingApplication with Fresco already set up,
 * the package's launch intent names MapActivity, and once that activity is set up the shared
 * current-activity marker reads "MAP" and the first bottom sheet is collapsed.
 */
package cn.lannorex.parking;

import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;

import cn.lannorex.parking.activity.MapActivity;
import cn.lannorex.parking.utils.ConstantUtil;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherOpensMapWithHomeSheet() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ParkingApplication);
        assertTrue(Fresco.hasBeenInitialized());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.lannorex.parking");
        assertEquals(MapActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume to its first layout, so the
        // sheet's behaviour has a state to read.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, launch).setup().get();

        assertEquals("MAP", ConstantUtil.CURRENT_ACTIVITY);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet1)).getState());
    }
}
