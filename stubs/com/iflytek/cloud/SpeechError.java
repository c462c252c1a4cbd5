// Stand-in for the iFlytek speech SDK's SpeechError: an error code from the recogniser.
package com.iflytek.cloud;

public class SpeechError {
    private int mErrorCode;

    public SpeechError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
