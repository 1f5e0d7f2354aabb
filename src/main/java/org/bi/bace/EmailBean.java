/*
 * Mutable holder of nine string fields for one outgoing mail message. Each field has a plain
 * getter and setter with no validation, trimming or defaults, so any field that is never set reads
 * as null.
 */
package org.bi.bace;

/**
 * 邮件发送信息
 */
public class EmailBean {

	/**
	 * The field is spelled emailSmpt here and in its accessors, so its JavaBeans property name is
	 * emailSmpt, and any binding by name must use that spelling.
	 */
	private String emailSmpt;
	private String fromAddress;
	private String sendLoginName;
	private String sendLoginPwd;
	private String emailSubject;
	private String emailBody;
	/**
	 * The attachment is held in two separate fields, a path and a name. This class does not join
	 * them or check whether they exist, so callers must keep the pair consistent.
	 */
	private String fileAffixPath;
	private String fileAffixName;
	private String sendToAddress;

	public String getEmailSmpt() {
		return emailSmpt;
	}

	public void setEmailSmpt(String emailSmpt) {
		this.emailSmpt = emailSmpt;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getSendLoginName() {
		return sendLoginName;
	}

	public void setSendLoginName(String sendLoginName) {
		this.sendLoginName = sendLoginName;
	}

	public String getSendLoginPwd() {
		return sendLoginPwd;
	}

	public void setSendLoginPwd(String sendLoginPwd) {
		this.sendLoginPwd = sendLoginPwd;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public String getFileAffixPath() {
		return fileAffixPath;
	}

	public void setFileAffixPath(String fileAffixPath) {
		this.fileAffixPath = fileAffixPath;
	}

	public String getFileAffixName() {
		return fileAffixName;
	}

	public void setFileAffixName(String fileAffixName) {
		this.fileAffixName = fileAffixName;
	}

	public String getSendToAddress() {
		return sendToAddress;
	}

	public void setSendToAddress(String sendToAddress) {
		this.sendToAddress = sendToAddress;
	}
}
