package com.mirivio.one_card.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全局缓存：搜索到的停车场(name, num, tel, addess, dist, lat, lng，百度坐标)及页面间的状态
 */
public class Cache {
	/**
	 * MainActivity clears and refills this list on the UI thread.
	 */
	public static List<Map<String, String>> PARKS = new ArrayList<Map<String, String>>();
	public static Map<String, String> SELECTED_PARK = null;
	/**
	 * MainActivity.onResume reads and resets this, then requests a new location.
	 */
	public static boolean FIND_ME = false;
	public static boolean SHAKE = false;
	public static boolean NAVIGATE = false;
	public static boolean NAVIGATEING = false;
}
