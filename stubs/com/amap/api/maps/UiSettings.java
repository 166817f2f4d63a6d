// Stand-in for the AMap SDK's map UI settings (outside code that can't be had); the stand-in map
// shows no controls.
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
