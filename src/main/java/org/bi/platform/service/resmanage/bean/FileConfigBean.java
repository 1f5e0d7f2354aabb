/*
 * Keeps one data set's settings together with its column metadata in plain mutable fields, each
 * with one getter and one setter and no logic. No accessor touches any field but its own, so
 * fields can be set in any order and nothing keeps them consistent. Column metadata sits in seven
 * arrays beside columnNum, columnNames, createSql and valuesStr, none of them derived from
 * another. Arrays are stored and returned by reference, so a caller who fills an array after
 * setting it changes what the bean holds.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 文件数据表配置
 */
public class FileConfigBean {

	/**
	 * Ids, names, paths, states and times are all Strings, so parsing and validation belong to
	 * callers.
	 */
	private String dataId;
	private String dataName;
	private String dataType;
	private String companyId;
	private String filePath;
	private String fileSuffix;
	private String modType;
	/**
	 * pageFileNum is held as a String, not a number; the class never converts it.
	 */
	private String pageFileNum;
	private String importState;
	private String importStateType;
	private String tableName;
	private String storageDBId;
	/**
	 * storageSpace is a primitive int starting at 0, so an unset value cannot be told apart from a
	 * real 0.
	 */
	private int storageSpace;
	/**
	 * classifyId and classifyIds are independent; setting one does not update the other.
	 */
	private String classifyId;
	private String classifyIds;
	private String proIdList;
	/**
	 * The four Source strings and the three Union strings are separate fields, with no rule here
	 * tying a source to its union.
	 */
	private String fileSource;
	private String dbSource;
	private String apiSource;
	private String linkSource;
	private String dbUnion;
	private String apiUnion;
	private String linkUnion;
	/**
	 * The accessors follow this spelling as getUpdataIds and setUpdataIds, so anything that binds
	 * by property name must use updataIds as written.
	 */
	private String updataIds;
	private String orderType;
	private String lastUpdateTime;
	/**
	 * delFlag is a String, so whatever values mark a row are set by callers and not checked here.
	 */
	private String delFlag;
	private String createId;
	private String createTime;
	private String adminId;
	private String adminTime;
	/**
	 * checkFlag starts false and errInfo null; they are set separately, so one does not reset the
	 * other.
	 */
	private boolean checkFlag;
	private String errInfo;
	/**
	 * columnNum is stored, not counted from the arrays, and may differ from their lengths.
	 */
	private int columnNum;
	/**
	 * columnNames, createSql and valuesStr are each one String; the class does not build them from
	 * the arrays.
	 */
	private String columnNames;
	private String createSql;
	private String valuesStr;
	/**
	 * The arrays start null; nothing checks that they share a length with each other or with
	 * columnNum.
	 */
	private String[] typeArr;
	private String[] titleArr;
	private String[] fieldArr;
	private String[] columnTypeArr;
	private String[] filterArr;
	/**
	 * lengthArr and scaleArr hold primitive ints, so each element is 0 if a caller creates the
	 * array without filling it.
	 */
	private int[] lengthArr;
	private int[] scaleArr;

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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public String getModType() {
		return modType;
	}

	public void setModType(String modType) {
		this.modType = modType;
	}

	public String getPageFileNum() {
		return pageFileNum;
	}

	public void setPageFileNum(String pageFileNum) {
		this.pageFileNum = pageFileNum;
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

	public String getStorageDBId() {
		return storageDBId;
	}

	public void setStorageDBId(String storageDBId) {
		this.storageDBId = storageDBId;
	}

	public int getStorageSpace() {
		return storageSpace;
	}

	/**
	 * Takes an int, so a caller holding the size as a String must parse it first.
	 */
	public void setStorageSpace(int storageSpace) {
		this.storageSpace = storageSpace;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getClassifyIds() {
		return classifyIds;
	}

	public void setClassifyIds(String classifyIds) {
		this.classifyIds = classifyIds;
	}

	public String getProIdList() {
		return proIdList;
	}

	public void setProIdList(String proIdList) {
		this.proIdList = proIdList;
	}

	public String getFileSource() {
		return fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public String getDbSource() {
		return dbSource;
	}

	public void setDbSource(String dbSource) {
		this.dbSource = dbSource;
	}

	public String getApiSource() {
		return apiSource;
	}

	public void setApiSource(String apiSource) {
		this.apiSource = apiSource;
	}

	public String getLinkSource() {
		return linkSource;
	}

	public void setLinkSource(String linkSource) {
		this.linkSource = linkSource;
	}

	public String getDbUnion() {
		return dbUnion;
	}

	public void setDbUnion(String dbUnion) {
		this.dbUnion = dbUnion;
	}

	public String getApiUnion() {
		return apiUnion;
	}

	public void setApiUnion(String apiUnion) {
		this.apiUnion = apiUnion;
	}

	public String getLinkUnion() {
		return linkUnion;
	}

	public void setLinkUnion(String linkUnion) {
		this.linkUnion = linkUnion;
	}

	public String getUpdataIds() {
		return updataIds;
	}

	public void setUpdataIds(String updataIds) {
		this.updataIds = updataIds;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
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

	public String getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String columnNames) {
		this.columnNames = columnNames;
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

	/**
	 * Returns the stored array itself; writing an element changes this bean and any other holder
	 * of that array.
	 */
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
}
