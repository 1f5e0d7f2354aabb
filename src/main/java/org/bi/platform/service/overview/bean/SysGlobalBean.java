/*
 * Mutable holder of two string fields, a company id and message text, with plain accessors and no
 * validation.
 */
package org.bi.platform.service.overview.bean;

/**
 * 公司全局消息
 */
public class SysGlobalBean {

	private String companyId;
	private String msgInfo;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getMsgInfo() {
		return msgInfo;
	}

	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}
}
