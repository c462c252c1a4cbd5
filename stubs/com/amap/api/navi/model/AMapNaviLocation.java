// Stand-in for the AMap SDK's AMapNaviLocation: the position the navigation page reports (the stand-in page reports none).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
