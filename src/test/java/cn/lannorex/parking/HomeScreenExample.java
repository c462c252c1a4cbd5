package cn.lannorex.parking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannorex.parking.activity.MapActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's example (run with -Dtest=HomeScreenExample; the default test run leaves it out):
 * starts the business server stand-in and the launcher activity, waits for the first replies,
 * prints the texts on the screen and writes target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class HomeScreenExample extends AppTestCase {

    @Test
    public void showHomeScreen() throws Exception {
        MapActivity activity = startMap();
        final TextView balance = activity.findViewById(R.id.bottom_sheet1_moneybag_balance);
        final TextView weather = activity.findViewById(R.id.activity_map_weather);
        waitUntil(() -> balance.getText().length() > 0 && !weather.getText().toString().startsWith("获取中"));

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home-screen.png");
    }

    private static void printTexts(View view) {
        // Hidden sheets stay VISIBLE below the screen's edge: print only what is on the screen.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
