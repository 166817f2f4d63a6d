// Stand-in for the AMap SDK's map controller (outside code that can't be had). It keeps the
// location source and, like the real map, activates it when "my location" is turned on.
package com.amap.api.maps;

import android.location.Location;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings mUiSettings = new UiSettings();
	private LocationSource mLocationSource;

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && mLocationSource != null) {
			mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			});
		}
	}

	public void setMyLocationType(int type) {
	}

	public void moveCamera(CameraUpdate update) {
	}
}
