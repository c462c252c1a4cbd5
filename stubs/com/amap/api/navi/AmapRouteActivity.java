// Stand-in for the AMap SDK's AmapRouteActivity: a plain route page that shows the start, end, way
// point count and navigation type it was opened with (see AmapNaviPage for the extras).
package com.amap.api.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

public class AmapRouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String text = "路线规划"
                + "\n起点: " + place(intent.getStringExtra("start_name"),
                        intent.getDoubleExtra("start_latitude", 0), intent.getDoubleExtra("start_longitude", 0))
                + "\n终点: " + place(intent.getStringExtra("end_name"),
                        intent.getDoubleExtra("end_latitude", 0), intent.getDoubleExtra("end_longitude", 0))
                + "\n途经点: " + intent.getIntExtra("way_points", 0)
                + "\n方式: " + intent.getStringExtra("navi_type");
        TextView view = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        setContentView(view);
    }

    // "name (lat, lng)", or the coordinates alone for a place with no name.
    private static String place(String name, double latitude, double longitude) {
        String point = String.format(Locale.US, "(%.6f, %.6f)", latitude, longitude);
        return name == null || name.isEmpty() ? point : name + " " + point;
    }
}
