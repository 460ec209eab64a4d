package com.mirivio.one_card.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告实体类：adPicList中每项含bigpic、pic1-pic4、about_us、price、seller、content
 */
public class Advert implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private List<Map<String, String>> adPicList = new ArrayList<Map<String, String>>();
	/** 图片不能序列化，经Intent传递时用静态变量交给广告页面 */
	private static Bitmap bitmap;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<Map<String, String>> getAdPicList() {
		return adPicList;
	}

	public void setAdPicList(List<Map<String, String>> adPicList) {
		this.adPicList = adPicList;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Writes the shared static field, so every Advert instance sees the last bitmap set.
	 */
	public void setBitmap(Bitmap bitmap) {
		Advert.bitmap = bitmap;
	}
}
