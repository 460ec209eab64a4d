package com.mirivio.one_card.bean;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class Users implements Serializable {

	/**
	 * Saved by object serialization in the userinfo file. Changing this id makes earlier files
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int userID;
	private String userName;
	private String tel;
	private String idCard;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
