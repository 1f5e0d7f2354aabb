/*
 * Mutable holder of eight string fields. DBUtil.excuteSqlToArray and
 * PostgreSQLUtil.getMaxTableSplit pass the whole object to StorageDBUtil.getConnection to open a
 * connection. The accessors store and return values unchanged and check nothing, so an unset field
 * stays null and reaches the connection code as null.
 */
package org.bi.bace;

/**
 * 数据库连接信息（公司存储库或源库）
 */
public class DBInfoBean {

	private String dbId;
	private String dbSchema;
	private String dbType;
	private String dbDriver;
	private String dbUrl;
	private String dbUser;
	private String dbPassword;
	private String dataTable;

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getDbSchema() {
		return dbSchema;
	}

	public void setDbSchema(String dbSchema) {
		this.dbSchema = dbSchema;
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

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDataTable() {
		return dataTable;
	}

	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
}
