package com.mirivio.one_card.bean;

import java.io.Serializable;

/**
 * 广告统计结果
 */
public class AdvertCount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the response code is kept. An absent code reads as 0.
	 */
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
