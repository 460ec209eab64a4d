// Stand-in for the AdsMogo ad SDK, which no registry serves: one ad config fetched from the ad server.
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;

public class AdsMogoConfigData {

	private final Extra extra;

	public AdsMogoConfigData(Extra extra) {
		this.extra = extra;
	}

	public Extra getExtra() {
		return extra;
	}
}
