// Stand-in for DCloud's uni-app runtime, which shows the app's web pages (the pages are not in this
// repository): it "opens" a page path with its params as a view that shows them, and remembers the
// page it opened last.
package io.dcloud.uniapp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

public class UniAppHost {
    private static String sLastPath;
    private static JSONObject sLastParams;

    public static View open(Context context, String path, JSONObject params) {
        sLastPath = path;
        sLastParams = params;
        TextView page = new TextView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        page.setText("页面: " + path + "\n参数: " + (params == null ? "null" : params.toJSONString()));
        return page;
    }

    public static String getLastPath() {
        return sLastPath;
    }

    public static JSONObject getLastParams() {
        return sLastParams;
    }
}
