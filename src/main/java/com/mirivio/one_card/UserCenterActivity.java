package com.mirivio.one_card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;
import com.mirivio.one_card.tool.StringUtils;

import java.util.Map;
import java.util.Random;

/**
 * 用户中心：注册姓名、手机号、一卡通号
 */
public class UserCenterActivity extends Activity {

	private EditText mEditName;
	private EditText mEditTel;
	private EditText mEditCard;
	private EditText mEditCode;
	private TextView mTextCode;
	private Button mButtonSubmit;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		mEditName = (EditText) findViewById(R.id.user_edit_username);
		mEditTel = (EditText) findViewById(R.id.user_edit_tel);
		mEditCard = (EditText) findViewById(R.id.user_edit_idcard);
		mEditCode = (EditText) findViewById(R.id.user_identifying_code);
		mTextCode = (TextView) findViewById(R.id.user_code_text);
		mButtonSubmit = (Button) findViewById(R.id.user_submit);

		// Show a fresh code on open. Tapping the code text draws a new one.
		mTextCode.setText(getVerifyCode());
		mTextCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextCode.setText(getVerifyCode());
			}
		});
		mButtonSubmit.setOnClickListener(submitClickListener);
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = mEditName.getText().toString();
			String tel = mEditTel.getText().toString();
			String card = mEditCard.getText().toString();
			String code = mEditCode.getText().toString();

			// Checks run in this order and stop at the first failure. Whitespace-only input counts
			// as empty.
			if (StringUtils.isEmpty(name)) {
				Toast.makeText(UserCenterActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (StringUtils.isEmpty(tel)) {
				Toast.makeText(UserCenterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (StringUtils.isEmpty(card)) {
				Toast.makeText(UserCenterActivity.this, "一卡通号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (StringUtils.isEmpty(code)) {
				Toast.makeText(UserCenterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!code.equals(mTextCode.getText().toString())) {
				Toast.makeText(UserCenterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				mTextCode.setText(getVerifyCode());
				return;
			}
			AppContext ac = (AppContext) getApplication();
			if (!ac.isNetworkConnected()) {
				Toast.makeText(UserCenterActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			} else {
				// Cancelable dialog, dismissed in the handler whatever the result.
				mProgress = ProgressDialog.show(v.getContext(), null, "注册中···", true, true);
				register(name, tel, card);
			}
		}
	};

	private void register(final String name, final String tel, final String card) {
		final Handler handler = new Handler() {
			// what is 1 for success with the new user id in obj, 0 for a refusal with the server
			// msg, and -1 for an AppException.
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				if (msg.what == 1) {
					Users users = new Users();
					// The server must send info as an integer when code is 1.
					users.setUserID((Integer) msg.obj);
					users.setUserName(name);
					users.setTel(tel);
					users.setIdCard(card);
					((AppContext) getApplication()).saveObject(users, "userinfo");
					// The registered flag goes to shared preferences. The user data goes to the
					// private file userinfo.
					SharedPreferences.Editor editor = getSharedPreferences("myActivityName", MODE_PRIVATE).edit();
					editor.putBoolean("isRegistered", true);
					editor.commit();
					Toast.makeText(UserCenterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (msg.what == 0) {
					Toast.makeText(UserCenterActivity.this, "注册失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserCenterActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					Map<String, Object> map = ac.register(name, tel, card);
					// An absent code reads as 0, so it is handled as a refusal.
					msg.what = (Integer) map.get("code");
					msg.obj = msg.what == 1 ? map.get("info") : map.get("msg");
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 四位验证码
	private String getVerifyCode() {
		// nextInt(9000) gives 0 to 8999, so codes run from 1000 to 9999 and are always four
		// digits.
		return String.valueOf(1000 + new Random().nextInt(9000));
	}
}
