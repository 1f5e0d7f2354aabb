/*
 * Calls AnalysisModule directly to check report lists, labels, the home page, focus, visits,
 * sharing and rights per user and job. Before each test, cleanUp runs and then report r_am is
 * inserted, owned by u_b, with label l_b and a navi row n_am under n_1. cleanUp removes r_am from
 * every table in TABLES and clears u_c's home rows. The ids helpers reduce lists to the reports in
 * KNOWN, so order assertions cover the seeded reports and r_am whatever else is in the database.
 */
package org.bi.platform.service.myreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.bi.WebTestBase;
import org.bi.platform.bean.UserBean;
import org.bi.platform.service.myreport.bean.ReportInfoBean;
import org.bi.platform.service.myreport.bean.ReportLabelBean;
import org.bi.platform.service.myreport.module.AnalysisModule;
import org.bi.util.DateUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * 我的分析（AnalysisModule）：种子报表 r_a1(u_a) r_b1 r_b2(u_b) r_c1 r_c2(u_c)；每个测试自建报表 r_am（u_b 创建，分类 l_b，导航 n_1 下的 n_am）
 */
public class AnalysisModuleTest extends WebTestBase {

    /**
     * The seeded reports plus the one inserted before each test.
     */
    private static final List<String> KNOWN = Arrays.asList("r_a1", "r_b1", "r_b2", "r_c1", "r_c2", "r_am");
    /**
     * Every table that may hold an r_am row after a test, keyed by report_id.
     */
    private static final String[] TABLES = {"report_info", "report_label_rel", "navi_config", "report_outliner",
            "report_foucs", "report_home", "report_share"};

    @Autowired
    private AnalysisModule am;
    @Autowired
    private DataSource ds;
    private JdbcTemplate jdbc;

    @Before
    public void addReport() {
        jdbc = new JdbcTemplate(ds);
        cleanUp();
        jdbc.update("insert into bi.report_info (report_id, report_name, company_id, create_id, create_time, admin_time)"
                + " values ('r_am', '测试报表', 'C001', 'u_b', '2026-01-01 00:00:00', '2026-01-01 00:00:00')");
        jdbc.update("insert into bi.report_label_rel values ('r_am', 'l_b')");
        jdbc.update("insert into bi.navi_config (navi_id, parent_navi_id, report_id, company_id) values ('n_am', 'n_1', 'r_am', 'C001')");
    }

    @After
    public void cleanUp() {
        for (String t : TABLES) {
            jdbc.update("delete from bi." + t + " where report_id = 'r_am'");
        }
        // setHome in homeFocusAndDelete also gives u_c a home row for r_c1, which the r_am delete
        // would not remove.
        jdbc.update("delete from bi.report_home where user_id = 'u_c'");
    }

    /** 报表列表（page 从 0 起） */
    private List<ReportInfoBean> list(String user, int page, int rows, String type, String labels, String text,
            String appType, String flag, String navi) throws Exception {
        // The ninth argument is passed as null; the result map's "reportList" entry is returned.
        return am.queryReportList(user(user), page, rows, type, labels, text, appType, flag, null, navi).get("reportList");
    }

    /** 列表中种子报表与 r_am 的编号（按返回顺序；其他测试留下的报表不计） */
    private List<String> ids(List<ReportInfoBean> l) {
        List<String> r = new ArrayList<String>();
        for (ReportInfoBean b : l) {
            if (KNOWN.contains(b.getReportId())) {
                r.add(b.getReportId());
            }
        }
        return r;
    }

    private List<String> ids(String user, String type) throws Exception {
        // One page of 100 rows with no label, keyword, app type, flag or navi filter.
        return ids(list(user, 0, 100, type, "", null, null, null, null));
    }

    private ReportInfoBean find(List<ReportInfoBean> l, String id) {
        for (ReportInfoBean b : l) {
            if (id.equals(b.getReportId())) {
                return b;
            }
        }
        return null;
    }

    private List<String> userIds(List<UserBean> l) {
        List<String> r = new ArrayList<String>();
        for (UserBean u : l) {
            r.add(u.getUserID());
        }
        return r;
    }

    /** 分类与列表按岗位 A/B/C 的可见范围，all 按 admin_time、date 按 create_time、visit 按访问数倒序；分页；评分、关注、缩略图 */
    @Test
    public void labelsAndReportListByJobAndType() throws Exception {
        // Labels are filtered to l_a, l_b and l_c, so labels made elsewhere don't change the
        // result.
        assertEquals("[l_a, l_b, l_c]", labelIds("u_a"));
        assertEquals("[l_b, l_c]", labelIds("u_b"));
        assertEquals("[l_c]", labelIds("u_c"));
        assertEquals("[r_a1, r_b2, r_b1, r_c2, r_c1, r_am]", ids("u_a", "all").toString());
        assertEquals("[r_b2, r_b1, r_c2, r_c1, r_am]", ids("u_b", "all").toString());
        // u_c sees its own two reports plus r_b2.
        assertEquals("[r_b2, r_c2, r_c1]", ids("u_c", "all").toString());
        assertEquals("[r_c2, r_c1, r_b2, r_b1, r_a1, r_am]", ids("u_a", "date").toString());
        List<ReportInfoBean> visit = list("u_b", 0, 100, "visit", "", null, null, null, null);
        // The visit order must not increase from one row to the next; a null count is treated as
        // 0.
        for (int i = 1; i < visit.size(); i++) {
            assertTrue(visits(visit.get(i - 1)) >= visits(visit.get(i)));
        }
        assertFalse(ids(visit).contains("r_a1"));
        List<ReportInfoBean> all = list("u_a", 0, 100, "all", "", null, null, null, null);
        // Pages 0 and 1 of size 2 joined together must equal the first 4 rows of the full list, so
        // page counts pages, not rows.
        List<ReportInfoBean> p = list("u_a", 0, 2, "all", "", null, null, null, null);
        p.addAll(list("u_a", 1, 2, "all", "", null, null, null, null));
        assertEquals(4, p.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(all.get(i).getReportId(), p.get(i).getReportId());
        }
        ReportInfoBean a1 = find(all, "r_a1");
        // Scores come back as strings, with "0" for a report without ratings.
        assertEquals("4.5", a1.getScore());
        assertEquals("3", find(all, "r_b1").getScore());
        assertEquals("0", find(all, "r_c1").getScore());
        assertTrue(find(all, "r_c1").isHasFoucs());
        assertFalse(a1.isHasFoucs());
        // Reports without a thumbnail get the default image path; r_c2 gets the open-API image
        // instead.
        assertEquals("/resources/platform/myhome/img/default.png", a1.getImgByte());
        assertEquals("/resources/platform/myhome/img/openapi.png", find(all, "r_c2").getImgByte());
        assertEquals("/resources/platform/myhome/img/default.png", find(all, "r_am").getImgByte());
        // Focus lists belong to the user: u_a follows r_c1, u_c follows r_b2, and u_b follows
        // nothing.
        assertEquals("[r_c1]", ids("u_a", "foucs").toString());
        assertEquals("[r_b2]", ids("u_c", "foucs").toString());
        assertEquals("[]", ids("u_b", "foucs").toString());
    }

    private int visits(ReportInfoBean b) {
        // A null visit count counts as 0.
        return b.getVisitCount() == null ? 0 : Integer.parseInt(b.getVisitCount());
    }

    private String labelIds(String user) throws Exception {
        List<String> r = new ArrayList<String>();
        for (ReportLabelBean l : am.queryLabelList(user(user))) {
            String id = l.getLabelId();
            // Keeps just the seeded label ids l_a, l_b and l_c.
            if (id.matches("l_[abc]")) {
                r.add(id);
            }
        }
        return r.toString();
    }

    /** 分类（须含全部所选）、导航（含下级）、关键字、应用类型、flag 1 本人 / 2 分享给本人 */
    @Test
    public void reportListFilters() throws Exception {
        // A report must carry every selected label; r_b1 is the one with both l_a and l_b.
        assertEquals("[r_b1]", ids(list("u_a", 0, 100, "all", "l_a,l_b", null, null, null, null)).toString());
        assertEquals("[r_b2, r_b1, r_am]", ids(list("u_a", 0, 100, "all", "l_b", null, null, null, null)).toString());
        // The navi filter includes child entries, so r_am, linked through n_am under n_1, is
        // listed.
        assertEquals("[r_a1, r_b1, r_am]", ids(list("u_a", 0, 100, "all", "", null, null, null, "n_1")).toString());
        assertEquals("[r_b2]", ids(list("u_c", 0, 100, "all", "", "周报", null, null, null)).toString());
        // appType "1" leaves r_c2 alone among the known reports.
        assertEquals("[r_c2]", ids(list("u_b", 0, 100, "date", "", null, "1", null, null)).toString());
        // flag "1" lists u_b's own reports; flag "2" lists reports shared to u_c.
        assertEquals("[r_b2, r_b1, r_am]", ids(list("u_b", 0, 100, "all", "", null, null, "1", null)).toString());
        assertEquals("[r_b2]", ids(list("u_c", 0, 100, "all", "", null, null, "2", null)).toString());
    }

    /** 首页、设首页、给用户设首页（同时分享）、关注/取消关注、删除报表（连同导航）、按编号取报表与分类 */
    @Test
    public void homeFocusAndDelete() throws Exception {
        // u_a's home list holds r_b1 and r_a1 with the same score and image values as the report
        // list.
        List<ReportInfoBean> home = am.queryMyHome(user("u_a"), null);
        assertEquals("[r_b1, r_a1]", ids(home).toString());
        assertEquals("4.5", home.get(1).getScore());
        assertEquals("/resources/platform/myhome/img/default.png", home.get(1).getImgByte());
        // "0" is the success answer. r_am is set on u_c's home, but that alone doesn't put r_am in
        // u_c's report list.
        assertEquals("0", am.setHome("r_am,r_c1", "u_c"));
        assertEquals("[r_am, r_c1]", ids(am.queryMyHome(user("u_c"), null)).toString());
        assertFalse(ids("u_c", "all").contains("r_am"));
        // Setting the home for a user also shares the report. u_c's home becomes just r_am, and
        // r_am joins u_c's list.
        assertEquals("0", am.setHomeUsers("r_am", "u_c", "u_b"));
        assertEquals("[r_am]", ids(am.queryMyHome(user("u_c"), null)).toString());
        assertTrue(ids("u_c", "all").contains("r_am"));
        // foucs adds r_am to u_a's focus list and sets hasFoucs; nofoucs takes it out again.
        assertEquals("0", am.foucs("r_am", "u_a"));
        assertEquals("[r_am, r_c1]", ids("u_a", "foucs").toString());
        assertTrue(find(list("u_a", 0, 100, "all", "", null, null, null, null), "r_am").isHasFoucs());
        assertEquals("0", am.nofoucs("r_am", "u_a"));
        assertEquals("[r_c1]", ids("u_a", "foucs").toString());
        assertEquals("测试报表", am.getReportById("r_am").getReportName());
        assertEquals("l_b", am.getLabelById("r_am").get(0).getLabelId());
        // Deleting the report also removes its navi_config rows and its home entries.
        assertEquals("0", am.delRep("r_am"));
        assertFalse(ids("u_a", "all").contains("r_am"));
        assertEquals("[]", ids(am.queryMyHome(user("u_c"), null)).toString());
        assertEquals(0, (int) jdbc.queryForObject("select count(*)::int from bi.navi_config where report_id = 'r_am'", Integer.class));
    }

    /** 记录访问（统计行、访问数、当月访问日志表），最近访问列表；保存缩略图 */
    @Test
    public void recordVisitAndSaveImg() throws Exception {
        // A unique User-agent ties the log rows to this test run.
        MockHttpServletRequest req = new MockHttpServletRequest();
        String agent = "junit" + System.nanoTime();
        req.addHeader("User-agent", agent);
        // Each call answers "1", and two calls raise the visit count to 2.
        assertEquals("1", am.recordVisit("r_am", "u_b", req));
        assertEquals("1", am.recordVisit("r_am", "u_b", req));
        assertEquals("2", find(list("u_b", 0, 100, "all", "", null, null, null, null), "r_am").getVisitCount());
        String table = "bi.visit_log_" + DateUtil.getToday("yyyyMM");
        // Both visits are logged in the current month's table with the browser string.
        assertEquals(2, (int) jdbc.queryForObject("select count(*)::int from " + table
                + " where report_id = 'r_am' and user_id = 'u_b' and browser_info = ?", Integer.class, agent));
        // The "new" list shows recent visits of the user who made them, so u_c's list lacks r_am.
        assertTrue(ids("u_b", "new").contains("r_am"));
        assertFalse(ids("u_c", "new").contains("r_am"));
        // The saved thumbnail path replaces the default image in every user's list.
        am.saveImg("r_am", "/thumb/am.png");
        assertEquals("/thumb/am.png", find(list("u_a", 0, 100, "all", "", null, null, null, null), "r_am").getImgByte());
        jdbc.update("delete from " + table + " where report_id = 'r_am'");
    }

    /** 选用户、分享（系统/APP）、可访问（未分享的拒绝，A 总可以）、可编辑（仅创建人与 A）、企业服务、导航 */
    @Test
    public void usersShareAndRights() throws Exception {
        // u_a's selectable users include u_b and u_c but neither u_a itself nor u_p.
        List<String> a = userIds(am.getUserInfo(null, user("u_a"), null, null, null));
        assertTrue(a.containsAll(Arrays.asList("u_b", "u_c")) && !a.contains("u_a") && !a.contains("u_p"));
        List<String> b = userIds(am.getUserInfo(null, user("u_b"), null, null, null));
        assertTrue(b.contains("u_c") && !b.contains("u_a"));
        // getUserInfo2 filters by a name fragment; getUserInfo3 narrows to the given user id.
        assertEquals("[u_c]", userIds(am.getUserInfo2("王", user("u_b"), null, null, null)).toString());
        assertTrue(userIds(am.getUserInfo2(null, user("u_c"), null, null, null)).containsAll(Arrays.asList("u_a", "u_b")));
        assertEquals("[u_c]", userIds(am.getUserInfo3(null, user("u_b"), "u_c", null, null)).toString());
        // r_b2's system share list is u_c, which matches r_b2 showing in u_c's lists.
        assertEquals("[u_c]", userIds(am.shareUserInfo("r_b2", "sys")).toString());
        String[] c = {"C"};
        // Before sharing, u_c with job C cannot visit r_am, while u_a with job A can.
        assertFalse(am.canVisit("r_am", "u_c", c));
        assertTrue(am.canVisit("r_am", "u_a", new String[] {"A"}));
        // Shares to u_c through the system channel and to no one through the app channel.
        assertEquals("0", am.share("r_am", "sys,app", "{\"sys\":[\"u_c\"],\"app\":[]}", "u_b"));
        assertEquals("[u_c]", userIds(am.shareUserInfo("r_am", "sys")).toString());
        assertEquals("[]", userIds(am.shareUserInfo("r_am", "app")).toString());
        assertTrue(am.canVisit("r_am", "u_c", c));
        assertTrue(ids("u_c", "all").contains("r_am"));
        // After the share, flag "2" lists r_am for u_c after r_b2.
        assertEquals("[r_b2, r_am]", ids(list("u_c", 0, 100, "all", "", null, null, "2", null)).toString());
        // Sharing does not grant editing: u_c still cannot edit r_am.
        assertFalse(am.canEdit("r_am", "u_c", c));
        assertTrue(am.canEdit("r_am", "u_b", new String[] {"B"}));
        // u_b with job B cannot edit u_c's r_c1, but u_a with job A can.
        assertFalse(am.canEdit("r_c1", "u_b", new String[] {"B"}));
        assertTrue(am.canEdit("r_c1", "u_a", new String[] {"A"}));
        // Company C001 has dataNoCopy "1"; an unknown company gives openWatermark "0".
        assertEquals("1", am.canCopy("C001").getDataNoCopy());
        assertEquals("0", am.canCopy("nope").getOpenWatermark());
        assertTrue(am.searchNavi("C001").size() >= 3);
    }
}
