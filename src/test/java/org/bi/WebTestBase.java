/*
 * Runs each test against the full Spring context in a mock servlet environment. Before every test
 * it builds MockMvc with the login stub filter in front; helpers send GET requests as a chosen
 * seed user, parse responses as JSON, and fetch that user's session bean for service-level tests.
 */
package org.bi;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.bi.stubs.LoginStubFilter;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;

/**
 * 测试基类：web.xml 加载的 Spring 上下文 + 登录替身过滤器，连真实的 PostgreSQL
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("classpath:spring-context.xml")
public abstract class WebTestBase {

    @Autowired
    protected WebApplicationContext wac;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        // Rebuilt before every test so no request state carries over between tests.
        mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(wac.getBean(LoginStubFilter.class)).build();
    }

    /** 以种子用户身份发 GET 请求 */
    protected MockHttpServletRequestBuilder as(String userId, String url) {
        // The user is named by the loginUserId request parameter for the stub filter.
        return get(url).param("loginUserId", userId);
    }

    /** 请求并把响应体解析为 JSON */
    protected Object json(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parse(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    /** 服务层测试用的会话用户（与登录替身读到的相同） */
    protected UserSessionBean user(String userId) throws Exception {
        MockHttpSession session = new MockHttpSession();
        // This request only serves to run the stub filter against the given session; its response
        // is ignored and the user is read from the session afterwards.
        mvc.perform(as(userId, "/platform/none").session(session));
        return SessionInfoUtil.getUserSessBean(session);
    }
}
