/*
 * Holds one key and value with their own id as three mutable Strings; nothing links the key to the
 * value or checks either, and all start null.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * DACP 参数（config_dacp_param）
 */
public class DacpParamBean {

	private String paramId;
	private String paramKey;
	private String paramValue;

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getParamKey() {
		return paramKey;
	}

	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
