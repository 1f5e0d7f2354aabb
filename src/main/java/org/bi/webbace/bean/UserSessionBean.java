/*
 * Carries the logged-in user through the HTTP session, where SessionInfoUtil reads it; being
 * Serializable lets the container store or move sessions holding it.
 */
package org.bi.webbace.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会话中的登录用户信息
 */
public class UserSessionBean implements Serializable {

	/**
	 * Keeping this at 1L lets sessions saved before a compatible field change still load, with the
	 * new fields left null.
	 */
	private static final long serialVersionUID = 1L;

	private String userID;
	private String userName;
	private String companyId;
	/**
	 * The accessors store and return this array itself, so changing an element changes the
	 * session's value; the list below works the same way.
	 */
	private String[] jobIdArray;
	private String mobileNum;
	private String email;
	private String ipAddress;
	private List<String> pmProjectIdList;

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

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String[] getJobIdArray() {
		return jobIdArray;
	}

	public void setJobIdArray(String[] jobIdArray) {
		this.jobIdArray = jobIdArray;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public List<String> getPmProjectIdList() {
		return pmProjectIdList;
	}

	public void setPmProjectIdList(List<String> pmProjectIdList) {
		this.pmProjectIdList = pmProjectIdList;
	}
}
