// Stand-in for the AdsMogo ad SDK, which no registry serves: the configs an ad view holds, the newest one current.
package com.adsmogo.controller.adsmogoconfigsource;

import java.util.ArrayList;
import java.util.List;

public class AdsMogoConfigDataList {

	private final List<AdsMogoConfigData> list = new ArrayList<AdsMogoConfigData>();

	public synchronized void addConfigData(AdsMogoConfigData configData) {
		list.add(configData);
	}

	public synchronized int size() {
		return list.size();
	}

	/** The newest config; with remove, it is also taken off the list. */
	public synchronized AdsMogoConfigData getConfigData(boolean remove) {
		if (list.isEmpty()) {
			return null;
		}
		return remove ? list.remove(list.size() - 1) : list.get(list.size() - 1);
	}

	public AdsMogoConfigData getCurConfigData() {
		return getConfigData(false);
	}
}
