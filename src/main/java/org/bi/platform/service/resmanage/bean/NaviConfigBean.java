/*
 * Mutable holder of six String fields with plain accessors. parentNaviId refers to another entry
 * only by an id string, with no link object, and naviLevel is a String, so nothing here checks
 * that a level matches the parent chain.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 导航配置
 */
public class NaviConfigBean {

	private String naviId;
	private String naviName;
	private String parentNaviId;
	private String naviLevel;
	private String reportId;
	private String naviUrl;

	public String getNaviId() {
		return naviId;
	}

	public void setNaviId(String naviId) {
		this.naviId = naviId;
	}

	public String getNaviName() {
		return naviName;
	}

	public void setNaviName(String naviName) {
		this.naviName = naviName;
	}

	public String getParentNaviId() {
		return parentNaviId;
	}

	public void setParentNaviId(String parentNaviId) {
		this.parentNaviId = parentNaviId;
	}

	public String getNaviLevel() {
		return naviLevel;
	}

	public void setNaviLevel(String naviLevel) {
		this.naviLevel = naviLevel;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getNaviUrl() {
		return naviUrl;
	}

	public void setNaviUrl(String naviUrl) {
		this.naviUrl = naviUrl;
	}
}
