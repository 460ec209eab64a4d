package com.adsmogo.controller.adsmogoconfigsource.sources;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.ConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.L;

/**
 * 获取服务端配置进行解析的类
 */
public final class ServiceConfigSource extends ConfigSource {

	public ServiceConfigSource(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}
	@Override
	public final void refreshConfig() {
		if (configInterface == null) {
			L.i("AdsMOGO SDK", "AdsMogoConfigServiceSource" +
					" refreshConfig adsMogoConfigInterface is null");
		} else {
			AdsMogoConfigCenter configCenter =
					configInterface.getAdsMogoConfigCenter();
			if (configCenter == null) {
				L.e("AdsMOGO SDK", "configCenter is null");
			} else {
				if (configCenter.adsMogoConfigDataList == null) {
					L.i("AdsMOGO SDK",
							"AdsMogoConfigServiceSource refreshConfig" +
							" configList is null");	
				} else {
					String timeStamp = "";
					if (configCenter.adsMogoConfigDataList.size() > 0) {
						Extra extra = configCenter.adsMogoConfigDataList.getConfigData(false).getExtra();
						if (extra != null) {
							timeStamp = extra.timestamp;
						}
					}
					L.i("AdsMOGO SDK", "Config timeStamp is :" + timeStamp);
					ConfigCallService configCallService =
							new ConfigCallService(configInterface, timeStamp);
					AdsMogoConfigData configData =
							configCallService.fetchConfig();
					if (configData != null) {
						L.i("AdsMOGO SDK",
								"AdsMogoConfigCallService" +
								" configData is not null");
						String appid = configCenter.getAppid();
						int adType = configCenter.getAdType();
						String countryCode =
								configCenter.getCountryCode();
						AdsMogoConfigCenter.configCache.put(appid + adType +
								countryCode, configData);
						configCenter.adsMogoConfigDataList.addConfigData(configData);
					} else {
						L.i("AdsMOGO SDK",
								"AdsMogoConfigCallService" +
								" configData is null");
						if (configCenter.adsMogoConfigDataList.size() <= 0) {
							fallback.refreshConfig();
						}
					}
				}
			}
		}
	}

}
