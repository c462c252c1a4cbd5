// Stand-in for the iFlytek speech SDK's ErrorCode: the result codes this stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was spoken (the system property "iflytek.spoken" is unset or blank). */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** No speech engine: SpeechUtility.createUtility was not given an "appid=" parameter. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
