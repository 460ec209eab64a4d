package com.mirivio.one_card.tool;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.bean.AdvertCount;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available, so a request can still fail
		// right after this check.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 获取App安装包信息
	 */
	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package always exists, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获取广告：lng、lat为经纬度，type为广告类型
	 */
	public Advert getAdvert(double lng, double lat, int type) throws AppException {
		return ApiClient.getAdvert(lng, lat, type);
	}

	/**
	 * 获取附近的停车场：lng、lat为我的位置（百度坐标）
	 */
	public List<Map<String, String>> getParks(double lng, double lat) throws AppException {
		return ApiClient.getParks(lng, lat);
	}

	public AdvertCount getAdvertCount(String seller, String content) throws AppException {
		return ApiClient.getAdvertCount(seller, content);
	}

	public Map<String, Object> register(String name, String tel, String card) throws AppException {
		return ApiClient.register(name, tel, card);
	}

	public Map<String, Object> changeTel(String oldTel, String newTel) throws AppException {
		return ApiClient.changeTel(oldTel, newTel);
	}

	public Map<String, Object> changeCard(String oldCard, String newCard) throws AppException {
		return ApiClient.changeCard(oldCard, newCard);
	}

	public Map<String, Object> checkVersion() throws AppException {
		return ApiClient.checkVersion();
	}

	/**
	 * 保存对象到私有文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// Replaces any earlier file of the same name in private mode.
			oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Close errors are ignored, since the result is already decided.
				oos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取私有文件中的对象，文件不存在或读取失败时为null
	 */
	public Serializable readObject(String file) {
		// A missing file returns null without logging.
		if (!getFileStreamPath(file).exists())
			return null;
		FileInputStream fis = null;
		try {
			fis = openFileInput(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The caller casts to the expected type. Any read or deserialization error returns
			// null.
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}
}
