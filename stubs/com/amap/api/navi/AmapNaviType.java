// Stand-in for the AMap SDK's AmapNaviType: how the route is travelled.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
