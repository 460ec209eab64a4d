/*
 * Lets the user replace either their bound phone number or their card number, picked by the
 * "telorcard" intent extra (1 for phone, 2 for card). On create it loads the stored Users object
 * from the "userinfo" scope on a background thread and hands it back through a Handler. Submit
 * checks that the fields are filled, that the typed code matches the random code on screen, that
 * the network is up, and that the old value equals the one passed in the intent. It then shows a
 * progress dialog and runs the change call on a worker thread. A Handler receives the result as
 * what 1, 0 or -1; on success it updates mUsers, saves it back to the same scope and closes the
 * screen.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;
import com.mirivio.one_card.tool.StringUtils;
import com.mirivio.one_card.tool.UIHelper;

import java.util.Map;
import java.util.Random;

public class ChangeInfoActivity extends Activity {

	private ImageView mBack;
	
	private TextView mTitle;
	
	private EditText mEditOldTel;
	private EditText mEditNewTel;
	private EditText mEditCode;
	
	private TextView mTextCode;
	
	private Button mButtonSubmit;
	
	private ProgressDialog mProgress;
	
	private Users mUsers = new Users();
	
	private String mTel;
	/**
	 * initView overwrites this default with the "card" extra, and getStringExtra returns null when
	 * that extra is absent.
	 */
	private String mCard = "0000";
	
	/**
	 * 1 selects phone mode and 2 selects card mode; with any other value the title and hints stay
	 * unset, and submit stops after the network check.
	 */
	private int telOrCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);

		initView();
		// Loading is asynchronous, so mUsers stays the empty instance created above until the
		// handler in getUserInfo receives the stored object.
		getUserInfo();
	}

	private void initView(){
		// If the extra is missing, the screen defaults to phone mode.
		telOrCard = this.getIntent().getIntExtra("telorcard", 1);
		mTel = this.getIntent().getStringExtra("tel");
		mCard = this.getIntent().getStringExtra("card");
		
		mBack = (ImageView)findViewById(R.id.change_info_back);
		mTitle = (TextView)findViewById(R.id.change_info_title);
		mEditOldTel = (EditText)findViewById(R.id.change_info_tel_edold);
		mEditNewTel = (EditText)findViewById(R.id.change_info_tel_ednew);
		
		mEditCode = (EditText)findViewById(R.id.change_info_edcode);
		mTextCode = (TextView)findViewById(R.id.change_info_code_text);

	    mButtonSubmit = (Button)findViewById(R.id.change_info_telsubmit);

		mBack.setOnClickListener(UIHelper.finish(this));
		mTextCode.setText(getVerifyCode());
		mTextCode.setOnClickListener(codeClickListener);
		mButtonSubmit.setOnClickListener(submitClickListener);
	
		if (telOrCard == 1){
			mTitle.setText("修改手机号");
			mEditOldTel.setHint("请输入之前绑定过的手机号");
			mEditNewTel.setHint("请输入新的手机号");
		}
		else if (telOrCard == 2){
			mTitle.setText("修改一卡通号");
			mEditOldTel.setHint("请输入之前绑定过的一卡通号");
			mEditNewTel.setHint("请输入新的一卡通号");
		}
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String oldTel = mEditOldTel.getText().toString();
			String newTel = mEditNewTel.getText().toString();
			
			String code = mEditCode.getText().toString();
			// The code the user must type is whatever this text view currently shows.
			String identifying = mTextCode.getText().toString();
			
			if (StringUtils.isEmpty(oldTel)){
				Toast.makeText(ChangeInfoActivity.this, "旧内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (StringUtils.isEmpty(newTel)){
				Toast.makeText(ChangeInfoActivity.this, "新内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (StringUtils.isEmpty(code)){
				Toast.makeText(ChangeInfoActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (!code.equals(identifying)){
				Toast.makeText(ChangeInfoActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				// A wrong entry replaces the code, so the user has to type the new one.
				mTextCode.setText(getVerifyCode());
				return;
			}
			
			AppContext aContext = (AppContext)getApplication();
			// When offline, only a toast appears; no dialog is opened and nothing is sent.
			if(!aContext.isNetworkConnected()){
				Toast.makeText(ChangeInfoActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			}
			else if (telOrCard == 1){
				// The old value is checked against the number passed in the intent, before any
				// request is made.
				if (!mTel.equals(oldTel)){
					Toast.makeText(ChangeInfoActivity.this, "旧手机号错误", Toast.LENGTH_SHORT).show();
				}
				else {
					// The dialog is indeterminate and cancelable; the result handler dismisses it.
					mProgress = ProgressDialog.show(v.getContext(), null, "修改中···", true, true);
					changeTel(oldTel, newTel);
				}
			}
			else if (telOrCard == 2){
				if (!mCard.equals(oldTel)){
					Toast.makeText(ChangeInfoActivity.this, "旧一卡通号错误", Toast.LENGTH_SHORT).show();
				}
				else {
					mProgress = ProgressDialog.show(v.getContext(), null, "修改中···", true, true);
					changeCard(oldTel, newTel);
				}
			}
		}
	};
	
	private View.OnClickListener codeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mTextCode.setText(getVerifyCode());
		}
	};
	
	private void changeTel(String oldtel, final String newtel){
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage can touch views and show toasts.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				AppContext ac = (AppContext) getApplication();
				String scope = "userinfo";
				String message = "";
				if (msg.what == 1) {
					Toast.makeText(ChangeInfoActivity.this, "修改手机号成功", Toast.LENGTH_SHORT).show();
					mUsers.setTel(newtel);
					// Saves to "userinfo", the same scope readUserInfo loads from; the result is
					// only logged, and the screen closes either way.
					boolean b = ac.saveObject(mUsers, scope);
					if (b){
						Log.d("myDebug", "修改手机号码序列化成功");
						Log.d("myDebug", mUsers.getUserID() + "," + mUsers.getUserName() + "," + mUsers.getTel() + "," + mUsers.getIdCard());
					}
					else {
						Log.d("myDebug", "修改手机号码序列化失败");
					}
					// The activity closes only on success; after a failure or exception the user
					// stays on the form to retry.
					finish();
				}
				else if (msg.what == 0) {
					Toast.makeText(ChangeInfoActivity.this, "修改手机号失败" + message, Toast.LENGTH_SHORT).show();
				}
				else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ChangeInfoActivity.this);
				}
			}
		};
		loadTel(handler, oldtel, newtel);
	}
	
	private void loadTel(final Handler handler, final String oldtel, final String newtel){
		// The change request runs on its own thread, and its outcome returns only through the
		// handler.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try{
					Map<String, Object> map = ac.changeTel(oldtel, newtel);
					// The map's "code" is cast directly to Integer; the handler treats 1 as
					// success and 0 as failure.
					msg.what = (Integer) map.get("code");
					msg.obj = map.get("msg");
				}
				catch(AppException e) {
					e.printStackTrace();
					// -1 marks an exception, and the AppException travels in obj so the handler
					// can show its own toast.
					msg.what = -1;
					msg.obj = e;
				}
				// Exactly one message is sent per request, whether it succeeded or threw.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Mirrors changeTel, but on success it stores the new card number with setIdCard instead of
	 * the phone number.
	 */
	private void changeCard(String oldCard, final String newCard){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				AppContext ac = (AppContext) getApplication();
				String scope = "userinfo";
				String message = "";
				if (msg.what == 1) {
					Toast.makeText(ChangeInfoActivity.this, "修改一卡通号成功", Toast.LENGTH_SHORT).show();
					mUsers.setIdCard(newCard);
					boolean b = ac.saveObject(mUsers, scope);
					if (b){
						Log.d("myDebug", "修改一卡通号码序列化成功");
						Log.d("myDebug", mUsers.getUserID() + "," + mUsers.getUserName() + "," + mUsers.getTel() + "," + mUsers.getIdCard());
					}
					else {
						Log.d("myDebug", "修改一卡通号码序列化失败");
					}
					finish();
				}
				else if (msg.what == 0) {
					Toast.makeText(ChangeInfoActivity.this, "修改一卡通号失败" + message, Toast.LENGTH_SHORT).show();
				}
				else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ChangeInfoActivity.this);
				}
			}
		};
		loadCard(handler, oldCard, newCard);
	}
	
	private void loadCard(final Handler handler, final String oldCard, final String newCard){
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try{
					// Same shape as loadTel; only the AppContext call differs.
					Map<String, Object> map = ac.changeCard(oldCard, newCard);
					msg.what = (Integer) map.get("code");
					msg.obj = map.get("msg");
				}
				catch(AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * On failure only a toast appears, and mUsers keeps the empty Users created at field
	 * initialisation.
	 */
	private void getUserInfo(){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mUsers = (Users)msg.obj;
				}else if (msg.what == -1) {
					Toast.makeText(ChangeInfoActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		readUserInfo(handler);
	}
	
	private void readUserInfo(final Handler handler) {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				String scope = "userinfo";
				Message msg = new Message();
				// A null result from readObject, meaning nothing is stored under the scope,
				// becomes what -1.
				Users users = (Users) ac.readObject(scope);
				if (users != null) {
					msg.what = 1;
					msg.obj = users;
				} else {
					msg.what = -1;
					msg.obj = users;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	// Four-digit code in the range 1000..9998
	private String getVerifyCode(){
		int code;
		Random random = new Random();
        // nextInt(9999) returns 0..9998.
        code = random.nextInt(9999);
        // Values under 1000 are shifted up, for example 437 becomes 1437, so results from 0..999
        // and from 1000..1999 both land in 1000..1999.
        if(code < 1000){
              code = code + 1000;
        }
        return String.valueOf(code);
	}
}
