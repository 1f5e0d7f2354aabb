/*
 * Mutable holder of six string fields with plain getters and setters and no validation. userID and
 * userIds are separate fields whose names differ only in case and a trailing s, so any binding by
 * name must use the exact spelling.
 */
package org.bi.platform.bean;

/**
 * 用户信息
 */
public class UserBean {

	private String userID;
	private String userName;
	private String userIds;
	private String companyFlag;
	private String jobIds;
	private String depName;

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

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getCompanyFlag() {
		return companyFlag;
	}

	public void setCompanyFlag(String companyFlag) {
		this.companyFlag = companyFlag;
	}

	public String getJobIds() {
		return jobIds;
	}

	public void setJobIds(String jobIds) {
		this.jobIds = jobIds;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}
}
