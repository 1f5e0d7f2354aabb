/*
 * One staff entry parsed by RestfulUtil; fastjson matches the JSON keys userID and userName to
 * these properties.
 */
package org.bi.webbace.bean;

/**
 * 人员服务返回的人员信息
 */
public class RestUserBean {

	private String userID;
	private String userName;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
