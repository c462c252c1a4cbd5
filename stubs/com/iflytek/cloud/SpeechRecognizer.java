// Stand-in for the iFlytek speech SDK's SpeechRecognizer (microphone and cloud recogniser).
// What was "spoken" is the system property "iflytek.spoken"; the system property
// "iflytek.init_error" (an error code) stands for a device with no speech engine.
// Callbacks are posted on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private final int mInitCode;

    private SpeechRecognizer(int initCode) {
        mInitCode = initCode;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        int code = ErrorCode.SUCCESS;
        String initError = System.getProperty("iflytek.init_error");
        if (!SpeechUtility.isCreated()) {
            code = ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
        } else if (initError != null && initError.trim().length() != 0) {
            code = Integer.parseInt(initError.trim());
        }
        final SpeechRecognizer recognizer = new SpeechRecognizer(code);
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(recognizer.mInitCode);
                }
            });
        }
        return recognizer;
    }

    /** A null value removes the parameter. */
    public void setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    /**
     * No microphone is opened: the outcome comes from the system property, and onVolumeChanged and
     * onEvent are never called, unlike the SDK, which reports the volume while it records.
     */
    public int startListening(final RecognizerListener listener) {
        if (mInitCode != ErrorCode.SUCCESS) {
            postError(listener, mInitCode);
            return mInitCode;
        }
        final String spoken = System.getProperty("iflytek.spoken");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });
        if (spoken == null || spoken.trim().length() == 0) {
            postError(listener, ErrorCode.MSP_ERROR_NO_DATA);
        } else {
            final RecognizerResult result = new RecognizerResult(format(spoken));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result, true);
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    /** Drops what a session still running would report. */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void postError(final RecognizerListener listener, final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(code));
            }
        });
    }

    // "plain" gives the text as it is; otherwise a JSON result holding the text as one word.
    private String format(String text) {
        if ("plain".equals(mParams.get(SpeechConstant.RESULT_TYPE))) {
            return text;
        }
        JSONObject word = new JSONObject();
        word.put("w", text);
        JSONArray cw = new JSONArray();
        cw.add(word);
        JSONObject ws = new JSONObject();
        ws.put("cw", cw);
        JSONArray wsList = new JSONArray();
        wsList.add(ws);
        JSONObject result = new JSONObject();
        result.put("sn", 1);
        result.put("ls", true);
        result.put("ws", wsList);
        return result.toJSONString();
    }
}
