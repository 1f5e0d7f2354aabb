/*
 * Mutable holder of two string fields, an id and a name. Each has a plain getter and setter with
 * no validation.
 */
package org.bi.platform.service.myreport.bean;

/**
 * 报表分类（标签）
 */
public class ReportLabelBean {

	private String labelId;
	private String labelName;

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
