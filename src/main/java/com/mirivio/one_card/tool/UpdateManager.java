package com.mirivio.one_card.tool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * 应用程序更新工具包
 */
public class UpdateManager {

	/**
	 * One shared instance, created on first use.
	 */
	private static UpdateManager updateManager;

	/**
	 * Replaced on every check. The last caller's context shows the dialogs.
	 */
	private Context mContext;
	private ProgressDialog mProDialog;
	private int curVersionCode;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 
	 * @param isShowMsg 是否显示提示消息（已是最新版本、检查出错）
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		final AppContext ac = (AppContext) context.getApplicationContext();
		curVersionCode = ac.getPackageInfo().versionCode;
		if (isShowMsg) {
			mProDialog = ProgressDialog.show(mContext, null, "正在检测，请稍后...", true, true);
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProDialog != null) {
					mProDialog.dismiss();
					mProDialog = null;
				}
				// Errors and the up-to-date notice stay silent unless isShowMsg is set.
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					Map<String, Object> update = (Map<String, Object>) msg.obj;
					// Only a strictly higher server versionCode prompts. A missing code reads as
					// 0, so it never prompts.
					if (curVersionCode < (Integer) update.get("versionCode")) {
						showNoticeDialog((String) update.get("versionName"), (String) update.get("downloadUrl"));
					} else if (isShowMsg) {
						new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage("您当前已经是最新版本")
								.setPositiveButton("确定", null).show();
					}
				} else if (isShowMsg) {
					((AppException) msg.obj).makeToast(mContext);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ac.checkVersion();
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示版本更新通知对话框，下载交给系统
	 */
	private void showNoticeDialog(String versionName, final String downloadUrl) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有最新的软件包哦，亲快下载吧~ " + versionName)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download url is handed to whichever app handles it.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
