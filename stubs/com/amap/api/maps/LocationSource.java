// Stand-in for the AMap SDK's location source interface (outside code that can't be had): the map
// activates it to receive the positions it shows as "my location".
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
