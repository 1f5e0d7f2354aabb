// 登录替身（不是真正的单点登录/认证服务）：把种子用户的 UserSessionBean 放进会话。
package org.bi.stubs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 按请求参数 loginUserId（缺省取设置 stubs.login.user）从用户表读出种子用户，放入会话。
 */
@Component
public class LoginStubFilter implements Filter {

    @Value("${stubs.login.user}")
    private String defaultUser;

    private JdbcTemplate jdbc;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        jdbc = new JdbcTemplate(dataSource);
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpSession session = request.getSession();
        UserSessionBean bean = SessionInfoUtil.getUserSessBean(session);
        String userId = request.getParameter("loginUserId");
        if (userId == null && bean == null) {
            userId = defaultUser;
        }
        if (userId != null && (bean == null || !userId.equals(bean.getUserID()))) {
            session.setAttribute(SessionInfoUtil.USER_SESSION_KEY, load(userId, request.getRemoteAddr()));
        }
        chain.doFilter(req, res);
    }

    private UserSessionBean load(String userId, String ip) {
        Map<String, Object> row = jdbc.queryForMap(
                "select user_id, user_name, company_id, job_ids, mobile_num, email from bi.sys_user where user_id = ?", userId);
        List<String> projects = jdbc.queryForList("select pro_id from bi.sys_user_project where user_id = ?", String.class, userId);
        UserSessionBean bean = new UserSessionBean();
        bean.setUserID(userId);
        bean.setUserName((String) row.get("user_name"));
        bean.setCompanyId((String) row.get("company_id"));
        bean.setJobIdArray(((String) row.get("job_ids")).split(","));
        bean.setMobileNum((String) row.get("mobile_num"));
        bean.setEmail((String) row.get("email"));
        bean.setIpAddress(ip);
        bean.setPmProjectIdList(projects);
        return bean;
    }

    public void init(FilterConfig filterConfig) {
    }

    public void destroy() {
    }
}
