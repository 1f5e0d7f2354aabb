/*
 * Plain mutable holder for a tree query's company, user and filter type; nothing here validates or
 * defaults them, so any getter may return null.
 */
package org.bi.webbace.bean;

/**
 * 树形数据查询参数（filterType 为 A/B/C 地域，否则为维度ID）
 */
public class TreeParmaBean {

	private String companyId;
	private String userId;
	private String filterType;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
}
