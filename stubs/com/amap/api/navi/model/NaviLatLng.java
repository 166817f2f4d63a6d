// Stand-in for the AMap SDK's navigation coordinate (outside code that can't be had); the
// stand-in navigation plans no route, so it keeps no values.
package com.amap.api.navi.model;

public class NaviLatLng {
	public NaviLatLng(double latitude, double longitude) {
	}
}
