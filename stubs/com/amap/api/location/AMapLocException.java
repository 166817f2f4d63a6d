// Stand-in for the AMap SDK's location error (outside code that can't be had); 0 means no error.
package com.amap.api.location;

public class AMapLocException {
	public int getErrorCode() {
		return 0;
	}
}
