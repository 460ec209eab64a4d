// Stand-in for the AdsMogo ad SDK, which no registry serves: fetches the config newer than a timestamp from the ad server.
package com.adsmogo.controller.adsmogoconfigsource;

import android.text.TextUtils;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.L;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCallService {

	private final AdsMogoConfigInterface configInterface;
	private final String timeStamp;

	public ConfigCallService(AdsMogoConfigInterface configInterface, String timeStamp) {
		this.configInterface = configInterface;
		this.timeStamp = timeStamp;
	}

	/** The config, or null when the server has none newer or cannot be reached. */
	public AdsMogoConfigData fetchConfig() {
		AdsMogoConfigCenter center = configInterface.getAdsMogoConfigCenter();
		String url = "http://cfg." + AdsMogoRequestDomain.getSecondDomain() + AdsMogoRequestDomain.getThirdDomains().get(0)
				+ "/GetInfo.ashx?aid=" + URLEncoder.encode(center.getAppid()) + "&at=" + center.getAdType()
				+ "&lc=" + URLEncoder.encode(center.getCountryCode()) + "&t=" + URLEncoder.encode(timeStamp);
		String json = new AdsMogoNetWorkHelper().getContentByGetType(url);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject extraJson = new JSONObject(json).getJSONObject("extra");
			Extra extra = new Extra();
			extra.timestamp = extraJson.getString("timestamp");
			extra.locationOn = extraJson.optInt("locationOn");
			return new AdsMogoConfigData(extra);
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "config is not valid", e);
			return null;
		}
	}
}
