/*
 * Drives UserController through MockMvc as seeded users: the info, account and safety pages,
 * head-picture upload and redirect, and saving the user name with a crop. Uploads and saves share
 * the session s, so the session user that save-user-info renames can be read back. init()
 * snapshots the upload directory; restore() deletes only files added since then and resets u_c's
 * name and picture and u_p's job.
 */
package org.bi.platform.service.sysmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sql.DataSource;

import org.bi.WebTestBase;
import org.bi.platform.bean.UserBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 用户信息维护 UserController 的测试；改动 u_c（用户名、头像）与 u_p（岗位），测试后还原并删除新建的头像文件
 */
public class UserControllerTest extends WebTestBase {

    /**
     * Every page is called below this path with "/1" appended.
     */
    private static final String U = "/platform/sysmanage/user/";
    /**
     * Resolved against the working directory, so the tests expect to run from the project root.
     */
    private static final File DIR = new File("src/main/webapp/upload/headpic");

    @Autowired
    private DataSource ds;
    private JdbcTemplate jdbc;
    private MockHttpSession s = new MockHttpSession();
    /**
     * Upload file names present before the test, so restore() leaves older files alone.
     */
    private List<String> before;

    @Before
    public void init() {
        jdbc = new JdbcTemplate(ds);
        before = files();
    }

    @After
    public void restore() {
        jdbc.update("update bi.sys_user set user_name = '王用户', head_pic = null where user_id = 'u_c'");
        jdbc.update("update bi.sys_user set job_ids = 'C' where user_id = 'u_p'");
        for (String f : files()) {
            if (!before.contains(f)) {
                new File(DIR, f).delete();
            }
        }
    }

    private List<String> files() {
        String[] names = DIR.list();
        // File.list() returns null when the directory does not exist; that counts as empty.
        return names == null ? Arrays.<String>asList() : Arrays.asList(names);
    }

    private MvcResult call(String user, String page) throws Exception {
        return mvc.perform(as(user, U + page + "/1")).andReturn();
    }

    /** 100x80 红底，(20,10) 起 30x40 绿框 */
    private static byte[] png() throws Exception {
        // The green box lies fully inside the red image, so cropping exactly (20,10) 30x40 must
        // give an all-green result.
        BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 100, 80);
        g.setColor(Color.GREEN);
        g.fillRect(20, 10, 30, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 以 u_c 上传，返回应答 */
    private JSONObject upload(byte[] bytes) throws Exception {
        // The part is named "file" and the session s is shared with save(), which then crops the
        // uploaded file.
        MockHttpServletRequestBuilder r = multipart(U + "upload-file/1").file(new MockMultipartFile("file", "p.png", "image/png", bytes))
                .param("loginUserId", "u_c").session(s);
        return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString());
    }

    /** 以 u_c 保存用户名并（operType 1 时）按 fileName x y w h 裁剪 */
    private String save(String name, String... params) throws Exception {
        MockHttpServletRequestBuilder r = post(U + "save-user-info/1").param("loginUserId", "u_c").param("userName", name).session(s);
        // Extra arguments are read as name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            r.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(mvc.perform(r).andReturn().getResponse().getContentAsString()).getString("flag");
    }

    private BufferedImage head() throws Exception {
        // head_pic holds a path relative to src/main/webapp.
        String pic = jdbc.queryForObject("select head_pic from bi.sys_user where user_id = 'u_c'", String.class);
        return ImageIO.read(new File("src/main/webapp", pic));
    }

    @Test
    public void infoShowsDepartmentAndJobsOnlyForCompanyUsers() throws Exception {
        // A company user gets department and job list; u_p gets neither, and the model has no
        // userJobList key.
        Map<String, Object> m = call("u_a", "info").getModelAndView().getModel();
        assertEquals("数据部", ((UserBean) m.get("userBean")).getDepName());
        assertEquals(Arrays.asList(JSON.parseObject("{jobId:'A',jobName:'超级管理员'}")), m.get("userJobList"));
        m = call("u_p", "info").getModelAndView().getModel();
        assertEquals("赵个人", ((UserBean) m.get("userBean")).getUserName());
        assertNull(((UserBean) m.get("userBean")).getDepName());
        assertFalse(m.containsKey("userJobList"));
    }

    @Test
    public void accountPagesRender() throws Exception {
        assertEquals("/WEB-INF/view/platform/sysmanage/user/account-info.jsp", call("u_a", "account").getResponse().getForwardedUrl());
        assertEquals("/WEB-INF/view/platform/sysmanage/user/account-sa.jsp", call("u_a", "accountSa").getResponse().getForwardedUrl());
    }

    @Test
    public void safetyMasksContactsAndGivesTransferRightToCompanyJobAOnly() throws Exception {
        Map<String, Object> m = call("u_a", "safety").getModelAndView().getModel();
        // Mobile keeps its first three and last four digits; email keeps its first character and
        // the domain.
        assertEquals("138****5678", m.get("mobileNum"));
        assertEquals("z****@example.com", m.get("email"));
        assertEquals(Arrays.asList(true, true, true, true), Arrays.asList(m.get("mobileNumFlag"), m.get("emailFlag"), m.get("transAuthFlag"), m.get("ipFlag")));
        assertEquals("127.0.0.1", ((JSONObject) m.get("ipAddress")).getString("ipAddress"));
        m = call("u_b", "safety").getModelAndView().getModel();
        assertEquals(Arrays.asList(false, false), Arrays.asList(m.get("transAuthFlag"), m.get("ipFlag")));
        assertFalse(m.containsKey("ipAddress"));
        // Job A alone does not grant u_p the transfer right.
        jdbc.update("update bi.sys_user set job_ids = 'A' where user_id = 'u_p'");
        assertEquals(false, call("u_p", "safety").getModelAndView().getModel().get("transAuthFlag"));
    }

    @Test
    public void uploadStoresThePictureAndGetUploadPicRedirectsToIt() throws Exception {
        byte[] bytes = png();
        JSONObject json = upload(bytes);
        assertEquals("succeed", json.getString("flag"));
        String name = json.getString("fileName");
        // The stored file must hold the uploaded bytes unchanged.
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(DIR, name).toPath())));
        MockHttpServletResponse res = mvc.perform(as("u_c", U + "get-upload-pic/1").param("serverFilePath", json.getString("serverFilePath"))
                .param("fileName", name)).andReturn().getResponse();
        assertEquals("/upload/headpic/" + name, res.getRedirectedUrl());
        // A fileName outside the upload directory redirects to the default picture instead of the
        // requested file.
        res = mvc.perform(as("u_c", U + "get-upload-pic/1").param("fileName", "../../WEB-INF/web.xml")).andReturn().getResponse();
        assertEquals("/resources/platform/myhome/img/default.png", res.getRedirectedUrl());
        // Bytes that are not an image are refused.
        assertEquals("fail", upload("text".getBytes()).getString("flag"));
        // 不是 multipart：不保存、不应答
        assertEquals("", mvc.perform(post(U + "upload-file/1").param("loginUserId", "u_c").param("file", "x")).andReturn().getResponse().getContentAsString());
        // Only the one accepted upload adds a file.
        assertEquals(before.size() + 1, files().size());
    }

    @Test
    public void saveUserInfoFiltersTheNameCropsThePictureAndRenamesTheSessionUser() throws Exception {
        String name = upload(png()).getString("fileName");
        // 裁剪框超出图片：不保存，用户名也不改
        assertEquals("fail", save("新名", "operType", "1", "fileName", name, "x", "90", "y", "70", "w", "30", "h", "40"));
        assertEquals("王用户", jdbc.queryForObject("select user_name from bi.sys_user where user_id = 'u_c'", String.class));
        // Markup is escaped and "alert" removed from the name; the cropped picture is saved and
        // the session user renamed too.
        assertEquals("succeed", save("<b>王alert用户</b>", "operType", "1", "fileName", name, "x", "20", "y", "10", "w", "30", "h", "40"));
        String saved = "&lt;b&gt;王用户&lt;/b&gt;";
        assertEquals(saved, jdbc.queryForObject("select user_name from bi.sys_user where user_id = 'u_c'", String.class));
        assertEquals(saved, SessionInfoUtil.getUserSessBean(s).getUserName());
        BufferedImage img = head();
        assertEquals(Arrays.asList(30, 40), Arrays.asList(img.getWidth(), img.getHeight()));
        // The mask drops alpha, so 0xff00 is pure green at both corners of the crop.
        assertEquals(Arrays.asList(0xff00, 0xff00), Arrays.asList(img.getRGB(0, 0) & 0xffffff, img.getRGB(29, 39) & 0xffffff));
    }
}
