/*
 * Mutable holder of eight string fields with plain accessors and no validation. Unset fields read
 * as null.
 */
package org.bi.platform.service.openapi.bean;

/**
 * 开放接口数据配置
 */
public class ApiTableBean {

	private String dataId;
	private String dataName;
	private String serviceApiId;
	/**
	 * importState is a String, so its state values are stored and compared as text outside this
	 * class.
	 */
	private String importState;
	/**
	 * paramStr holds all parameter text as one string. It is not split or parsed here.
	 */
	private String paramStr;
	/**
	 * updatePeriod and nextUpdateTime are plain strings. This class does not compute one from the
	 * other.
	 */
	private String updatePeriod;
	/**
	 * storageType is text, and this class puts no restriction on its values.
	 */
	private String storageType;
	private String nextUpdateTime;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getServiceApiId() {
		return serviceApiId;
	}

	public void setServiceApiId(String serviceApiId) {
		this.serviceApiId = serviceApiId;
	}

	public String getImportState() {
		return importState;
	}

	public void setImportState(String importState) {
		this.importState = importState;
	}

	public String getParamStr() {
		return paramStr;
	}

	public void setParamStr(String paramStr) {
		this.paramStr = paramStr;
	}

	public String getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(String updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getNextUpdateTime() {
		return nextUpdateTime;
	}

	public void setNextUpdateTime(String nextUpdateTime) {
		this.nextUpdateTime = nextUpdateTime;
	}
}
