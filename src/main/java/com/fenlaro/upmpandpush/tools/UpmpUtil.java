/*
 * Gets a UnionPay transaction number (tn) by POSTing order data as a GBK-encoded form to the URL
 * given at construction, then either starts the UnionPay payment plugin with that tn or shows an
 * error dialog. The result of getTn is meant to be passed to doStartUnionPayPlugin, whose null or
 * empty check handles getTn's failure value.
 */
package com.fenlaro.upmpandpush.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * @ClassName: UpmpUtil 
 * @Descrip 和银联交互的工具类
 */


public class UpmpUtil {
	private String Tn_Url;//请求tn码的网址
	
	private Activity activity;
	private HttpClient httpClient;
	
	public UpmpUtil(String tn_Url,Activity activity) {
		this.Tn_Url = tn_Url;
		this.activity = activity;
	}
	
	
	/**
	 * 
	 * @Descrip 获取tn码
	 * @return tn码，失败时为null
	 */
	public String getTn(int userid,String orderPrice,String seller,String content){
		String tn=null;
	
		Log.d("zjsan", userid+","+orderPrice+","+seller+","+content);
		String url = Tn_Url;
		
		// parseFloat is outside the try, so a non-numeric price throws to the caller. Example:
		// "12.34" gives 1234.0, which becomes "1234" fen; rounding absorbs float error such as
		// 10.000001.
		float price=Float.parseFloat(orderPrice);
		price*=100;//银联是以分为单位的。所以这里*100
		String money=String.valueOf(Math.round(price));
	
		
		System.out.println(url);
		Log.d("zjsan", url);
		
		//新建httpclient对象
		httpClient=new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
	
		String userId=String.valueOf(userid);
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		nvps.add(new BasicNameValuePair("orderPrice", money));
		nvps.add(new BasicNameValuePair("userid",userId));
		nvps.add(new BasicNameValuePair("seller",seller));
		nvps.add(new BasicNameValuePair("content",content));
		nvps.add(new BasicNameValuePair("flat", "1"));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
			HttpResponse res=httpClient.execute(httpPost);
			// Any status other than 200 skips the body and returns null.
			if(res.getStatusLine().getStatusCode()==200){
	            String json=EntityUtils.toString(res.getEntity());
	            JSONObject jsonObject = new JSONObject(json);
	            
	            System.out.println("=============="+jsonObject.toString());
	            // getString throws if "code" or "msg" is missing, which also ends in null even
	            // when "info" is present.
	            System.out.println("=============="+jsonObject.getString("code"));
	            System.out.println("=============="+jsonObject.getString("msg"));
	            
	          
	            // The tn is read from "info" only after code and msg were found.
	            tn =jsonObject.getString("info");
	            Log.d("zjsan", tn);
	            Log.d("zjsan", json);
		      
	            return tn;
			}
          
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Still null unless a tn was returned above; parse, network and JSON errors are only
		// printed.
		return tn;
	}
	
	
	/**
	 * 进入银联的处理页面
	 * @param tn  交易流水号
	 * @param mode 交易模式
	 */
	public void doStartUnionPayPlugin(String tn, String mode) {
		Log.d("zjsan", tn+"交易模式："+mode);
		// A null or empty tn shows the dialog; otherwise the plugin is started with the activity,
		// tn and mode.
		if(tn==null||tn.equals("")){

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The only button just closes the dialog and starts no retry.
									dialog.dismiss();
								}
							});
			builder.create().show();
			
		}else{
			// 支付插件
			UPPayAssistEx
					.startPayByJAR(activity, PayActivity.class, null, null, tn,
							mode);
		}

		
	}
	


	
}
