/*
 * Hosts the navigation view and passes each lifecycle step and the saved state on to it. It also
 * owns the navigation run, starting it on creation and stopping it on destroy, both through the
 * shared AMapNavi instance.
 */
package com.ixmetra.navi;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.ixmetra.blebatteryplugin.R;

/**
 * 导航界面：显示导航视图并开始 GPS 导航（"isemulator" 为 true 时为模拟导航），关闭时停止导航。
 */
public class SimpleNaviActivity extends Activity {
	private AMapNaviView mAMapNaviView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplenavi);
		mAMapNaviView = (AMapNaviView) findViewById(R.id.simplenavimap);
		mAMapNaviView.onCreate(savedInstanceState);
		boolean isEmulator = getIntent().getBooleanExtra("isemulator", false);
		// With no "isemulator" extra the default false selects GPS mode.
		AMapNavi.getInstance(this).startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAMapNaviView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
		// Stops the run on the same shared instance that onCreate started it on.
		AMapNavi.getInstance(this).stopNavi();
	}
}
