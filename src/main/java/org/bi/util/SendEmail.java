/*
 * Sends one HTML mail over authenticated SMTP through JavaMail, with an optional file attachment,
 * and reports the result as a boolean. Every setting comes from the EmailBean except the port,
 * which is taken from DynamicParam.EMAIL_PORT.
 */
package org.bi.util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bi.bace.EmailBean;
import org.bi.platform.param.DynamicParam;

/**
 * 邮件发送（SMTP，端口 DynamicParam.EMAIL_PORT，登录验证）
 */
public class SendEmail {

	private static final Logger logger = Logger.getLogger(SendEmail.class);

	/**
	 * 发送一封 HTML 邮件，fileAffixPath 不为空时附上该文件
	 * @return 发送成功为 true
	 */
	public static boolean sendEmail(final EmailBean bean) {
		Properties props = new Properties();
		props.put("mail.smtp.host", bean.getEmailSmpt());
		// The port is stored as a String because Properties.getProperty, which JavaMail uses,
		// returns null for values that are not strings.
		props.put("mail.smtp.port", String.valueOf(DynamicParam.EMAIL_PORT));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "30000");
		// The authenticator supplies the login name and password when the transport connects.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(bean.getSendLoginName(), bean.getSendLoginPwd());
			}
		});
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(bean.getFromAddress()));
			// The recipient string may hold several comma-separated addresses; a null address
			// throws NullPointerException, which this catch does not handle.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(bean.getSendToAddress().trim()));
			msg.setSubject(bean.getEmailSubject(), "UTF-8");
			msg.setSentDate(new Date());
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			// The body is always sent as a multipart, with or without an attachment.
			body.setContent(bean.getEmailBody(), "text/html;charset=UTF-8");
			multipart.addBodyPart(body);
			if (StringUtils.isNotBlank(bean.getFileAffixPath())) {
				MimeBodyPart affix = new MimeBodyPart();
				affix.attachFile(bean.getFileAffixPath());
				String name = StringUtils.isNotBlank(bean.getFileAffixName()) ? bean.getFileAffixName() : new File(bean.getFileAffixPath()).getName();
				// The attachment name is B-encoded in UTF-8 so that non-ASCII names survive in the
				// header.
				affix.setFileName(MimeUtility.encodeText(name, "UTF-8", "B"));
				multipart.addBodyPart(affix);
			}
			msg.setContent(multipart);
			Transport.send(msg);
			return true;
		} catch (MessagingException | IOException e) {
			logger.error("邮件发送失败：" + bean.getSendToAddress(), e);
			return false;
		}
	}
}
