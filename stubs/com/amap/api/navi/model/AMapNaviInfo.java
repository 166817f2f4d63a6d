// Stand-in for the AMap SDK's guidance state (outside code that can't be had).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
