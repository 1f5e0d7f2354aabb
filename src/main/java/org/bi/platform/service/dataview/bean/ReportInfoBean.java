/*
 * Mutable holder of eleven string fields and one int flag, with plain accessors and no validation.
 * A different class with the same simple name exists in the myreport package, so imports must name
 * the right package.
 */
package org.bi.platform.service.dataview.bean;

/**
 * 视图（报表）基本信息
 */
public class ReportInfoBean {

	private String reportId;
	private String reportName;
	private String reportDesc;
	/**
	 * labelIds is one string. Any list format inside it is not split or checked here.
	 */
	private String labelIds;
	private String dataId;
	private String dataType;
	/**
	 * reportConfig is held as opaque text and returned unchanged.
	 */
	private String reportConfig;
	private String appType;
	/**
	 * Under JavaBeans naming, getThumbURL and setThumbURL expose a property named thumbURL.
	 */
	private String thumbURL;
	/**
	 * expireDate is a string, so any comparison or parsing of it happens outside this class.
	 */
	private String expireDate;
	private String adminId;
	/**
	 * This primitive int defaults to 0 when it is never set. The name is spelled dataDeletaFlag,
	 * and the bean property uses that spelling.
	 */
	private int dataDeletaFlag;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportDesc() {
		return reportDesc;
	}

	public void setReportDesc(String reportDesc) {
		this.reportDesc = reportDesc;
	}

	public String getLabelIds() {
		return labelIds;
	}

	public void setLabelIds(String labelIds) {
		this.labelIds = labelIds;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getReportConfig() {
		return reportConfig;
	}

	public void setReportConfig(String reportConfig) {
		this.reportConfig = reportConfig;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public int getDataDeletaFlag() {
		return dataDeletaFlag;
	}

	public void setDataDeletaFlag(int dataDeletaFlag) {
		this.dataDeletaFlag = dataDeletaFlag;
	}
}
