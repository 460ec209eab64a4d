package com.mirivio.one_card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mirivio.one_card.lib.Cache;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;

import java.util.List;
import java.util.Map;

/**
 * 主页面：定位我的位置（百度坐标），获取附近的停车场；打开个人中心、停车场列表、找我
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	/**
	 * Last fix from the location listener, in Baidu coordinates, readable from other screens. All
	 * are zero or null until the first fix.
	 */
	public static double moLat;
	public static double moLon;
	public static String moAddress;

	private LocationClient moLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_head_usercenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PersonPopWindow(MainActivity.this).showPopupWindow(v);
			}
		});
		findViewById(R.id.main_layout_list).setOnClickListener(startActivity(ParkListActivity.class));
		findViewById(R.id.main_layout_findme).setOnClickListener(startActivity(FindMeActivity.class));

		// 定位我的位置
		moLocClient = new LocationClient(this);
		moLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation poLocation) {
				// The SDK may deliver no location. The previous coordinates are then kept and no
				// park search runs.
				if (poLocation == null) {
					return;
				}
				moLat = poLocation.getLatitude();
				moLon = poLocation.getLongitude();
				moAddress = getString(R.string.my_location);
				// Every fix, including the one requested from onResume, refreshes Cache.PARKS.
				loadParks();
			}
		});
		moLocClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从找我页面返回，重新定位
		if (Cache.FIND_ME) {
			// Clear the flag first so the next resume does not relocate again.
			Cache.FIND_ME = false;
			moLocClient.requestLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// Stop the client before destroy so no further fixes arrive for a finished activity.
		moLocClient.stop();
		super.onDestroy();
	}

	private View.OnClickListener startActivity(final Class<? extends Activity> poClass) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, poClass));
			}
		};
	}

	/**
	 * 获取我的位置附近的停车场，放入Cache.PARKS
	 */
	private void loadParks() {
		final AppContext ac = (AppContext) getApplication();
		if (!ac.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			return;
		}
		// Created on the UI thread, so the result is handled there and Cache.PARKS is only changed
		// on that thread.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Refill the same list object, so anything holding Cache.PARKS sees the new
					// parks.
					Cache.PARKS.clear();
					Cache.PARKS.addAll((List<Map<String, String>>) msg.obj);
				} else {
					((AppException) msg.obj).makeToast(MainActivity.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Longitude comes first, then latitude.
					msg.obj = ac.getParks(moLon, moLat);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					// what is 1 with the park list in obj, or -1 with the AppException in obj.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
