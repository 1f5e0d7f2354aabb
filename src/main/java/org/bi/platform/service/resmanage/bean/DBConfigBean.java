/*
 * Mutable holder of nineteen String fields, each with a plain getter and setter, plus a toString
 * that prints a fixed subset of them. No field depends on another, and all start null until set.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 用户配置的源数据库
 */
public class DBConfigBean {

	private String dbId;
	private String dbName;
	private String dbAlias;
	private String dbType;
	private String dbDriver;
	private String dbUrl;
	private String dbUser;
	private String dbPassword;
	private String dbSchema;
	private String dbSpace;
	private String dbDesc;
	private String interfaceFlag;
	private String companyId;
	/**
	 * The capital D carries into the accessors getUserID and setUserID, so bean-property tools see
	 * this property as userID, not userId.
	 */
	private String userID;
	/**
	 * proIdList is a single String, not a collection; the class does no splitting of it.
	 */
	private String proIdList;
	private String createId;
	private String createTime;
	private String adminId;
	private String adminTime;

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

	public String getDbAlias() {
		return dbAlias;
	}

	public void setDbAlias(String dbAlias) {
		this.dbAlias = dbAlias;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	/**
	 * Stores the string exactly as given; no encoding or checking happens here.
	 */
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbSchema() {
		return dbSchema;
	}

	public void setDbSchema(String dbSchema) {
		this.dbSchema = dbSchema;
	}

	public String getDbSpace() {
		return dbSpace;
	}

	public void setDbSpace(String dbSpace) {
		this.dbSpace = dbSpace;
	}

	public String getDbDesc() {
		return dbDesc;
	}

	public void setDbDesc(String dbDesc) {
		this.dbDesc = dbDesc;
	}

	public String getInterfaceFlag() {
		return interfaceFlag;
	}

	public void setInterfaceFlag(String interfaceFlag) {
		this.interfaceFlag = interfaceFlag;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getProIdList() {
		return proIdList;
	}

	public void setProIdList(String proIdList) {
		this.proIdList = proIdList;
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

	@Override
	public String toString() {
		// Prints dbId, dbName, dbType, dbDriver, dbUrl, dbUser, interfaceFlag and createId in that
		// order and leaves the other eleven fields out, dbPassword among them. A null field prints
		// as the text null, so a bean with only dbId set to 7 yields "DBConfigBean[dbId=7,
		// dbName=null, ...]".
		return "DBConfigBean[dbId=" + dbId + ", dbName=" + dbName + ", dbType=" + dbType + ", dbDriver=" + dbDriver
				+ ", dbUrl=" + dbUrl + ", dbUser=" + dbUser + ", interfaceFlag=" + interfaceFlag + ", createId=" + createId + "]";
	}
}
