/*
 * A popup menu for the personal centre, shown below an anchor view. The constructor starts a
 * background read of the cached "userinfo" object and inflates the layout, and the result reaches
 * a main-thread Handler. When a user is found, that Handler fills the name and phone rows; when
 * none is cached, it opens UserCenterActivity and dismisses the popup. showPopupWindow toggles the
 * popup and binds the menu rows to one listener each time it is called. That listener requires a
 * network connection, then opens a screen, a share chooser or an update check, and dismisses the
 * popup.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.StringUtils;
import com.mirivio.one_card.tool.UpdateManager;

/**
 * 个人中心弹出窗
 *
 */
public class PersonPopWindow extends PopupWindow{  
    /**
     * The host activity, used for the application object, the display size and starting other
     * screens.
     */
    private Activity context;  
    private View conentView;  
    TextView  user_info_name,userTelnum;
    LinearLayout ll_user_info_personmsg,ll_user_info_sharefrends,ll_user_info_ordercheck,ll_user_info_set,ll_user_info_softupdate,ll_user_info_aboutus;
    /**
     * A default instance until the cached user arrives. Until then, the personal-info entry passes
     * that default instance's values.
     */
    private Users users=new Users();
    @SuppressWarnings("deprecation")  
    public PersonPopWindow(Activity context) {  
        this.context=context;  
    	 //得到用户信息
		getUserInfo();
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
        conentView = inflater.inflate(R.layout.activity_user_info_popwindow, null);  
        //是否获bottom的高度  
        int h=context.getWindowManager().getDefaultDisplay().getHeight();  
        //屏宽  
        int w=context.getWindowManager().getDefaultDisplay().getWidth();  
        //设置弹出窗体的View  
        this.setContentView(conentView);  
        //设置弹出窗体的宽  
        this.setWidth(w/2+150);  
        //设置弹出窗体的高  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        // Focusable and outside-touchable, together with the transparent background set below, let
        // a tap outside the popup dismiss it.
        this.setFocusable(true);  
        this.setOutsideTouchable(true);  
        this.update();  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        this.setBackgroundDrawable(dw);  
        this.setAnimationStyle(R.style.AnimationPreview);// 设置动画  

    }  

    /** 
     * 显示弹出窗体 
     *  
     * @param parent 
     */  
    public void showPopupWindow(View parent) {  
        // Acts as a toggle: it shows the popup when hidden and dismisses it when shown. The x
        // offset is half the anchor's layout width and the y offset is 18.
        if (!this.isShowing()) {  
            this.showAsDropDown(parent, parent.getLayoutParams().width/2, 18); 
        } else {  
            this.dismiss();  
        }  
         // The row views are looked up and their listeners attached on every call, after the show
         // or dismiss above.
         user_info_name=(TextView)conentView.findViewById(R.id.user_info_name);
         userTelnum=(TextView)conentView.findViewById(R.id.userTelnum);
		 ll_user_info_personmsg=(LinearLayout)conentView.findViewById(R.id.user_info_personmsg);
		 ll_user_info_sharefrends =(LinearLayout)conentView.findViewById(R.id.user_info_sharefrends);
		 ll_user_info_ordercheck  =(LinearLayout)conentView.findViewById(R.id.user_info_ordercheck);
		 ll_user_info_set=(LinearLayout)conentView.findViewById(R.id.user_info_set);
		 ll_user_info_softupdate =(LinearLayout)conentView.findViewById(R.id.user_info_softupdate);
		 ll_user_info_aboutus=(LinearLayout)conentView.findViewById(R.id.user_info_aboutus);
		 ll_user_info_personmsg.setOnClickListener(user_info_listener);
		 ll_user_info_sharefrends.setOnClickListener(user_info_listener);
		 ll_user_info_ordercheck.setOnClickListener(user_info_listener);
		 ll_user_info_set.setOnClickListener(user_info_listener);
		 ll_user_info_softupdate.setOnClickListener(user_info_listener);
		 ll_user_info_aboutus.setOnClickListener(user_info_listener);
    }  
    
    

/**
 * 个人中心弹出菜单点击事件
 */
    View.OnClickListener  user_info_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				AppContext ac=(AppContext)context.getApplication();
				//检查网络是否可用
				if(!ac.isNetworkConnected()){
					Toast.makeText(context, context.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
				}else{
					Intent i=new Intent();		
					switch(v.getId()){					
					case R.id.user_info_personmsg:
					// 修改个人信息
					 i.setClass(context, ChangeInfoActivity.class);
					 // Passes the phone number and ID card of whatever Users instance is currently
					 // held.
					 i.putExtra("tel", users.getTel());
					 i.putExtra("card", users.getIdCard());
					 context.startActivity(i);
					 dismiss();
					break;
					case R.id.user_info_sharefrends:
					 // Replaces the empty intent with an ACTION_SEND plain-text share. The chooser
					 // is titled with the host activity's title.
					 i = new Intent(Intent.ACTION_SEND);    
					 i.setType("text/plain"); //纯文本
					 i.putExtra(Intent.EXTRA_SUBJECT, "分享给好友");
					 i.putExtra(Intent.EXTRA_TEXT, "我最近使用了一款手机搜车位和审车预约的APP，非常方便请点击下载www.app-download.example/app/app.apk");
					 context.startActivity(Intent.createChooser(i, context.getTitle()));
					 dismiss();
					break;
					case R.id.user_info_ordercheck:
					 //订单查看
					 dismiss();
					break;
					case R.id.user_info_set:
					 i.setClass(context, SetCenterActivity.class);
					 context.startActivity(i);
					 dismiss();
					break;
					case R.id.user_info_softupdate:
						UpdateManager.getUpdateManager().checkAppUpdate(context, true);//更新
					 dismiss();
					break;
					case R.id.user_info_aboutus:
						 i.setClass(context, AboutUsActivity.class);
						 context.startActivity(i);
						 dismiss();
					break;
					default:
						break;
					}
				}
		} };

    /*
	 * 得到用户信息
	 */
	private void getUserInfo() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Log.d("userDebug", "usera创建成功，进入个人中心");
				// Code 1 fills both rows. An empty user name is still written to the row, but also
				// triggers a failure toast.
				if (msg.what == 1) {
					users = (Users) msg.obj;
					user_info_name.setText(users.getUserName()); //姓名
					userTelnum.setText("手机号："+users.getTel());
					Log.d("userDebug", "个人中心的user," + users.getUserID() + "," + users.getUserName());
					if (StringUtils.isEmpty(users.getUserName())) {
						Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_LONG).show();
					}
				} else if(msg.what == -1){
						//如果没登陆，跳到个人中心界面
					    Intent intent = new Intent();
					    // Code -1 means no cached user, so the user-centre screen opens instead
					    // and the popup dismisses itself.
					    intent.setClass(context, UserCenterActivity.class);
					    context.startActivity(intent);
					    dismiss();
				}
			};
		};
		readUserInfo(handler);
	}

	/*
	 * 读缓存
	 */
	private void readUserInfo(final Handler handler) {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) context.getApplication();
				Message msg = new Message();
				// Runs on a worker thread, and the result is sent through the Handler rather than
				// touching views here.
				Users u = (Users) ac.readObject("userinfo");
				if (u != null) {

					msg.what = 1;
					msg.obj = u;
				} else {
					// obj is null in this case, and the handler acts only on the code.
					msg.what = -1;
					msg.obj = u;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
