// Stand-in for the AMap SDK's location fix (outside code that can't be had): an Android Location
// whose error code is 0, as a good fix from the system is.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException mException = new AMapLocException();

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return mException;
	}
}
