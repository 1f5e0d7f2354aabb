/*
 * Mutable holder of six String fields plus insertList, a list of further DataShare objects, so one
 * instance can carry a batch of others. Nothing here fills or walks that list, and the nested
 * items may hold lists of their own.
 */
package org.bi.platform.service.resmanage.bean;

import java.util.List;

/**
 * 数据表共享
 */
public class DataShare {

	private String dataId;
	private String companyId;
	/**
	 * userIds and userId are separate fields; setting one leaves the other unchanged, and no code
	 * here splits userIds.
	 */
	private String userIds;
	private String userId;
	private String adminId;
	private String adminTime;
	/**
	 * insertList starts null and is kept by reference, so the caller's own list is the one this
	 * bean holds.
	 */
	private List<DataShare> insertList;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}

	public List<DataShare> getInsertList() {
		return insertList;
	}

	public void setInsertList(List<DataShare> insertList) {
		this.insertList = insertList;
	}
}
