/*
 * Shows one advert item, chosen by "position" from the Advert in the intent, with its about text
 * and four images loaded through FinalBitmap. Price, seller and content are read from the same
 * item and a view count is reported to the server on a background thread, with the result returned
 * through a Handler. With a network connection, the pay area sends registered users to
 * ExternalPartner with price, seller and content, and sends other users to UserCenterActivity. The
 * back button and the back key follow the same rule based on adType.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.ExternalPartner;
import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.bean.AdvertCount;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;

import net.tsz.afinal.FinalBitmap;

/**
 * 广告详情界面
 */
public class AdDetailActivity extends Activity {
	
	private ImageView mAdDetailPic1, mAdDetailPic2, mAdDetailPic3, mAdDetailPic4, mBack;
	private TextView mAdDetailAbout;
	private LinearLayout mLayoutPay;
	/**
	 * Set only inside the pay listener, just before it is read.
	 */
	private SharedPreferences pref;
	
	private Advert advert = null;
	/**
	 * Comes from "adtype", default 1. With 1, back opens MainActivity and finishes; with 2, back
	 * only finishes; with any other value, back does nothing. AdHomeActivity passes 1.
	 */
	private int adType;
	
	private FinalBitmap finalBitmap = null;
	
	private String textString="测试网址http://www.baidu.com";
	private String content;
	private String price;
	private String seller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_detail);
		
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		advert = (Advert) getIntent().getSerializableExtra("advert");
		// Position defaults to 0 and must be a valid index into getAdPicList, or every
		// get(position) below throws.
		int position = getIntent().getIntExtra("position", 0);
		adType = getIntent().getIntExtra("adtype", 1);
		
		mAdDetailPic1 = (ImageView)findViewById(R.id.ad_detail_pic1);
		mAdDetailPic2 = (ImageView)findViewById(R.id.ad_detail_pic2);
		mAdDetailPic3 = (ImageView)findViewById(R.id.ad_detail_pic3);
		mAdDetailPic4 = (ImageView)findViewById(R.id.ad_detail_pic4);
		mAdDetailAbout = (TextView)findViewById(R.id.ad_detail_about);
		mLayoutPay = (LinearLayout)findViewById(R.id.ad_detail_lay_pay);
		mLayoutPay.setOnClickListener(payClickListener);
		mBack = (ImageView)findViewById(R.id.ad_detail_back);
		mBack.setOnClickListener(backClickListener);
		

		// Each list item is a string map; the keys about_us, pic1 to pic4, price, seller and
		// content are all read from it.
		mAdDetailAbout.setText(advert.getAdPicList().get(position).get("about_us"));
		
        // The loader is created and configured before any display call so the settings apply to
        // all four images.
        finalBitmap = FinalBitmap.create(getApplicationContext());
		finalBitmap.configBitmapLoadThreadSize(5);
		finalBitmap.configMemoryCachePercent(0.5f);
		
		// The first image is the large one, requested at 300 by 95; the other three are requested
		// at 94 by 60.
		finalBitmap.display(mAdDetailPic1, advert.getAdPicList().get(position).get("pic1"), 300, 95);
		finalBitmap.display(mAdDetailPic2, advert.getAdPicList().get(position).get("pic2"), 94, 60);
		finalBitmap.display(mAdDetailPic3, advert.getAdPicList().get(position).get("pic3"), 94, 60);
		finalBitmap.display(mAdDetailPic4, advert.getAdPicList().get(position).get("pic4"), 94, 60);

		price = advert.getAdPicList().get(position).get("price");
		seller = advert.getAdPicList().get(position).get("seller");
		content = advert.getAdPicList().get(position).get("content");
		
		// Runs on every create, so each opening of the screen reports one view; with no network
		// only a toast appears.
		setAdvertCount(seller, content);
	}
	
	
	// 普通广告直接跳转到支付界面
		private View.OnClickListener payClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppContext aContext = (AppContext) getApplication();
				if (aContext.isNetworkConnected()) {
					// The initial true is overwritten at once by the stored flag, which reads as
					// false when it was never saved.
					Boolean isRegistered = true;
					pref = getSharedPreferences("myActivityName", MODE_PRIVATE);
					isRegistered = pref.getBoolean("isRegistered", false);
					if (!isRegistered) {
						Toast.makeText(AdDetailActivity.this, "请您先注册才可以使用", Toast.LENGTH_LONG).show();
						Intent userIntent = new Intent(AdDetailActivity.this,
								UserCenterActivity.class);
						startActivity(userIntent);
					} else {
						Intent intent = new Intent(AdDetailActivity.this, ExternalPartner.class);
						intent.putExtra("price", price);
						intent.putExtra("seller", seller);
						intent.putExtra("content", content);
						startActivity(intent);
					}
				} else {
					Toast.makeText(AdDetailActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
				}
			}
		};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (adType == 1) {
				Intent intent = new Intent();
				intent.setClass(AdDetailActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (adType == 2) {
				finish();
			}
		}
	};


    /**
     * 点击返回键
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adType == 1) {
				Intent intent = new Intent();
				intent.setClass(AdDetailActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (adType == 2) {
				finish();
			}				
			// The back key is always consumed, so with an adType other than 1 or 2 pressing it has
			// no effect.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * 每次打开广告详情时对其进行统计
     */
	private void setAdvertCount(String seller, String content) {
		
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what is AdvertCount.getCode on a completed request, or -1 with the AppException
				// in obj; 1 and 0 are logged as success and failure, and other codes are ignored.
				if (msg.what == 1) {
					// 统计成功
					Log.d("myDebug", "广告统计成功");
				} 
				else if (msg.what == -1) {
					// 统计异常
					((AppException) msg.obj).makeToast(AdDetailActivity.this);
					Log.d("myDebug", "广告统计出错");
				} 
				else if (msg.what == 0) {
					// 统计失败
					Log.d("myDebug", "广告统计失败");
				}
			}
		};
		loadAdvertCount(handler, seller, content);
	}
	
	/**
	 * The network check runs on the caller's thread. The request runs on a new thread and always
	 * posts one Message, even after an exception. The handler was created in setAdvertCount on the
	 * UI thread, so handleMessage runs there.
	 */
	private void loadAdvertCount(final Handler handler, final String seller, final String content) {
		final AppContext ac = (AppContext) getApplication();
		if (!ac.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		} 
		else {
			new Thread() {
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try{
						AdvertCount advertCount = ac.getAdvertCount(seller, content);
						msg.what = advertCount.getCode();
						msg.obj = advertCount;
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

}
