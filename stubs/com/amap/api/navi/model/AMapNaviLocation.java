// Stand-in for the AMap SDK's navigation position (outside code that can't be had).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
