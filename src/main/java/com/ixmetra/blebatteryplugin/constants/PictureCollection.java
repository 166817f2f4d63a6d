package com.ixmetra.blebatteryplugin.constants;

import com.ixmetra.blebatteryplugin.R;

// 关于图片的集合处理
public class PictureCollection {

	/** 正在充电状态的图片 */
	public static int[] MOBILE_PHONE_CHARGING_IMG = { R.drawable.charging10,
			R.drawable.charging20, R.drawable.charging30, R.drawable.charging40,
			R.drawable.charging50, R.drawable.charging60, R.drawable.charging70,
			R.drawable.charging80, R.drawable.charging90, R.drawable.charging };

}
