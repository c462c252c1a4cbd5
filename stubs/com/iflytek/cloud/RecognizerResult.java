// Stand-in for the iFlytek speech SDK's RecognizerResult: the text of one recognition result.
package com.iflytek.cloud;

public class RecognizerResult {
    private String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
