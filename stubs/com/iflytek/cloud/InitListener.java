// Stand-in for the iFlytek speech SDK's InitListener: told whether the recogniser is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
