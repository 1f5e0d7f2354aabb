/*
 * Mutable holder for one column's configuration. Current values such as attrType, columnType,
 * colLength, colScale and filterType each have an origin counterpart beside them, so one object
 * can carry both the present value and the earlier one. orderId and the size fields are primitive
 * ints that default to 0, while every other field is a string that stays null until set.
 * insertList lets one instance carry a batch of further AttrConfigBean objects, so the type nests
 * itself.
 */
package org.bi.platform.service.resmanage.bean;

import java.util.List;

/**
 * 数据表字段（属性）配置
 */
public class AttrConfigBean {

	/**
	 * attrId holds a single id, and attrIds is a separate string. This class does not derive
	 * either one from the other.
	 */
	private String attrId;
	private String attrIds;
	private String dataId;
	private String attrName;
	private String attrClass;
	/**
	 * attrType and originAttrType are independent fields. Setting one never changes the other, so
	 * callers must copy the value over when they want to keep the original.
	 */
	private String attrType;
	private String originAttrType;
	private String fieldName;
	private String columnLabel;
	private String funcLabel;
	/**
	 * Because this is a primitive int, an unset order reads as 0 and ties with an order that was
	 * explicitly set to 0.
	 */
	private int orderId;
	/**
	 * columnType and originColumnType pair the same way as the attrType fields, with no link
	 * between their setters.
	 */
	private String columnType;
	private String originColumnType;
	/**
	 * colLength, colScale and their origin counterparts are ints that default to 0. Values are
	 * stored as given, for example a length of 10 with a scale of 12.
	 */
	private int colLength;
	private int originColLength;
	private int colScale;
	private int originColScale;
	/**
	 * filterType and originFilterType are stored separately, and neither setter touches the other.
	 */
	private String filterType;
	private String originFilterType;
	/**
	 * columnFilterTypeName is its own string and is not derived from filterType.
	 */
	private String columnFilterTypeName;
	private String dimId;
	private String groupId;
	private String groupName;
	private String importType;
	private String isUsed;
	private String originId;
	/**
	 * expression is free text, stored and returned unchanged.
	 */
	private String expression;
	private String adminId;
	/**
	 * adminTime is a string, so no date parsing or formatting happens here.
	 */
	private String adminTime;
	/**
	 * setInsertList stores the list reference itself, so later changes to the caller's list show
	 * through getInsertList. The field is null until set, and its elements may carry their own
	 * insertList.
	 */
	private List<AttrConfigBean> insertList;

	public String getAttrId() {
		return attrId;
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public String getAttrIds() {
		return attrIds;
	}

	public void setAttrIds(String attrIds) {
		this.attrIds = attrIds;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrClass() {
		return attrClass;
	}

	public void setAttrClass(String attrClass) {
		this.attrClass = attrClass;
	}

	public String getAttrType() {
		return attrType;
	}

	public void setAttrType(String attrType) {
		this.attrType = attrType;
	}

	public String getOriginAttrType() {
		return originAttrType;
	}

	public void setOriginAttrType(String originAttrType) {
		this.originAttrType = originAttrType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public String getFuncLabel() {
		return funcLabel;
	}

	public void setFuncLabel(String funcLabel) {
		this.funcLabel = funcLabel;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getOriginColumnType() {
		return originColumnType;
	}

	public void setOriginColumnType(String originColumnType) {
		this.originColumnType = originColumnType;
	}

	public int getColLength() {
		return colLength;
	}

	public void setColLength(int colLength) {
		this.colLength = colLength;
	}

	public int getOriginColLength() {
		return originColLength;
	}

	public void setOriginColLength(int originColLength) {
		this.originColLength = originColLength;
	}

	public int getColScale() {
		return colScale;
	}

	public void setColScale(int colScale) {
		this.colScale = colScale;
	}

	public int getOriginColScale() {
		return originColScale;
	}

	public void setOriginColScale(int originColScale) {
		this.originColScale = originColScale;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getOriginFilterType() {
		return originFilterType;
	}

	public void setOriginFilterType(String originFilterType) {
		this.originFilterType = originFilterType;
	}

	public String getColumnFilterTypeName() {
		return columnFilterTypeName;
	}

	public void setColumnFilterTypeName(String columnFilterTypeName) {
		this.columnFilterTypeName = columnFilterTypeName;
	}

	public String getDimId() {
		return dimId;
	}

	public void setDimId(String dimId) {
		this.dimId = dimId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getImportType() {
		return importType;
	}

	public void setImportType(String importType) {
		this.importType = importType;
	}

	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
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

	public List<AttrConfigBean> getInsertList() {
		return insertList;
	}

	public void setInsertList(List<AttrConfigBean> insertList) {
		this.insertList = insertList;
	}
}
