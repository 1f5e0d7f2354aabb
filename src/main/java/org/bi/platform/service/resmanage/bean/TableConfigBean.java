/*
 * Keeps one table's settings and its column metadata in plain mutable fields, each with one getter
 * and setter and no further logic. Column metadata appears as five String lists, seven arrays,
 * columnNum, createSql and valuesStr, none derived from another by this class. insertList holds
 * further TableConfigBean objects, so one instance can carry a batch of siblings, which may hold
 * lists of their own. Lists and arrays start null and are stored and returned by reference, so
 * callers must set them before use and share any later changes.
 */
package org.bi.platform.service.resmanage.bean;

import java.util.List;

/**
 * 数据库表数据配置
 */
public class TableConfigBean {

	/**
	 * All ids, names and times here are Strings, so formats and parsing lie with callers.
	 */
	private String dataId;
	private String dataName;
	private String companyId;
	private String dbId;
	private String dbName;
	private String dataTable;
	private String tableDesc;
	/**
	 * splitType and splitPostfix are separate Strings; the class does not combine them with
	 * dataTable or tableName.
	 */
	private String splitType;
	private String splitPostfix;
	/**
	 * updatePeriod and nextUpdateTime are separate; setting the period does not move
	 * nextUpdateTime.
	 */
	private String updatePeriod;
	private String nextUpdateTime;
	/**
	 * pageTableNum is held as a String, not an int, and is never converted here.
	 */
	private String pageTableNum;
	private String interfaceFlag;
	private String importState;
	private String importStateType;
	private String tableName;
	/**
	 * storageType and storageDBId are independent; no check ties one to the other.
	 */
	private String storageType;
	private String storageDBId;
	/**
	 * storageSpace is a primitive int starting at 0, so unset and zero look the same.
	 */
	private int storageSpace;
	private String classifyId;
	private String lastUpdateTime;
	/**
	 * delFlag and modifyFlag are Strings, so their values are whatever callers store.
	 */
	private String delFlag;
	private String modifyFlag;
	private String createId;
	private String createTime;
	private String adminId;
	private String adminTime;
	/**
	 * checkFlag starts false; errInfo is set separately and is not cleared when the flag changes.
	 */
	private boolean checkFlag;
	private String errInfo;
	/**
	 * columnNum is stored as given and is not updated when the lists or arrays change.
	 */
	private int columnNum;
	private String createSql;
	private String valuesStr;
	/**
	 * The five lists start null, not empty; iterating one before its setter is called throws
	 * NullPointerException.
	 */
	private List<String> commentsList;
	private List<String> dataTypeList;
	private List<String> dataLengthList;
	private List<String> columnScaleList;
	private List<String> columnNameList;
	/**
	 * The seven arrays sit beside the five lists; nothing copies between the two shapes or checks
	 * that their lengths agree.
	 */
	private String[] typeArr;
	private String[] titleArr;
	private String[] fieldArr;
	private String[] columnTypeArr;
	private String[] filterArr;
	private int[] lengthArr;
	private int[] scaleArr;
	/**
	 * insertList is typed with this class itself, so beans can nest to any depth; it starts null
	 * and is stored by reference.
	 */
	private List<TableConfigBean> insertList;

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

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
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

	public String getDataTable() {
		return dataTable;
	}

	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}

	public String getTableDesc() {
		return tableDesc;
	}

	public void setTableDesc(String tableDesc) {
		this.tableDesc = tableDesc;
	}

	public String getSplitType() {
		return splitType;
	}

	public void setSplitType(String splitType) {
		this.splitType = splitType;
	}

	public String getSplitPostfix() {
		return splitPostfix;
	}

	public void setSplitPostfix(String splitPostfix) {
		this.splitPostfix = splitPostfix;
	}

	public String getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(String updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	public String getNextUpdateTime() {
		return nextUpdateTime;
	}

	public void setNextUpdateTime(String nextUpdateTime) {
		this.nextUpdateTime = nextUpdateTime;
	}

	public String getPageTableNum() {
		return pageTableNum;
	}

	public void setPageTableNum(String pageTableNum) {
		this.pageTableNum = pageTableNum;
	}

	public String getInterfaceFlag() {
		return interfaceFlag;
	}

	public void setInterfaceFlag(String interfaceFlag) {
		this.interfaceFlag = interfaceFlag;
	}

	public String getImportState() {
		return importState;
	}

	public void setImportState(String importState) {
		this.importState = importState;
	}

	public String getImportStateType() {
		return importStateType;
	}

	public void setImportStateType(String importStateType) {
		this.importStateType = importStateType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getStorageDBId() {
		return storageDBId;
	}

	public void setStorageDBId(String storageDBId) {
		this.storageDBId = storageDBId;
	}

	public int getStorageSpace() {
		return storageSpace;
	}

	public void setStorageSpace(int storageSpace) {
		this.storageSpace = storageSpace;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(String modifyFlag) {
		this.modifyFlag = modifyFlag;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}

	public int getColumnNum() {
		return columnNum;
	}

	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}

	public String getCreateSql() {
		return createSql;
	}

	public void setCreateSql(String createSql) {
		this.createSql = createSql;
	}

	public String getValuesStr() {
		return valuesStr;
	}

	public void setValuesStr(String valuesStr) {
		this.valuesStr = valuesStr;
	}

	public List<String> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<String> commentsList) {
		this.commentsList = commentsList;
	}

	public List<String> getDataTypeList() {
		return dataTypeList;
	}

	public void setDataTypeList(List<String> dataTypeList) {
		this.dataTypeList = dataTypeList;
	}

	public List<String> getDataLengthList() {
		return dataLengthList;
	}

	public void setDataLengthList(List<String> dataLengthList) {
		this.dataLengthList = dataLengthList;
	}

	public List<String> getColumnScaleList() {
		return columnScaleList;
	}

	public void setColumnScaleList(List<String> columnScaleList) {
		this.columnScaleList = columnScaleList;
	}

	public List<String> getColumnNameList() {
		return columnNameList;
	}

	public void setColumnNameList(List<String> columnNameList) {
		this.columnNameList = columnNameList;
	}

	public String[] getTypeArr() {
		return typeArr;
	}

	public void setTypeArr(String[] typeArr) {
		this.typeArr = typeArr;
	}

	public String[] getTitleArr() {
		return titleArr;
	}

	public void setTitleArr(String[] titleArr) {
		this.titleArr = titleArr;
	}

	public String[] getFieldArr() {
		return fieldArr;
	}

	public void setFieldArr(String[] fieldArr) {
		this.fieldArr = fieldArr;
	}

	public String[] getColumnTypeArr() {
		return columnTypeArr;
	}

	public void setColumnTypeArr(String[] columnTypeArr) {
		this.columnTypeArr = columnTypeArr;
	}

	public String[] getFilterArr() {
		return filterArr;
	}

	public void setFilterArr(String[] filterArr) {
		this.filterArr = filterArr;
	}

	public int[] getLengthArr() {
		return lengthArr;
	}

	public void setLengthArr(int[] lengthArr) {
		this.lengthArr = lengthArr;
	}

	public int[] getScaleArr() {
		return scaleArr;
	}

	public void setScaleArr(int[] scaleArr) {
		this.scaleArr = scaleArr;
	}

	public List<TableConfigBean> getInsertList() {
		return insertList;
	}

	/**
	 * Keeps the caller's list, so items the caller adds later appear through getInsertList.
	 */
	public void setInsertList(List<TableConfigBean> insertList) {
		this.insertList = insertList;
	}
}
