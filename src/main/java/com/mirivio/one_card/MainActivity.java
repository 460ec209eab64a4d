package com.mirivio.one_card;

import android.app.Activity;

/**
 * 主页面（地图）：这里只保留其他页面用到的我的位置（百度坐标）
 */
public class MainActivity extends Activity {
	public static double moLat;
	public static double moLon;
	public static String moAddress;
}
