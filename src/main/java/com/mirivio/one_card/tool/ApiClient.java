package com.mirivio.one_card.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.bean.AdvertCount;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API客户端接口：用于访问一卡通服务器，应答为JSON {"code":..,"msg":..,"info":..}
 */
public class ApiClient {

	/** 服务器地址：系统属性 onecard.server，默认为本机的服务器 */
	public static String getServerUrl() {
		// Read on every request, so the property can change while the app runs.
		return System.getProperty("onecard.server", "http://localhost:8090");
	}

	/**
	 * Milliseconds: 20 s to connect and 20 s between reads.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	private static byte[] http(String url, String postBody) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			// A non-null body turns the request into a POST with a form-encoded UTF-8 body. Null
			// means GET.
			if (postBody != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			int statusCode = conn.getResponseCode();
			// Any status other than 200, including other 2xx, becomes an HTTP AppException
			// carrying that status.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw AppException.http(statusCode);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Loop until read signals end of stream.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			// AppException.network maps every I/O failure, including timeouts.
			throw AppException.network(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String encode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Values are URL-encoded, keys are not. A null value becomes the text null. For
				// example lng 116.4 and lat 39.9 give lng=116.4&lat=39.9.
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so this is not expected.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** GET（post为false）或POST一个操作，返回应答的JSON */
	private static JSONObject request(String path, Map<String, Object> params, boolean post) throws AppException {
		String url = getServerUrl() + path;
		// GET appends the encoded params after ?. With no params the url ends in a bare ?.
		byte[] body = post ? http(url, encode(params)) : http(url + "?" + encode(params), null);
		try {
			return new JSONObject(new String(body, "UTF-8"));
		} catch (JSONException e) {
			// A body that is not a JSON object is reported as a parse (xml) error.
			throw AppException.xml(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	private static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Arguments alternate key and value, and insertion order is kept. An odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps the last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** 应答转为Map：code（Integer）、msg、info */
	private static Map<String, Object> result(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A missing code becomes 0 and a missing msg an empty string. info may be null or any JSON
		// type.
		map.put("code", json.optInt("code"));
		map.put("msg", json.optString("msg"));
		map.put("info", json.opt("info"));
		return map;
	}

	/**
	 * 获取网络图片
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		byte[] data = http(url, null);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// decodeByteArray returns null for bytes that are not an image.
		if (bitmap == null) {
			throw AppException.xml(new IOException("not an image: " + url));
		}
		return bitmap;
	}

	/**
	 * 获取某类型的广告：1首页广告，3停车场附近的轮播广告
	 */
	public static Advert getAdvert(double lng, double lat, int type) throws AppException {
		JSONObject json = request("/advert", params("lng", lng, "lat", lat, "type", type), false);
		Advert advert = new Advert();
		try {
			// code is required here, unlike result, which defaults it to 0.
			advert.setCode(json.getInt("code"));
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
		advert.setAdPicList(list(json));
		return advert;
	}

	/** 应答info中的列表，每项的字段转为字符串 */
	private static List<Map<String, String>> list(JSONObject json) throws AppException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray info = json.optJSONArray("info");
			// A missing or non-array info yields an empty list.
			for (int i = 0; info != null && i < info.length(); i++) {
				JSONObject item = info.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String key = keys.next();
					// getString turns numbers and booleans into text, so every value becomes a
					// string.
					map.put(key, item.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
		return list;
	}

	/**
	 * 获取lng、lat（百度坐标）2公里内的停车场，由近到远：name, num, tel, addess, lat, lng, dist（公里）
	 */
	public static List<Map<String, String>> getParks(double lng, double lat) throws AppException {
		return list(request("/parks", params("lng", lng, "lat", lat), false));
	}

	/**
	 * 广告浏览统计
	 */
	public static AdvertCount getAdvertCount(String seller, String content) throws AppException {
		JSONObject json = request("/advert/count", params("seller", seller, "content", content), true);
		AdvertCount count = new AdvertCount();
		count.setCode(json.optInt("code"));
		return count;
	}

	/**
	 * 用户注册：成功时info为新用户的id
	 */
	public static Map<String, Object> register(String name, String tel, String card) throws AppException {
		return result(request("/register", params("name", name, "tel", tel, "card", card), true));
	}

	public static Map<String, Object> changeTel(String oldTel, String newTel) throws AppException {
		return result(request("/change/tel", params("old", oldTel, "new", newTel), true));
	}

	public static Map<String, Object> changeCard(String oldCard, String newCard) throws AppException {
		return result(request("/change/card", params("old", oldCard, "new", newCard), true));
	}

	/**
	 * 检查版本更新：info中有versionCode、versionName、downloadUrl
	 */
	public static Map<String, Object> checkVersion() throws AppException {
		// info must be an object, or the response counts as a parse error. Missing fields read as
		// 0 or an empty string.
		JSONObject info = request("/version", params(), false).optJSONObject("info");
		if (info == null) {
			throw AppException.xml(new JSONException("no version info"));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("versionCode", info.optInt("versionCode"));
		map.put("versionName", info.optString("versionName"));
		map.put("downloadUrl", info.optString("downloadUrl"));
		return map;
	}
}
