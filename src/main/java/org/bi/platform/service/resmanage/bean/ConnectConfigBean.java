/*
 * Holds one table's settings and column metadata as plain mutable fields, each reached only
 * through its own getter and setter. No method reads or changes any field but its own, so fields
 * can be set in any order and nothing keeps them consistent with one another. Column metadata is
 * held in two shapes, five String lists and seven arrays, and the class never converts between
 * them. Setters store the given list or array reference itself, so later changes made by the
 * caller show through the getters.
 */
package org.bi.platform.service.resmanage.bean;

import java.util.List;

/**
 * 直连数据表配置
 */
public class ConnectConfigBean {

	/**
	 * Ids, names and times in this block are all Strings, so any number or date they carry is
	 * parsed, if at all, outside this class.
	 */
	private String dataId;
	private String dbId;
	private String dbName;
	private String proId;
	private String dataTable;
	private String tableAlias;
	private String tableType;
	private String tablesStorage;
	private String storageField;
	private String storageSql;
	/**
	 * tableTime and tableTimeSql are separate fields; setting one does not update the other.
	 */
	private String tableTime;
	private String etlDbId;
	private String tableTimeSql;
	private String classifyId;
	/**
	 * hitCount is a primitive int, so it starts at 0 rather than null and cannot express an unset
	 * value.
	 */
	private int hitCount;
	/**
	 * delFlag and modifyFlag are Strings, not booleans, so their accepted values are whatever
	 * callers store; nothing here checks them.
	 */
	private String delFlag;
	private String modifyFlag;
	private String createId;
	private String createTime;
	private String adminId;
	private String adminTime;
	/**
	 * checkFlag starts false and errInfo null; they are set independently, so changing the flag
	 * does not clear an earlier errInfo.
	 */
	private boolean checkFlag;
	private String errInfo;
	/**
	 * columnNum is stored as given; it is not computed from the lists or arrays below and may
	 * disagree with their sizes.
	 */
	private int columnNum;
	/**
	 * The five lists start null, not empty, so callers must set them before iterating.
	 */
	private List<String> commentsList;
	private List<String> dataTypeList;
	private List<String> dataLengthList;
	private List<String> columnScaleList;
	private List<String> columnNameList;
	/**
	 * The String and int arrays are kept by reference; nothing checks that they have equal lengths
	 * or match columnNum.
	 */
	private String[] typeArr;
	private String[] titleArr;
	private String[] fieldArr;
	private String[] columnTypeArr;
	private String[] filterArr;
	/**
	 * lengthArr and scaleArr hold primitive ints, unlike the String-typed dataLengthList and
	 * columnScaleList; the class does no conversion between the two forms.
	 */
	private int[] lengthArr;
	private int[] scaleArr;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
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

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getDataTable() {
		return dataTable;
	}

	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getTablesStorage() {
		return tablesStorage;
	}

	public void setTablesStorage(String tablesStorage) {
		this.tablesStorage = tablesStorage;
	}

	public String getStorageField() {
		return storageField;
	}

	public void setStorageField(String storageField) {
		this.storageField = storageField;
	}

	public String getStorageSql() {
		return storageSql;
	}

	public void setStorageSql(String storageSql) {
		this.storageSql = storageSql;
	}

	public String getTableTime() {
		return tableTime;
	}

	public void setTableTime(String tableTime) {
		this.tableTime = tableTime;
	}

	public String getEtlDbId() {
		return etlDbId;
	}

	public void setEtlDbId(String etlDbId) {
		this.etlDbId = etlDbId;
	}

	public String getTableTimeSql() {
		return tableTimeSql;
	}

	public void setTableTimeSql(String tableTimeSql) {
		this.tableTimeSql = tableTimeSql;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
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

	/**
	 * Returns the stored list itself, so adding to it changes this bean's contents.
	 */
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

	/**
	 * Returns the stored array, not a copy; writing an element changes what this bean holds.
	 */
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
}
