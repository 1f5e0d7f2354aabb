/*
 * Carries one download log record as strings: log id, report id, client IP address, admin id and
 * admin time. It has plain getters and setters, and DataViewModule.insertDownLoadLog hands it to
 * the insertDownLoadLog mapper statement.
 */
package org.bi.platform.service.dataview.bean;

/**
 * 下载日志
 */
public class DownLoadLogBean {

	private String logId;
	private String reportId;
	private String ipAddress;
	private String adminId;
	private String adminTime;

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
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
