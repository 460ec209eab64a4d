/*
 * Lets the user pick one of three payment images. Each tap starts ExternalPartner with the user
 * name, the price from the incoming "price" extra and a mode code. The user name is read from the
 * cached "userinfo" object on a worker thread and delivered to a main-thread Handler that stores
 * it.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.AppContext;

public class PayListActivity extends Activity {
	private ImageView mAlipay;
	private ImageView mWeixinpay;
	private ImageView mUnionpay;
	private String userName;
	private String price;
	/**
	 * Replaced by the cached Users once the background read succeeds.
	 */
	private Users mUsers=new Users();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_list);
		initView();
		getUserInfo();
		
	}

	private void initView() {
		price = getIntent().getStringExtra("price");
		mAlipay = (ImageView) findViewById(R.id.pay_alipay);
		mWeixinpay = (ImageView) findViewById(R.id.pay_weixinpay);
		mUnionpay = (ImageView) findViewById(R.id.pay_unionpay);
		mAlipay.setOnClickListener(payClickListener);
		mWeixinpay.setOnClickListener(payClickListener);
		mUnionpay.setOnClickListener(payClickListener);
		
	}

	private View.OnClickListener payClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The mode code is "1" for the Alipay image, "2" for the WeChat image and "3" for the
			// UnionPay image.
			switch(v.getId()){
			case R.id.pay_alipay:
				goExternal("1");
				break;
			case R.id.pay_weixinpay:
				goExternal("2");
				break;
			case R.id.pay_unionpay:
				goExternal("3");
				break;
			}
		}
	};
	/**
	 * 构建支付界面的跳转意图
	 */
	private void goExternal(String mode) {
		Intent intent = new Intent(this, ExternalPartner.class);
		// userName stays null if no user is cached, or if the tap arrives before the background
		// read has delivered its result.
		intent.putExtra("userName", userName);
		intent.putExtra("price", price);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}
	/**
	 * 得到用户信息
	 */
	private void getUserInfo() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Any code other than 1 leaves userName as it was.
				if (msg.what == 1) {
					mUsers = (Users) msg.obj;
					userName = mUsers.getUserName();
				} else {

				}
			};
		};
		readUserInfo(handler);
	}

	private void readUserInfo(final Handler handler) {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				// The read runs off the main thread, and only its result is handed back through
				// the Handler.
				Users u = (Users) ac.readObject("userinfo");
				if (u != null) {
					msg.what = 1;
					msg.obj = u;
				} else {
					// -1 marks a missing cached user, and obj is null in that case.
					msg.what = -1;
					msg.obj = u;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
