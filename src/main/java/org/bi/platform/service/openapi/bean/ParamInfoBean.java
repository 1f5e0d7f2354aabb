/*
 * Mutable holder of four string fields with plain getters and setters. isDes has the same name as
 * a field in ApiBaseInfoBean, and both are strings, not booleans.
 */
package org.bi.platform.service.openapi.bean;

/**
 * 开放接口参数
 */
public class ParamInfoBean {

	private String paramCode;
	private String paramName;
	private String isDes;
	/**
	 * paramRuleData is opaque text, returned as stored.
	 */
	private String paramRuleData;

	public String getParamCode() {
		return paramCode;
	}

	public void setParamCode(String paramCode) {
		this.paramCode = paramCode;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getIsDes() {
		return isDes;
	}

	public void setIsDes(String isDes) {
		this.isDes = isDes;
	}

	public String getParamRuleData() {
		return paramRuleData;
	}

	public void setParamRuleData(String paramRuleData) {
		this.paramRuleData = paramRuleData;
	}
}
