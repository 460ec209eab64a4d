/*
 * Splash advert screen that shows the bitmap carried by the Advert in the intent. It starts a
 * timer through setHandler that opens MainActivity after four seconds unless the user has tapped
 * through or the screen is finishing. Tapping the image opens AdDetailActivity at position 0 with
 * adtype 1, using the intent's advert when present or else fetching one from the server first.
 * Fetches go through loadHomeAd, which calls ac.getAdvert on a new thread and posts the code and
 * object to the given handler.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;
import com.mirivio.one_card.tool.BitmapManager;

/**
 * 开屏广告界面
 */
public class AdHomeActivity extends Activity {
	
	private AppContext ac;
	private Advert advert = null;
	private Thread mThread;
	private ImageView mHomeAdImg;
	private String imgUrl;
	/**
	 * A static field holding the displayed bitmap; onDestroy recycles it.
	 */
	public static Bitmap mBitmap = null;
	
	/**
	 * Set when the user taps the image, so the timer then finishes this screen instead of opening
	 * MainActivity.
	 */
	private boolean toAdDetail = false;
	
	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_ad);
		
		ac = (AppContext)getApplication();
		advert = (Advert) getIntent().getSerializableExtra("advert");
		if(advert != null || !advert.equals("")){
			Log.d("myDebug", "传递advert成功");
		}
		mBitmap = advert.getBitmap();
		if(mBitmap != null && !mBitmap.equals("")){
			Log.d("myDebug", "传递图片成功");
		} else{
			Log.d("myDebug", "传递图片失败");
		}
		
		mHomeAdImg = (ImageView)findViewById(R.id.home_ad_img);
		mHomeAdImg.setImageBitmap(mBitmap);
		// 图片点击
		mHomeAdImg.setOnClickListener(adClickListener);
		
		// Starts the four-second timer once the image is shown.
		this.setHandler();
	
}
	/**
	 * 获取广告信息
	 */
	private void initHomeAd() {	
		// For codes 1, 0 and -1 the splash timer is started, so the screen still moves on whatever
		// the fetch result.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					advert = (Advert) msg.obj;
					if ((advert.getAdPicList()).size() == 0) {
						AdHomeActivity.this.setHandler();
					} 
					else {
						// Only the first item's "bigpic" URL is kept.
						imgUrl = advert.getAdPicList().get(0).get("bigpic");
						Log.d("myDebug", "imageUrl:" + imgUrl);
						mHomeAdImg.setImageBitmap(mBitmap);
						AdHomeActivity.this.setHandler();

					}
				} 
				else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AdHomeActivity.this);
					AdHomeActivity.this.setHandler();
				} 
				else if (msg.what == 0) {
					AdHomeActivity.this.setHandler();					
				}
			}
		};
		
		loadHomeAd(handler);
	}
	
	private void loadHomeAd(final Handler handler) {
		// With no network only a toast is shown and the handler never receives a message, so the
		// caller's follow-up step never runs.
		if (!ac.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Advert advert = ac.getAdvert(1.0, 1.0, 1);
						msg.what = advert.getCode();
						msg.obj = advert; 
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e; 
					}
					handler.sendMessage(msg);
				}
			}.start();
		}		
	}
	/**
	 * Each call creates its own handler and thread, and the thread only posts a what-0 message
	 * delayed by 4000 ms.
	 */
	private void setHandler() {
		Handler moHandler = new Handler() {
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
					case 0:
						// Opens MainActivity only if the user has not tapped through and the
						// screen is not finishing; otherwise it just finishes.
						if (!toAdDetail && !isFinishing()) {
							startMainActivity();
						}
						else {
							finish();
						}
						break;
				}
			}
		};
		loadCfg(moHandler);
	}
	
	private void loadCfg(final Handler poHandler) {
		mThread = new Thread() {
			public void run() {
				poHandler.sendEmptyMessageDelayed(0, 4000);
			}
		};
		mThread.start();
	}

	private void startMainActivity() {
		Intent loIntent = new Intent();
		loIntent.setClass(this, MainActivity.class);
		startActivity(loIntent);
		finish();
	}


	/**图片点击事件监听器
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			AppContext ac = (AppContext)getApplication();
			if (!ac.isNetworkConnected()) {
				Toast.makeText(AdHomeActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			}
			else {
				int position = 0;
				// With an advert already present, the detail screen opens at once with position 0
				// and adtype 1.
				if (advert != null && !advert.equals("")) {
					Log.d("myDebug", "mBitmap不为空");
					toAdDetail = true;	
					Intent intent = new Intent();
					intent.setClass(AdHomeActivity.this, AdDetailActivity.class);
					intent.putExtra("advert", advert);
					intent.putExtra("position", position);
					intent.putExtra("adtype", 1);
					startActivity(intent);
					finish();
				}
				else {
					// The flag is set before the fetch, so a timer that fires during the request
					// finishes the screen instead of opening MainActivity.
					toAdDetail = true;
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								advert = (Advert) msg.obj;
								imgUrl = advert.getAdPicList().get(0).get("bigpic");
					
								// On success the first item's bigpic URL is loaded into the splash
								// image, with the welcome drawable passed both to the manager and
								// to the load call, before the detail screen opens.
								bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.welcome));
								bmpManager.loadBitmap(AdHomeActivity.this, imgUrl, mHomeAdImg, 
										BitmapFactory.decodeResource(getResources(), R.drawable.welcome), 480, 800, true);
								int position = 0;
								toAdDetail = true;	
								Intent intent = new Intent();
								intent.setClass(AdHomeActivity.this, AdDetailActivity.class);
								intent.putExtra("advert", advert);
								intent.putExtra("position", position);
								intent.putExtra("adtype", 1);
								startActivity(intent);
								finish();
							}
							else if (msg.what == -1) {
								((AppException) msg.obj).makeToast(AdHomeActivity.this);
							}
						}
					};
					loadHomeAd(handler);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The shared bitmap is recycled only once; a bitmap that is already recycled is skipped.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}

}
