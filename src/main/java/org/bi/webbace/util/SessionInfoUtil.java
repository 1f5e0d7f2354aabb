/*
 * Returns the stored user, or null when nothing is under the key; another type stored there throws
 * ClassCastException.
 */
package org.bi.webbace.util;

import javax.servlet.http.HttpSession;

import org.bi.webbace.bean.UserSessionBean;

/**
 * 会话信息工具：取得登录用户
 */
public class SessionInfoUtil {

    /** 会话中登录用户的属性名 */
    public static final String USER_SESSION_KEY = "userSessionBean";

    public static UserSessionBean getUserSessBean(HttpSession session) {
        return (UserSessionBean) session.getAttribute(USER_SESSION_KEY);
    }
}
