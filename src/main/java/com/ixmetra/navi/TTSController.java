/*
 * Speaks navigation prompts through one process-wide instance. Once startSpeaking has run, the
 * instance listens to the shared navigation engine and queues each prompt text on one TextToSpeech
 * engine, and every other navigation event is ignored.
 */
package com.ixmetra.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

/**
 * 导航语音：startSpeaking 之后，导航的提示（onGetNavigationText）用 TextToSpeech 读出来。
 */
public class TTSController implements AMapNaviListener {
	private static TTSController ttsManager;
	private final Context mContext;
	private TextToSpeech mTts = null;

	private TTSController(Context context) {
		// Keeps the application context, so the singleton does not hold the activity that first
		// asked for it.
		mContext = context.getApplicationContext();
	}

	public static synchronized TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	public void startSpeaking() {
		if (mTts == null) {
			// Created once with no init listener; later calls reuse it and only register the
			// navigation listener again.
			mTts = new TextToSpeech(mContext, null);
		}
		AMapNavi.getInstance(mContext).setAMapNaviListener(this);
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		if (mTts != null) {
			// QUEUE_ADD puts each prompt after those still being spoken instead of cutting them
			// off. Before startSpeaking there is no engine, and prompts are dropped.
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}
}
