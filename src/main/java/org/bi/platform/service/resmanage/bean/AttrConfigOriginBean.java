/*
 * Mutable holder of a column's type, length and scale plus two flag strings, with plain accessors
 * and no validation. Its columnType, colLength and colScale fields have the same names as fields
 * in AttrConfigBean.
 */
package org.bi.platform.service.resmanage.bean;

import java.util.List;

/**
 * 字段格式化前的原始类型
 */
public class AttrConfigOriginBean {

	private String dataId;
	private String attrId;
	private String columnType;
	/**
	 * colLength and colScale are primitive ints, so unset values read as 0, and a zero from the
	 * caller cannot be told apart from an unset value.
	 */
	private int colLength;
	private int colScale;
	/**
	 * changeFlag and formatFlag are strings. This class does not enforce any allowed values or any
	 * relation between the two.
	 */
	private String changeFlag;
	private String formatFlag;
	private String adminId;
	/**
	 * adminTime is plain text, and no date format is applied to it here.
	 */
	private String adminTime;
	/**
	 * A list of the same type, used to carry a batch. setInsertList keeps the caller's list by
	 * reference, and the field stays null until it is set.
	 */
	private List<AttrConfigOriginBean> insertList;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getAttrId() {
		return attrId;
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public int getColLength() {
		return colLength;
	}

	public void setColLength(int colLength) {
		this.colLength = colLength;
	}

	public int getColScale() {
		return colScale;
	}

	public void setColScale(int colScale) {
		this.colScale = colScale;
	}

	public String getChangeFlag() {
		return changeFlag;
	}

	public void setChangeFlag(String changeFlag) {
		this.changeFlag = changeFlag;
	}

	public String getFormatFlag() {
		return formatFlag;
	}

	public void setFormatFlag(String formatFlag) {
		this.formatFlag = formatFlag;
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

	public List<AttrConfigOriginBean> getInsertList() {
		return insertList;
	}

	public void setInsertList(List<AttrConfigOriginBean> insertList) {
		this.insertList = insertList;
	}
}
