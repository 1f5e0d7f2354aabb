/*
 * Mutable holder of four string fields with plain getters and setters. Each field is a String
 * rather than a boolean, so stored flag values are returned as given and an unset one reads as
 * null, not false.
 */
package org.bi.platform.service.frame.register.bean;

/**
 * 公司开通服务标志
 */
public class OpenServiceBean {

	private String dataNoCopy;
	private String openWatermark;
	private String smsCaptcha;
	private String openEmailFlag;

	public String getDataNoCopy() {
		return dataNoCopy;
	}

	public void setDataNoCopy(String dataNoCopy) {
		this.dataNoCopy = dataNoCopy;
	}

	public String getOpenWatermark() {
		return openWatermark;
	}

	public void setOpenWatermark(String openWatermark) {
		this.openWatermark = openWatermark;
	}

	public String getSmsCaptcha() {
		return smsCaptcha;
	}

	public void setSmsCaptcha(String smsCaptcha) {
		this.smsCaptcha = smsCaptcha;
	}

	public String getOpenEmailFlag() {
		return openEmailFlag;
	}

	public void setOpenEmailFlag(String openEmailFlag) {
		this.openEmailFlag = openEmailFlag;
	}
}
