// Stand-in for the AdsMogo ad SDK, which no registry serves: the state of one ad view: its app id, ad type, place and configs.
package com.adsmogo.controller.adsmogoconfigsource;

import java.util.HashMap;
import java.util.Map;

public class AdsMogoConfigCenter {

	/** Configs already fetched, by appid + adType + countryCode. */
	public static final Map<String, AdsMogoConfigData> configCache = new HashMap<String, AdsMogoConfigData>();

	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();

	private final String appid;
	private final int adType;
	private String countryCode = "";
	private String cityName;
	private String latitudeAndlongitude;

	public AdsMogoConfigCenter(String appid, int adType) {
		this.appid = appid;
		this.adType = adType;
	}

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return adType;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}
}
