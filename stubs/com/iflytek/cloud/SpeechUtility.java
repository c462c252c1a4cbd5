// Stand-in for the iFlytek speech SDK's SpeechUtility: sets the engine up when given an "appid=" parameter.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    private SpeechUtility() {
    }

    /**
     * params is a comma-separated list of key=value pairs; the engine needs a non-empty appid.
     * Each call replaces the previous set-up, and without an appid there is none (null).
     */
    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = null;
        if (params != null) {
            for (String pair : params.split(",")) {
                String p = pair.trim();
                if (p.startsWith("appid=") && p.length() > "appid=".length()) {
                    sUtility = new SpeechUtility();
                }
            }
        }
        return sUtility;
    }

    static boolean isCreated() {
        return sUtility != null;
    }
}
