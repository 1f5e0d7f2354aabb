/*
 * Mutable holder of three string fields. Each field has a plain getter and setter with no
 * validation, conversion or default, so a field stays null until it is set.
 */
package org.bi.bace;

/**
 * 开放接口调用基本信息（请求参数绑定）
 */
public class ApiBaseInfoBean {

	private String paramInfoStr;
	private String accessKey;
	private String isDes;

	public String getParamInfoStr() {
		return paramInfoStr;
	}

	public void setParamInfoStr(String paramInfoStr) {
		this.paramInfoStr = paramInfoStr;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getIsDes() {
		return isDes;
	}

	public void setIsDes(String isDes) {
		this.isDes = isDes;
	}
}
