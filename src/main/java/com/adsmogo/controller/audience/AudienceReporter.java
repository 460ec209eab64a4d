package com.adsmogo.controller.audience;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudienceReporter {

	/** The config interface. */
	private AdsMogoConfigInterface configInterface;

	/**
	 * Creates a reporter for the given config interface.
	 * 
	 * @param configInterface
	 *            the config interface
	 */
	public AudienceReporter(AdsMogoConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	/**
	 * <p>
	 * Parses the city name from <var>cityJsonString</var>.
	 * </p>
	 * 
	 * @param cityJsonString
	 *            the city json string
	 * @return The parsed city name string formatted in "province,city" like
	 *         "湖南,长沙" ,<br>
	 *         or empty string if can not parse city name
	 * */
	private static String parseCity(String cityJsonString) {
		JSONArray addressComponents;
		String cityName = "";
		String provinceName = "";
		String returnStr = "";
		try {
			JSONObject json = new JSONObject(cityJsonString);
			addressComponents = json.getJSONArray("results").getJSONObject(0)
					.getJSONArray("address_components");
			for (int i = 0; i < addressComponents.length(); i++) {
				JSONObject component = addressComponents.getJSONObject(i);
				JSONArray types = component.getJSONArray("types"); // the 1st
																	// element
																	// is the
																	// type of
																	// this
																	// address
																	// component
				String type = types.getString(0);
				if (type.equals("locality"))
					cityName = component.getString("long_name");
				else if (type.equals("administrative_area_level_1"))
					provinceName = component.getString("long_name");
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "Caught JSONException in parseCityJsonString()",
					e);
			return "";
		}
		if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(provinceName))
			returnStr = provinceName + "," + cityName;
		return returnStr;
	}

	/**
	 * Parses the country code.
	 * 
	 * @param cityJsonString
	 *            the city json string
	 * @return the string
	 */
	private static String parseCountryCode(String cityJsonString) {
		JSONArray addressComponents;
		String countryCode = "";
		try {
			JSONObject json = new JSONObject(cityJsonString);
			addressComponents = json.getJSONArray("results").getJSONObject(0)
					.getJSONArray("address_components");
			for (int i = 0; i < addressComponents.length(); i++) {
				JSONObject component = addressComponents.getJSONObject(i);
				JSONArray types = component.getJSONArray("types");
				if (types.length() > 1) {
					String type = types.getString(1);
					if (type.equals("political"))
						countryCode = component.getString("short_name");
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "Caught JSONException in parseCityJsonString()",
					e);
			return "";
		}
		if (TextUtils.isEmpty(countryCode))
			return "";
		else
			return countryCode.toLowerCase();
	}

	/**
	 * Send audience.
	 */
	public final void sendAudience() {
		L.i("AdsMOGO SDK", "sendAudiance start");
		if (configInterface == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoAudiance sendAudiance adsMogoConfigInterface is null");
			return;
		}

		AdsMogoConfigCenter configCenter = configInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		WeakReference<Activity> mActivityReference = configInterface
				.getActivityReference();
		if (mActivityReference == null)
			return;
		Activity activity = mActivityReference.get();
		if (activity == null)
			return;

		boolean locationOn = false;
		if (configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().locationOn == 1) {
			locationOn = true;
		}
		if (locationOn) {
			if (configInterface == null) {
				L.i("AdsMOGO SDK",
						"AdsMogoConfigServiceSource  startLocationAndGeocode adsMogoConfigInterface is null");
			} else {
				AdsMogoConfigCenter mconfigCenter = configInterface
						.getAdsMogoConfigCenter();
				if (mconfigCenter == null) {
					L.e("AdsMOGO SDK", "configCenter is null");
				} else {
					WeakReference<Activity> mmActivityReference = configInterface
							.getActivityReference();
					if (mmActivityReference != null) {
						Activity mactivity = mmActivityReference.get();
						if (mactivity != null) {
							String cityJsonString = "";
							String country_code = "";
							LocationManager locationManager = (LocationManager) mactivity
									.getSystemService(Context.LOCATION_SERVICE);
							Location location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location == null) {
								location = locationManager
										.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							}
							if (location == null) {
								L.w("AdsMOGO SDK", "location is null");
							} else {
								String latitudeAndlongitude = location.getLatitude()
										+ "," + location.getLongitude();
								L.i("AdsMOGO SDK", "Location success "
										+ "latitudeAndlongitude-->"
										+ latitudeAndlongitude);
								mconfigCenter
										.setLatitudeAndlongitude(latitudeAndlongitude);
								String url = "http://maps.google.com/maps/api/geocode/json?latlng="
										+ latitudeAndlongitude
										+ "&sensor=false&language=zh-cn";
								AdsMogoNetWorkHelper helper = new AdsMogoNetWorkHelper();
								cityJsonString = helper.getContentByGetType(url);
								if (TextUtils.isEmpty(cityJsonString)) {
									L.e("AdsMOGO SDK", "adsmogo geocode fail");
								} else {
									country_code = parseCountryCode(cityJsonString);
									if (!TextUtils.isEmpty(country_code)) {
										mconfigCenter.setCountryCode(country_code);
									}
									String cityname = parseCity(cityJsonString);
									if (!TextUtils.isEmpty(cityname)) {
										mconfigCenter.setCityName(cityname);
									}
								}
							}
						}
					}
				}
			}
		}

		// send audience info
		String countryCode = configCenter.getCountryCode();
		List<String> domains = AdsMogoRequestDomain.getThirdDomains();
		Random random = new Random();
		String domain = domains.get(random.nextInt(domains.size()));
		String appid = configCenter.getAppid();
		String uid = GetUserInfo.getDeviceID(activity);
		String pn = GetUserInfo.getPackageName(activity);
		String uv = GetUserInfo.getVersionName(activity);
		String uc = GetUserInfo.getVersionCode(activity) + "";
		String nt = GetUserInfo.getNetworkType(activity);
		String mn = GetUserInfo.getOperators(activity);
		String os = URLEncoder.encode(Build.VERSION.RELEASE);
		String dn = URLEncoder.encode(Build.MODEL);
		String si = GetUserInfo.getScreenSize(activity);
		String ra = GetUserInfo.GetCPUInfo();
		String cn = GetUserInfo.getMemoryInfo(activity);
		String vr = "1.3.3";
		String ll = configCenter.getLatitudeAndlongitude() != null ? configCenter
				.getLatitudeAndlongitude() : "";
		String lc = configCenter.getCityName() != null ? configCenter
				.getCityName() : "";
		String url = String.format("http://cfg."
				+ AdsMogoRequestDomain.getSecondDomain() + domain
				+ "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s"
				+ "&mn=%s&os=%s&dn=%s&si=%s&ra=%s&cn=%s&cc=%s&lc=%s&ll=%s", appid,
				uid, vr, pn, uv, uc, nt, mn, os, dn, si, ra, cn, countryCode,
				lc, ll);
		int statusCode = new AdsMogoNetWorkHelper()
				.getStatusCodeByGetType(url);
		L.i("AdsMOGO SDK", "sendAudiance finish status code-->" + statusCode);
	}

}
