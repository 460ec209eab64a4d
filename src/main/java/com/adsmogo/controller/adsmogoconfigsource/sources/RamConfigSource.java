package com.adsmogo.controller.adsmogoconfigsource.sources;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.L;

/**
 * 从内存中读取配置，如果失败，则交给下一个配置源
 */
public final class RamConfigSource extends ConfigSource {

	public RamConfigSource(AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	@Override
	public final void refreshConfig() {
		if (configInterface == null) {
			L.i("AdsMOGO SDK", "AdsMogoConfigRamSourceFast" +
					" refreshConfig adsMogoLayout is null");
		} else {
			AdsMogoConfigCenter configCenter =
					configInterface.getAdsMogoConfigCenter();
			if (configCenter == null) {
				L.e("AdsMOGO SDK", "configCenter is null");
			} else {
				AdsMogoConfigData configData = null;
				if (AdsMogoConfigCenter.configCache.size() > 0) {
					L.i("AdsMOGO SDK", "ramConfig size > 0");
					String appid = configCenter.getAppid();
					int adType = configCenter.getAdType();
					String countryCode = configCenter.getCountryCode();
					configData = (AdsMogoConfigData) AdsMogoConfigCenter.
							configCache.get(appid + adType + countryCode);
				}
				if (configData == null) {
					L.i("AdsMOGO SDK", "ram is null");
					if (fallback != null) {
						fallback.refreshConfig();
					}
				} else {
					L.i("AdsMOGO SDK", "ram is not null");
					if (configCenter.adsMogoConfigDataList != null) {
						configCenter.adsMogoConfigDataList.addConfigData(configData);
						fallback = null;
					}
				}
			}
		}
	}
}
