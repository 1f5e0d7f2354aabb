/*
 * Mutable holder of four string fields with plain getters and setters and no validation. dbId is a
 * bare string rather than a DBInfoBean, so it carries no connection details itself.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 属性口径
 */
public class CaliberBean {

	private String caliberId;
	private String caliberName;
	private String caliberDesc;
	private String dbId;

	public String getCaliberId() {
		return caliberId;
	}

	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}

	public String getCaliberName() {
		return caliberName;
	}

	public void setCaliberName(String caliberName) {
		this.caliberName = caliberName;
	}

	public String getCaliberDesc() {
		return caliberDesc;
	}

	public void setCaliberDesc(String caliberDesc) {
		this.caliberDesc = caliberDesc;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}
}
