/*
 * Mutable holder of six string fields with plain accessors and no validation. tplConfig is opaque
 * text and createTime is a string, so neither is parsed or formatted here.
 */
package org.bi.platform.service.dataview.bean;

/**
 * 报表模板信息
 */
public class TplInfoBean {

	private String tplId;
	private String tplName;
	private String tplConfig;
	private String createId;
	/**
	 * companyId is stored independently of createId, and this class does not link or check the
	 * two.
	 */
	private String companyId;
	private String createTime;

	public String getTplId() {
		return tplId;
	}

	public void setTplId(String tplId) {
		this.tplId = tplId;
	}

	public String getTplName() {
		return tplName;
	}

	public void setTplName(String tplName) {
		this.tplName = tplName;
	}

	public String getTplConfig() {
		return tplConfig;
	}

	public void setTplConfig(String tplConfig) {
		this.tplConfig = tplConfig;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
