/*
 * Checks the report designer's page and persistence endpoints for users with different jobs. It
 * covers saving and reading reports, dimension levels, labels, templates, expiry dates,
 * navigation, and the JSP that each page action forwards to. Before every test, cleanUp runs and
 * then report R, owned by u_b, is inserted; after the test cleanUp runs again. Besides R it
 * removes the report held in saved and every row named with the DVP prefix. model returns the
 * ModelAndView's model with the forwarded URL added under "jsp", and page returns just that URL.
 */
package org.bi.platform.service.dataview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.bi.WebTestBase;
import org.bi.util.DateUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 报表设计器的报表、页面与权限；自建报表 r_dvp（u_b 创建，未分享）
 */
public class DataViewPagesTest extends WebTestBase {

    /**
     * Owned by u_b and not shared, so u_c is refused unless it comes through a forward key.
     */
    private static final String R = "r_dvp";
    private static final String JSP = "/WEB-INF/view/platform/dataview/";

    @Autowired
    private DataSource ds;
    private JdbcTemplate jdbc;
    /**
     * Id of the report created by saveViewInfo. The non-null initial value gives the "in (?, ?)"
     * deletes a bound value in tests that never save.
     */
    private String saved = "-";

    @Before
    public void addReport() {
        jdbc = new JdbcTemplate(ds);
        // Clears rows left by an interrupted earlier run before inserting R again.
        cleanUp();
        jdbc.update("insert into bi.report_info (report_id, report_name, report_desc, data_id, data_type, app_type, company_id, create_id,"
                + " create_time, admin_time) values (?, 'DVP报表', 'DVP说明', 'd_demo', '1', '0', 'C001', 'u_b', '2026-01-01', '2026-01-01')", R);
    }

    @After
    public void cleanUp() {
        for (String t : new String[] {"report_info", "report_outliner", "report_label_rel"}) {
            // The table names come from the fixed array; only the report id values are bound.
            jdbc.update("delete from bi." + t + " where report_id in (?, ?)", R, saved);
        }
        // Templates, labels and levels made by the tests all carry the DVP prefix, so they can be
        // removed by name.
        jdbc.update("delete from bi.report_tpl where tpl_name like 'DVP%'");
        jdbc.update("delete from bi.report_label where label_name like 'DVP%'");
        jdbc.update("delete from bi.data_attr_level where level_name like 'DVP%'");
    }

    private MockHttpServletRequestBuilder dv(String user, String path, String... kv) {
        // Pairs the varargs into parameters in the same way as the other test classes; kv must
        // have an even length.
        MockHttpServletRequestBuilder b = as(user, "/platform/dataview/" + path + "/1");
        for (int i = 0; i < kv.length; i += 2) {
            b.param(kv[i], kv[i + 1]);
        }
        return b;
    }

    private JSONObject call(String user, String path, String... kv) throws Exception {
        return (JSONObject) json(dv(user, path, kv));
    }

    private String page(String user, String path, String... kv) throws Exception {
        // For a refusal the forwarded URL is "/WEB-INF//501.jsp".
        return (String) model(user, path, kv).get("jsp");
    }

    private Map<String, Object> model(String user, String path, String... kv) throws Exception {
        MvcResult r = mvc.perform(dv(user, path, kv)).andReturn();
        // Needs an action that returns a view; a response without a ModelAndView fails on
        // getModel. The "jsp" key is added to that same model map.
        Map<String, Object> m = r.getModelAndView().getModel();
        m.put("jsp", r.getResponse().getForwardedUrl());
        return m;
    }

    /** 新报表得到编号；数据集不存在时 dataDeletaFlag 为 1 */
    @Test
    public void saveViewInfoAndQueryViewInfo() throws Exception {
        // A thumbnail of about 40,000 characters checks that a long value comes back unchanged.
        String thumb = "data:image/png;base64," + new String(new char[40000]).replace('\0', 'A');
        JSONObject res = call("u_b", "saveViewInfo", "reportName", "DVP新报表", "dataId", "d_demo", "dataType", "1",
                "labelIds", "l_b", "thumbURL", thumb, "reportConfig", "{charts:[]}");
        // Kept so cleanUp also removes the new report.
        saved = res.getString("reportId");
        JSONObject info = call("u_b", "queryViewInfo", "reportId", saved);
        assertEquals("DVP新报表", info.getString("reportName"));
        assertEquals("l_b", info.getString("labelIds"));
        assertEquals(thumb, info.getString("thumbURL"));
        // 0 while dataset d_demo exists.
        assertEquals(0, info.getIntValue("dataDeletaFlag"));
        // Passing reportId updates the same report instead of creating another, and the name and
        // dataset change together.
        call("u_b", "saveViewInfo", "reportId", saved, "reportName", "DVP改名", "dataId", "d_none");
        info = call("u_b", "queryViewInfo", "reportId", saved);
        assertEquals("DVP改名", info.getString("reportName"));
        assertEquals(1, info.getIntValue("dataDeletaFlag"));
    }

    /** 维度层级 */
    @Test
    public void levelsAreSavedFoundAndDeleted() throws Exception {
        String info = "[{attrId:'a_demo2'},{attrId:'a_demo1'}]";
        // Without a levelId the call creates a level and returns its new id; the second call
        // passes that id and renames it.
        String id = call("u_b", "saveLevelInfo", "attrId", "a_demo2", "levelName", "DVP层级", "levelInfo", info).getString("levelId");
        call("u_b", "saveLevelInfo", "levelId", id, "attrId", "a_demo2", "levelName", "DVP层级2", "levelInfo", info);
        // u_a finds u_b's level by attribute, and the first row is the renamed one.
        JSONObject level = call("u_a", "findLevelListByAttrId", "attrId", "a_demo2").getJSONArray("rows").getJSONObject(0);
        assertEquals(id, level.getString("levelId"));
        assertEquals("DVP层级2", level.getString("levelName"));
        // With only attrId, and no name or level info, the save fails.
        assertEquals("fail", call("u_b", "saveLevelInfo", "attrId", "a_demo2").getString("result"));
        // u_c cannot delete u_b's level. The creator's delete succeeds, and deleting the same id
        // again fails.
        assertEquals("fail", call("u_c", "delLevelInfo", "levelId", id).getString("result"));
        assertEquals("success", call("u_b", "delLevelInfo", "levelId", id).getString("result"));
        assertEquals("fail", call("u_b", "delLevelInfo", "levelId", id).getString("result"));
    }

    /** 分类（重名为 repeat） */
    @Test
    public void labelsAreAddedListedAndDeleted() throws Exception {
        // Adding the same name a second time answers "repeat" instead of an id.
        String id = call("u_c", "addNewLabel", "labelName", "DVP分类").getString("labelId");
        assertEquals("repeat", call("u_c", "addNewLabel", "labelName", "DVP分类").getString("result"));
        // The save-report dialog's model lists the labels u_c can choose from.
        Map<String, Object> m = model("u_c", "saveViewPage");
        assertEquals(JSP + "component/save_report.jsp", m.get("jsp"));
        assertTrue(JSON.toJSONString(m.get("list")).contains("DVP分类"));
        // indicator-filter forwards without a "list" entry in its model.
        assertFalse(model("u_b", "indicator-filter").containsKey("list"));
        // u_b cannot delete u_c's label, but u_c can.
        assertEquals("fail", call("u_b", "deleteLabelById", "labelId", id).getString("result"));
        assertEquals("success", call("u_c", "deleteLabelById", "labelId", id).getString("result"));
        assertFalse(JSON.toJSONString(model("u_c", "saveViewPage").get("list")).contains("DVP分类"));
    }

    /** 编辑权：创建人与 A 岗位，其他人 /501 */
    @Test
    public void editIsForTheCreatorOrJobA() throws Exception {
        // chartId is passed through to the editor page.
        Map<String, Object> m = model("u_b", "edit", "reportId", R, "chartId", "c9");
        assertEquals(JSP + "index.jsp", m.get("jsp"));
        assertEquals("c9", m.get("chartId"));
        // u_a gets the editor through job A even though it is not the creator.
        assertEquals(JSP + "index.jsp", page("u_a", "edit", "reportId", R));
        assertEquals("/WEB-INF//501.jsp", page("u_c", "edit", "reportId", R));
        // appType 1 opens the real-time app page with isView 0, against the 1 that view sets
        // further down.
        m = model("u_b", "edit", "reportId", R, "appType", "1");
        assertEquals(JSP + "real-time-app.jsp", m.get("jsp"));
        assertEquals(0, m.get("isView"));
    }

    /** 跳转链接的 forwardReportKey：AES/ECB，EncryptByte 的密钥，URL 安全的 Base64 */
    private static String forwardKey(String reportId) throws Exception {
        // ECB with PKCS5 padding over the UTF-8 report id. The 16-character ASCII key gives
        // AES-128, and getUrlEncoder keeps the "=" padding.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("BiForwardKey2024".getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getUrlEncoder().encodeToString(aes.doFinal(reportId.getBytes(StandardCharsets.UTF_8)));
    }

    /** 浏览与穿透的访问权、跳转密钥、previewKey、实时应用、访问数 */
    @Test
    public void viewAndPenetrateShowCheckVisitRightsAndTheForwardedKey() throws Exception {
        // The creator's view goes to pc.jsp with copyFlag "1".
        Map<String, Object> m = model("u_b", "view", "reportId", R);
        assertEquals(JSP + "pc.jsp", m.get("jsp"));
        assertEquals(R, m.get("reportId"));
        assertEquals("1", m.get("copyFlag"));
        assertEquals(JSP + "pc.jsp", page("u_a", "view", "reportId", R));
        // u_c has no visit right on R, through view or through penetrate-show.
        assertEquals("/WEB-INF//501.jsp", page("u_c", "view", "reportId", R));
        assertEquals("/WEB-INF//501.jsp", page("u_c", "penetrate-show", "reportId", R));
        String key = forwardKey(R);
        // A key made from R itself lets u_c open both pages.
        assertEquals(R, model("u_c", "view", "forwardReportId", R, "forwardReportKey", key).get("reportId"));
        assertEquals(JSP + "penetrate-show.jsp", page("u_c", "penetrate-show", "forwardReportId", R, "forwardReportKey", key));
        // A key made for r_b1 does not unlock R.
        assertEquals("/WEB-INF//501.jsp", page("u_c", "view", "forwardReportId", R, "forwardReportKey", forwardKey("r_b1")));
        // A request with previewKey and no reportId passes the key into the model.
        assertEquals("pk", model("u_p", "view", "previewKey", "pk").get("previewKey"));
        // The appType parameter alone switches penetrate-show to the real-time app page.
        assertEquals(JSP + "real-time-app.jsp", page("u_b", "penetrate-show", "reportId", R, "appType", "1"));
        // With app_type stored as '1', view picks the real-time page without the parameter and
        // sets isView 1.
        jdbc.update("update bi.report_info set app_type = '1' where report_id = ?", R);
        m = model("u_b", "view", "reportId", R);
        assertEquals(JSP + "real-time-app.jsp", m.get("jsp"));
        assertEquals(1, m.get("isView"));
        // 6 matches the successful requests for R in this test, four views and two
        // penetrate-shows; the three 501 refusals are not counted.
        assertEquals(6, (int) jdbc.queryForObject("select visit_num from bi.report_outliner where report_id = ?", Integer.class, R));
        // Visit logs go to a table named by the current year and month, so the rows are deleted
        // there.
        jdbc.update("delete from bi.visit_log_" + DateUtil.getToday("yyyyMM") + " where report_id = ?", R);
    }

    /** 新建页、邮件开关、邮件页与普通页面 */
    @Test
    public void createEmailAndPlainPages() throws Exception {
        // dataId, tplId and the rest are copied into the editor page's model, and waterFlag is set
        // to "1".
        Map<String, Object> m = model("u_b", "create", "dataId", "d_demo", "dataName", "演示数据", "dataType", "1", "tplId", "tpl_demo");
        assertEquals(JSP + "index.jsp", m.get("jsp"));
        assertEquals("d_demo", m.get("dataId"));
        assertEquals("tpl_demo", m.get("tplId"));
        assertEquals("1", m.get("waterFlag"));
        // The e-mail switch depends on the user: "1" for u_b and "0" for u_p.
        assertEquals("1", call("u_b", "is-send-email").getString("openEmailFlag"));
        assertEquals("0", call("u_p", "is-send-email").getString("openEmailFlag"));
        // The e-mail page takes its title from R's report_name.
        m = model("u_b", "to-email", "reportId", R, "img", "data:x");
        assertEquals(JSP + "component/email.jsp", m.get("jsp"));
        assertEquals("DVP报表", m.get("title"));
        assertEquals("A", model("u_b", "set-global-filter", "type", "A").get("type"));
        // url-setting puts urlNavNum 5 in its model.
        assertEquals(5, model("u_b", "url-setting").get("urlNavNum"));
        // Pairs of action and JSP path under the dataview view folder.
        String[] pages = {"saveLevelPage", "component/save_level", "dataInfoPage", "component/data_info", "chooseDataPage",
            "component/choose_data", "tpl-page", "component/tpl_info", "real-time-app", "real-time-app", "openapi-grid",
            "component/openapi-grid", "indicator-filter", "component/indicator-filter", "url-setting", "component/url-setting"};
        // Steps by two through the action/JSP pairs.
        for (int i = 0; i < pages.length; i += 2) {
            assertEquals(JSP + pages[i + 1] + ".jsp", page("u_b", pages[i]));
        }
        // This action forwards into the myreport folder rather than dataview.
        assertEquals("/WEB-INF/view/platform/myreport/report-expiredate.jsp", page("u_b", "report-expiredate"));
    }

    /** 模板：A 岗位看全公司的，其他人看自己的 */
    @Test
    public void templatesAreSavedQueriedAndRead() throws Exception {
        // flag 1 when the template is saved; without tplConfig the flag is 0 and nothing is
        // expected to be listed.
        assertEquals(1, call("u_c", "save-tpl", "tplName", "DVP模板", "tplConfig", "{charts:[1]}").getIntValue("flag"));
        assertEquals(0, call("u_c", "save-tpl", "tplName", "DVP空").getIntValue("flag"));
        // The search on "DVP" returns u_c's own single template.
        JSONArray own = (JSONArray) json(dv("u_c", "query-tpl", "tplName", "DVP"));
        assertEquals(1, own.size());
        // u_a, with job A, sees templates of the whole company, including tpl_demo.
        String all = json(dv("u_a", "query-tpl", "rows", "100")).toString();
        assertTrue(all.contains("DVP模板") && all.contains("tpl_demo"));
        // u_b does not see u_c's template.
        assertFalse(json(dv("u_b", "query-tpl", "rows", "100")).toString().contains("DVP模板"));
        // Page 2 with 1 row returns one entry, so u_a sees at least two templates.
        assertEquals(1, ((JSONArray) json(dv("u_a", "query-tpl", "page", "2", "rows", "1"))).size());
        // The stored config comes back as the exact string that was saved.
        assertEquals("{charts:[1]}", call("u_c", "queryTplConfigById", "tplId", own.getJSONObject(0).getString("tplId"))
                .getString("tplConfig"));
    }

    /** 报表有效期 */
    @Test
    public void reportExpireDateIsQueriedAndEdited() throws Exception {
        // Sets an expiry date on R, which then shows in the creator's list.
        assertEquals("success", call("u_b", "edit-report-expireDate", "reportId", R, "expireDate", "2027-06-30").getString("result"));
        JSONArray mine = (JSONArray) json(dv("u_b", "query-report-expireDate", "reportName", "DVP"));
        assertEquals("2027-06-30", mine.getJSONObject(0).getString("expireDate"));
        // u_a sees u_b's report, while u_c sees none.
        assertEquals(1, ((JSONArray) json(dv("u_a", "query-report-expireDate", "reportName", "DVP"))).size());
        assertEquals(0, ((JSONArray) json(dv("u_c", "query-report-expireDate", "reportName", "DVP"))).size());
        // Page 2 of size 1 returns one row, so u_b's unfiltered list has at least two reports.
        assertEquals(1, ((JSONArray) json(dv("u_b", "query-report-expireDate", "page", "2", "rows", "1"))).size());
    }

    /** 导航 */
    @Test
    public void naviInfoAndLevels() throws Exception {
        // The navi object and its children come back together, and the children include report
        // names.
        JSONObject n = call("u_b", "get-navi-info", "naviId", "n_1");
        assertEquals("经营分析", n.getJSONObject("navi").getString("naviName"));
        assertTrue(n.getString("children").contains("城市销量分析"));
        // Without a naviId the children are the top-level entries, which include n_1.
        assertTrue(call("u_b", "get-navi-info").getString("children").contains("n_1"));
        // u_p gets no children under n_1.
        assertEquals(0, call("u_p", "get-navi-info", "naviId", "n_1").getJSONArray("children").size());
        // Level 2 under parent n_1 includes n_12.
        assertTrue(json(dv("u_b", "get-navi-level", "level", "2", "parentNaviId", "n_1")).toString().contains("n_12"));
    }
}
