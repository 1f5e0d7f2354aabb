/*
 * Mutable holder of eight string fields and one boolean, with plain accessors. A different class
 * with the same simple name exists in the dataview package.
 */
package org.bi.platform.service.myreport.bean;

/**
 * 我的分析：报表信息
 */
public class ReportInfoBean {

	private String reportId;
	private String reportName;
	private String reportDesc;
	private String appType;
	/**
	 * imgByte is a String, so any image content must already be encoded as text before it is set.
	 */
	private String imgByte;
	/**
	 * score, visitCount and commentCount are all strings, so no arithmetic or numeric ordering
	 * happens in this class.
	 */
	private String score;
	/**
	 * This primitive boolean defaults to false. Its getter is isHasFoucs, so the bean property is
	 * hasFoucs, spelled as is.
	 */
	private boolean hasFoucs;
	private String visitCount;
	private String commentCount;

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

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getImgByte() {
		return imgByte;
	}

	public void setImgByte(String imgByte) {
		this.imgByte = imgByte;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public boolean isHasFoucs() {
		return hasFoucs;
	}

	public void setHasFoucs(boolean hasFoucs) {
		this.hasFoucs = hasFoucs;
	}

	public String getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
}
