// Stand-in for the AMap SDK's camera factory (outside code that can't be had).
package com.amap.api.maps;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}
}
