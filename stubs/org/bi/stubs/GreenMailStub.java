// 替身：邮件服务器（SendEmail 所连的 SMTP），由 GreenMail 提供，发件账号取 DynamicParam.EMAIL_SEND_LOGIN_NAME/PWD
package org.bi.stubs;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

@Component
public class GreenMailStub {

	private static volatile GreenMail greenMail;

	@Value("${stubs.enabled}")
	private boolean enabled;
	@Value("${DynamicParam.EMAIL_PORT}")
	private int port;
	@Value("${DynamicParam.EMAIL_FROM_ADDRESS}")
	private String fromAddress;
	@Value("${DynamicParam.EMAIL_SEND_LOGIN_NAME}")
	private String loginName;
	@Value("${DynamicParam.EMAIL_SEND_LOGIN_PWD}")
	private String loginPwd;

	@PostConstruct
	public void start() {
		if (!enabled) {
			return;
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.setUser(fromAddress, loginName, loginPwd);
		mail.start();
		greenMail = mail;
	}

	@PreDestroy
	public void stop() {
		if (greenMail != null) {
			greenMail.stop();
			greenMail = null;
		}
	}

	/** 运行中的 GreenMail（未启动时为 null）；测试用 getGreenMail().getReceivedMessages() 查看收到的邮件 */
	public static GreenMail getGreenMail() {
		return greenMail;
	}
}
