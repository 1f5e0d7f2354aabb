/*
 * Mutable holder of six string fields with plain accessors. adminTime is a string, so this class
 * does not format or parse any date.
 */
package org.bi.platform.service.dataview.bean;

/**
 * 维度层级信息
 */
public class AttrLevelBean {

	private String levelId;
	private String attrId;
	private String levelName;
	/**
	 * levelInfo is stored and returned exactly as given. No structure is imposed on it here.
	 */
	private String levelInfo;
	private String adminId;
	private String adminTime;

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getAttrId() {
		return attrId;
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getLevelInfo() {
		return levelInfo;
	}

	public void setLevelInfo(String levelInfo) {
		this.levelInfo = levelInfo;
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
}
