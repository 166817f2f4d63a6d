// Stand-in for the AMap SDK's navigation engine (outside code that can't be had: route planning
// and guidance are the server's work). It keeps the listeners, answers a route request with
// success when it has a start and an end, and tells them when navigation starts.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	private static AMapNavi instance;
	private final List<AMapNaviListener> mListeners = new ArrayList<AMapNaviListener>();

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		mListeners.remove(listener);
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		boolean planned = from != null && !from.isEmpty() && to != null && !to.isEmpty();
		for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(mListeners)) {
			if (planned) {
				listener.onCalculateRouteSuccess();
			} else {
				listener.onCalculateRouteFailure(0);
			}
		}
		return planned;
	}

	public boolean startNavi(int naviType) {
		for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(mListeners)) {
			listener.onStartNavi(naviType);
		}
		return true;
	}

	public void stopNavi() {
	}
}
