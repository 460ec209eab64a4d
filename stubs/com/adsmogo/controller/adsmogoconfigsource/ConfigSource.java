// Stand-in for the AdsMogo ad SDK, which no registry serves: a place configs come from, with the source to ask when it has none.
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.interstitial.AdsMogoConfigInterface;

public abstract class ConfigSource {

	protected AdsMogoConfigInterface configInterface;
	public ConfigSource fallback;

	public ConfigSource(AdsMogoConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	public abstract void refreshConfig();
}
