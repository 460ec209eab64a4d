/*
 * Shows the details of one place chosen in ParkListActivity, filling each row from string intent
 * extras and hiding any row whose extra is absent. onCreate looks up the views, fills them,
 * attaches listeners and then starts the advert load, which reads the coordinates stored by the
 * fill step. A worker thread fetches the adverts and posts a Message to a main-thread Handler,
 * which stores the result and builds the ViewFlow carousel or hides the advert area. The navigate
 * image converts the destination and the current position (static fields of MainActivity) from
 * BD09 to GCJ02 before passing both to UIHelper.launchNavigator. The navigate text sets flags in
 * Cache and closes this screen and the list screen.
 */
package com.mirivio.one_card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.CoordinateTransformUtil;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.mirivio.one_card.adapter.InfoImageAdapter;
import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.lib.Cache;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;
import com.mirivio.one_card.tool.StringUtils;
import com.mirivio.one_card.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Suppresses the lint warning for the anonymous Handler subclass created in initImageSwitchData.
 */
@SuppressLint("HandlerLeak")
public class ParkInfoActivity extends Activity {
	private ImageView moImgBack;
	private ImageView moImgStartnavi;
	private TextView moTextTitle;
	private TextView moTextParkName;
	private TextView moTextFeeType;
	private TextView moTextParkNum;
	private TextView moTextDistance;
	private TextView moTextSponser;
	private TextView moTextPhone;
	private TextView moTextNaviget;
	private FrameLayout mADlayout;
	private ViewFlow viewFlow;
	//定义轮播广告数组
	private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String, String>>();
	//定义广告实体类
	private Advert advert = new   Advert();
	
	/**
	 * Read from the "tel" extra in initWidgets and read again when the phone row is tapped.
	 */
	private String lsPhone;
	private Uri uri;
	private String park_name;
	/**
	 * Kept as the raw extra strings and parsed to double only when navigation starts and when
	 * adverts are requested.
	 */
	private String park_lng,park_lat; //目的地经纬度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_info);
		// The order matters: initWidgets writes to views that initParams looks up, and the advert
		// thread parses park_lng and park_lat, which initWidgets sets.
		initParams();
		initWidgets();
		setEventListeners();
		//加载轮播广告
		initImageSwitchData();
	}

	private void initParams() {
		moTextParkName = (TextView) findViewById(R.id.park_info_park_name);
		moTextFeeType = (TextView) findViewById(R.id.park_info_fee_type);
		moTextParkNum = (TextView) findViewById(R.id.park_info_park_num);
		moTextDistance = (TextView) findViewById(R.id.park_info_distance);
		moTextSponser = (TextView) findViewById(R.id.park_info_sponser);
		moTextPhone = (TextView) findViewById(R.id.park_info_phone);
		// callClickListener and startNaviClickListener are field initializers, so they already
		// exist when onCreate runs and attaches them here.
		moTextPhone.setOnClickListener(callClickListener);
		moTextTitle = (TextView) findViewById(R.id.park_info_title);
		moTextNaviget = (TextView) findViewById(R.id.park_info_text_naviget);
		moImgBack = (ImageView) findViewById(R.id.pack_info_back);
		moImgBack.setOnClickListener(UIHelper.finish(this));
		moImgStartnavi = (ImageView) findViewById(R.id.park_info_img_startnavi);
		moImgStartnavi.setOnClickListener(startNaviClickListener);
		mADlayout=(FrameLayout)findViewById(R.id.info_framelayout);
		
	}

	private void initWidgets() {
		// ParkListActivity puts seven string extras. Any key it had no value for comes back null
		// here, and that row is hidden below.
		Bundle loBundle = getIntent().getExtras();
		String lsName = loBundle.getString("name");
		String lsNum = loBundle.getString("num");
		String lsAddress = loBundle.getString("addess");
		lsPhone = loBundle.getString("tel");
		String lsDistance = loBundle.getString("dist");
		park_name=lsName;
		park_lat=loBundle.getString("lat");
		park_lng=loBundle.getString("lng");
		Log.d("myDebug", "目的地："+park_name+","+park_lat+","+park_lng);
		
		
		// Each row follows the same rule: a label prefix plus the value, or GONE when the extra is
		// null. The title is set only when a name exists.
		if (lsName != null) {
			moTextParkName.setText("名称:  " + lsName);
			moTextTitle.setText(lsName);
		} else {
			moTextParkName.setVisibility(View.GONE);
		}
		// The fee row is always hidden, because no extra feeds it.
		moTextFeeType.setVisibility(View.GONE);

		if (lsNum != null) {
			moTextParkNum.setText("公交:  " + lsNum);
		} else {
			moTextParkNum.setVisibility(View.GONE);
		}

		if (lsDistance != null) {
			// The distance string is shown with a kilometre suffix. For example, "1.2" becomes
			// "距离:  1.2公里".
			moTextDistance.setText("距离:  " + lsDistance + "公里");
		} else {
			moTextDistance.setVisibility(View.GONE);
		}

		if (lsAddress != null) {
			moTextSponser.setText("地址:  " + lsAddress);
		} else {
			moTextSponser.setVisibility(View.GONE);
		}

		if (lsPhone != null) {
			moTextPhone.setText("电话:  " + lsPhone);
		} else {
			moTextPhone.setVisibility(View.GONE);
		}

	}

	private void setEventListeners() {
		moTextNaviget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets both Cache flags, then finishes the list screen through its static
				// reference (when it is still alive) and this screen, returning to the activity
				// beneath them.
				Cache.NAVIGATE=true;
				Cache.NAVIGATEING=true;
				//停车场列表页面关闭
				if(ParkListActivity.parkListActivity!=null){
					ParkListActivity.parkListActivity.finish();
				}
				finish();
			}
		});
	}

	private View.OnClickListener startNaviClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			double dPark_lat=Double.parseDouble(park_lat);
			double dPark_lng=Double.parseDouble(park_lng);
			// The utility takes longitude first and latitude second, the reverse of the field
			// order used elsewhere.
			GeoPoint endGeoPoint = CoordinateTransformUtil.transferBD09ToGCJ02(dPark_lng, dPark_lat);
			
			//目的地（转换结果按1e5缩放，除以100000还原）
			double endLat=endGeoPoint.getLatitudeE6()/100000.0;
			double endLon=endGeoPoint.getLongitudeE6()/100000.0;
			
			//我的位置
			double startLat=MainActivity.moLat;
			// The start point comes from static fields of MainActivity, not from this screen's
			// extras.
			double startLon=MainActivity.moLon;
			String startName=MainActivity.moAddress;
			
			System.out.println("我的位置："+startName+startLat+","+startLon);
			System.out.println("目的地："+park_name+","+dPark_lat+","+dPark_lng);
			//一定要进行坐标系转化
			GeoPoint startGeoPoint = CoordinateTransformUtil.transferBD09ToGCJ02(startLon, startLat);
			startLat=startGeoPoint.getLatitudeE6()/100000.0;
			startLon=startGeoPoint.getLongitudeE6()/100000.0;
			
			// Arguments are start latitude, longitude and name, then end latitude, longitude and
			// name.
			UIHelper.launchNavigator(ParkInfoActivity.this,startLat,startLon,startName,endLat,endLon,park_name);
	
		}
	};
	
	private View.OnClickListener callClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(StringUtils.isEmpty(lsPhone)){
				Toast.makeText(ParkInfoActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
			}else{
				uri = Uri.parse("tel:" + lsPhone);		
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(uri);
				startActivity(intent);
			}
		}
	};

	/**
	 * 广告轮播实现
	 */
	private void initImageSwitch() {
		Log.d("myDebug", "测试滚动广告资源传递:"+mImageSwitchList.size());
		viewFlow = (ViewFlow) findViewById(R.id.info_viewflow);
		// The adapter receives the fetched picture list and the Advert it came from.
		viewFlow.setAdapter(new InfoImageAdapter(ParkInfoActivity.this, mImageSwitchList, advert));
		// The side buffer is sized to the number of pictures.
		viewFlow.setmSideBuffer(mImageSwitchList.size());
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById (R.id.info_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000);
		// The auto-advance timer starts only after the adapter, indicator and time span are all
		// set.
		viewFlow.startAutoFlowTimer();
	}
	
	/**
	 * 初始化广告图片数据
	 */
	private void initImageSwitchData() {
		// A Handler built with no arguments binds to the current thread's Looper. Because this
		// runs in onCreate, handleMessage runs on the UI thread and may touch views.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Codes: 1 carries an Advert, -1 carries an AppException, and 0 hides the area.
				// Any other code leaves the area's visibility unchanged.
				if (msg.what == 1) {
					advert = (Advert) msg.obj;
					//加载一图实体类
					mImageSwitchList = advert.getAdPicList();
					// The area is made visible first, then hidden again if the list is empty, so
					// an empty result never shows a blank carousel.
					mADlayout.setVisibility(View.VISIBLE);
					if(mImageSwitchList.size()==0){
						mADlayout.setVisibility(View.GONE);
					}else{
						//初始化轮播控件
						initImageSwitch();
					}
				}else if(msg.what == -1){
					Log.d("myDebug", "详情页广告Handler失败");
					((AppException) msg.obj).makeToast(ParkInfoActivity.this);
					mADlayout.setVisibility(View.GONE);
				}
				// This is a separate check, not an else branch. A code of 0 from the server also
				// hides the area.
				if(msg.what == 0){
					mADlayout.setVisibility(View.GONE);
				}
			}
		};
		loadImageSwitch(handler);
	}

	/**
	 * 加载滚动广告
	 * @param handler
	 */
	private void loadImageSwitch(final Handler handler) {
		AppContext ac = (AppContext) getApplication();

		// When offline, only a toast is shown and no Message is sent, so the advert area keeps the
		// visibility set in the layout.
		if (!ac.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		} else {
			new Thread() {
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						// msg.what is taken from the Advert's own code, so the server's reply
						// decides which branch the handler takes.
						Advert advert = ac.getAdvert(Double.parseDouble(park_lng), Double.parseDouble(park_lat), 3);
						msg.what = advert.getCode();
						msg.obj = advert;
						Log.d("myDebug", "详情页线程加载滚动广告成功"+msg.what);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						Log.d("myDebug", "详情页线程加载滚动广告失败"+msg.what);
					}
					// Reached both after success and after an AppException, so the handler gets a
					// result in either case.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// Back finishes this screen and consumes the key, so the superclass never handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}					
		return super.onKeyDown(keyCode, event);
	}
}
