package com.mirivio.one_card.tool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirivio.one_card.NaviActivity;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 启动导航：起点与终点经纬度（国测局坐标）及名称
	 */
	public static void launchNavigator(Activity activity, double startLat, double startLon, String startName,
			double endLat, double endLon, String endName) {
		// Keys must match those NaviActivity reads. The coordinates are passed on unconverted.
		Intent intent = new Intent(activity, NaviActivity.class);
		intent.putExtra("startLat", startLat);
		intent.putExtra("startLon", startLon);
		intent.putExtra("startName", startName);
		intent.putExtra("endLat", endLat);
		intent.putExtra("endLon", endLon);
		intent.putExtra("endName", endName);
		activity.startActivity(intent);
	}
}
