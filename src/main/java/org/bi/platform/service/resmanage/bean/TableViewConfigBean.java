/*
 * Mutable holder of eight String fields with one getter and one setter each and no other logic.
 * Every field starts null, and nothing relates them: viewTable and viewJoin are single Strings, so
 * whatever they describe is encoded in that text and read by callers, not by this class.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 报表视图配置（视图、视图中的表、关联字段）
 */
public class TableViewConfigBean {

	private String dataId;
	private String dataName;
	private String dataTable;
	private String dbId;
	private String dbName;
	private String attrFieldId;
	private String viewTable;
	private String viewJoin;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataTable() {
		return dataTable;
	}

	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getAttrFieldId() {
		return attrFieldId;
	}

	public void setAttrFieldId(String attrFieldId) {
		this.attrFieldId = attrFieldId;
	}

	public String getViewTable() {
		return viewTable;
	}

	public void setViewTable(String viewTable) {
		this.viewTable = viewTable;
	}

	public String getViewJoin() {
		return viewJoin;
	}

	public void setViewJoin(String viewJoin) {
		this.viewJoin = viewJoin;
	}
}
