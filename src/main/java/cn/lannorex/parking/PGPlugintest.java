package cn.lannorex.parking;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the web app route that SDK_WebApp opens next.
 */
public class PGPlugintest {
    private static String sPath;
    private static JSONObject sParams;

    /**
     * Parses params as a JSON object first, so bad JSON throws fastjson's JSONException and the
     * kept route stays as it was.
     */
    public static void uniRouter(String path, String params) {
        JSONObject parsed = JSON.parseObject(params);
        sPath = path;
        sParams = parsed;
    }

    public static String getPath() {
        return sPath;
    }

    public static JSONObject getParams() {
        return sParams;
    }
}
