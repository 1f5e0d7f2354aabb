/*
 * Exercises the DataModule service bean against a live database: importing a table into a bi_store
 * temporary copy, direct connections, DACP-sourced tables, city-split tables, sharing with users,
 * helper calls and refusal of bad input. Most tests build a request bean with table() or
 * connect(), pass the bean the service returns to attrs() to get the column JSON a browser would
 * submit, then save it and check stored rows with count(). Data ids are recorded by track(), and
 * cleanUp() also picks up any config row named "dt…", so data sets saved here must be named with a
 * "dt" prefix to be removed.
 */
package org.bi.platform.service.resmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.bi.WebTestBase;
import org.bi.platform.bean.UserBean;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.DataShare;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.module.DataModule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据集：从数据库表导入、直连、DACP、共享（经 Spring Bean 调用）
 */
public class DataModuleTableTest extends WebTestBase {

    /**
     * Pairs of (key in the submitted column JSON, array property on the bean the service
     * returned); attrs() copies element i of each array into the i-th column object, so every
     * listed array needs at least columnNum entries.
     */
    private static final String[][] ATTR_KEYS = {{"attrName", "titleArr"}, {"fieldName", "fieldArr"}, {"attrType", "typeArr"},
        {"columnType", "columnTypeArr"}, {"filterType", "filterArr"}, {"colLength", "lengthArr"}, {"colScale", "scaleArr"}};

    @Autowired
    private DataModule dm;
    @Autowired
    private DataSource dataSource;
    private JdbcTemplate db;
    /**
     * Data ids created by the running test; JUnit 4 makes a fresh instance per test, so the list
     * starts empty each time.
     */
    private final List<String> ids = new ArrayList<String>();

    @Before
    public void setUpDb() {
        db = new JdbcTemplate(dataSource);
    }

    @After
    public void cleanUp() {
        // Also catches ids the test never tracked, such as the per-city configs saved from one
        // DACP table; an id listed twice only repeats deletes that find nothing.
        ids.addAll(db.queryForList("select data_id from bi.data_table_config where data_name like 'dt%'", String.class));
        for (String id : ids) {
            for (String t : new String[] {"data_table_config", "data_connect_config", "data_attr_config", "data_attr_origin", "data_share"}) {
                db.update("delete from bi." + t + " where data_id = ?", id);
            }
            // "if exists" lets ids without a temporary copy, or whose copy a delete call already
            // dropped, pass without error.
            db.execute("drop table if exists bi_store." + id + "_tmp");
        }
        // Removes the broken and deleted db_config rows that tests insert and the DACP
        // registration that addSingleDBInfo creates for u_b.
        db.update("delete from bi.db_config where db_id in ('DTBAD', 'DTGONE') or (create_id = 'u_b' and db_name = 'bi_source')");
        db.update("delete from bi.data_table_view where view_id = 'dt_view'");
        db.update("delete from bi.data_table_view_rel where view_id = 'dt_view'");
    }

    @Test
    public void getUserDBAndGetEtlDBListTheSeededDatabasesByJob() throws Exception {
        // seeded() keeps only SDB ids, so database rows added by other tests cannot change these
        // lists; the second argument narrows the result, e.g. u_a sees SDB001 by default but
        // SDB002 with "2".
        assertEquals("[SDB001]", seeded(dm.getUserDB(user("u_a"), null)));
        assertEquals("[SDB002]", seeded(dm.getUserDB(user("u_a"), "2")));
        assertEquals("[SDB003]", seeded(dm.getUserDB(user("u_c"), "1")));
        // For getEtlDB the second argument is a db id filter: u_b gets all three seeded databases,
        // u_a filtered to SDB002 gets just that one, u_p gets none.
        assertEquals("[SDB001, SDB002, SDB003]", seeded(dm.getEtlDB(user("u_b"), null)));
        assertEquals("[SDB002]", seeded(dm.getEtlDB(user("u_a"), "SDB002")));
        assertEquals("[]", seeded(dm.getEtlDB(user("u_p"), null)));
    }

    @Test
    public void tableIsImportedEditedSetToRegenerateAndDeleted() throws Exception {
        // Split type "0" imports a plain table; on success checkFlag is set and the rows are
        // copied into bi_store.<dataId>_tmp.
        TableConfigBean t = dm.creatFromTable("C001", "u_a", table("bi_source.sales", "SDB001", "0"), "add");
        String id = track(t.getDataId());
        assertTrue(t.isCheckFlag());
        assertEquals("[sale_id, city_code, city, product, amount, sale_date]", t.getColumnNameList().toString());
        // Index 4 is the amount column, whose type is reported with precision and scale.
        assertEquals("decimal(25,2)", t.getColumnTypeArr()[4]);
        assertEquals(2, count("bi_store." + id + "_tmp where city = '南京'"));
        t.setDataName("dt表");
        // Saving stores the config with import_state '0' and one attribute row per column with
        // import_type '2'.
        dm.saveTableInfo(t, attrs(t), "u_a", "C001");
        assertEquals("0", db.queryForObject("select import_state from bi.data_table_config where data_id = ?", String.class, id));
        assertEquals(6, count("bi.data_attr_config where import_type = '2' and data_id = '" + id + "'"));

        JSONObject edit = dm.getTableEditData(null, "C001", id, "u_a");
        assertEquals("success", edit.get("resFlag"));
        assertEquals("bi", edit.get("dbName"));
        // attrDatas holds AttrConfigBean objects; one is renamed and the whole list resubmitted as
        // JSON.
        List<AttrConfigBean> attrList = (List<AttrConfigBean>) edit.get("attrDatas");
        attrList.get(0).setAttrName("销售编号");
        TableConfigBean e = new TableConfigBean();
        e.setDataId(id);
        e.setDataName("dt表改");
        e.setUpdatePeriod("D");
        // Only id, name and update period are set on the edit bean; the rest of the config must
        // survive the save.
        assertEquals("success", dm.saveEditTableData(e, JSON.toJSONString(attrList), "u_a").get("resFlag"));
        assertEquals(1, count("bi.data_attr_config where attr_name = '销售编号' and data_id = '" + id + "'"));
        assertEquals(1, count("bi.data_table_config where data_name = 'dt表改' and update_period = 'D'"));

        // State '9' is forced first so the check below proves reGenerate resets it to '0'.
        db.update("update bi.data_table_config set import_state = '9' where data_id = ?", id);
        assertEquals("success", dm.reGenerate(id).get("resFlag"));
        assertEquals(1, count("bi.data_table_config where import_state = '0' and data_id = '" + id + "'"));
        // A db_config row with del_flag '1' counts as deleted, so both reGenerate and
        // getTableEditData refuse with a message once the config points to it.
        db.update("insert into bi.db_config (db_id, db_name, del_flag) values ('DTGONE', 'bi', '1')");
        db.update("update bi.data_table_config set db_id = 'DTGONE' where data_id = ?", id);
        assertEquals("重新生成设置失败，数据库源已被删除！", dm.reGenerate(id).get("msg"));
        assertEquals("源数据库已被删除，无法修改数据！", dm.getTableEditData(null, "C001", id, "u_a").get("msg"));

        // Deleting drops the temporary table and the config, so a later reGenerate on the same id
        // fails.
        assertEquals("success", dm.delTabelData("C001", id).get("resFlag"));
        assertEquals(0, count("information_schema.tables where table_name = '" + id + "_tmp'"));
        assertEquals("fail", dm.reGenerate(id).get("resFlag"));
    }

    @Test
    public void directConnectionPagesItsDataIsEditedAndDeleted() throws Exception {
        // The last argument is false here and true in the DACP test, where titles come back filled
        // with descriptive labels.
        ConnectConfigBean c = dm.creatFromTableDirect("C001", "u_a", connect("bi_source.sales", "SDB003"), "add", false);
        String id = track(c.getDataId());
        assertTrue(c.isCheckFlag());
        assertEquals(6, c.getColumnNum());
        dm.saveTableInfoDirect(c, "add", attrs(c), "u_a", "C001");
        assertEquals("bi_source.sales", dm.getConnectConfigTable(id).getDataTable());
        List<AttrConfigBean> attrList = dm.getConnectAttr(id);
        // The sixth column's label is "6", its 1-based position.
        assertEquals("6", attrList.get(5).getColumnLabel());

        // Page 2 with page size 4 over 6 rows: total 6, rows 6 − 4 = 2, totalPages = ceil(6 / 4) =
        // 2.
        JSONObject page2 = dm.queryColumnDataList("C001", "u_a", "5", id, null, 2, 4);
        assertEquals("6", page2.getString("total"));
        assertEquals(2, page2.getJSONArray("rows").size());
        assertEquals(2, page2.getIntValue("totalPages"));

        attrList.get(2).setAttrName("地市");
        ConnectConfigBean e = new ConnectConfigBean();
        e.setDataId(id);
        // Table type and one attribute name change together in a single save.
        e.setTableType("2");
        assertEquals("success", dm.saveEditTableDataDirect(e, JSON.toJSONString(attrList), "u_a").get("resFlag"));
        assertEquals("地市", dm.getConnectAttr(id).get(2).getAttrName());
        assertEquals("2", dm.getConnectConfigTable(id).getTableType());

        // A view linked to this data id must be removed by delConnectTabelData too, and a second
        // delete finds nothing and fails.
        db.update("insert into bi.data_table_view (view_id, view_name, db_id) values ('dt_view', 'dt视图', 'SDB003')");
        db.update("insert into bi.data_table_view_rel (view_id, data_id, data_table) values ('dt_view', ?, 'bi_source.sales')", id);
        assertEquals("bi", dm.getTableView("dt_view").getDbName());
        assertEquals("success", dm.delConnectTabelData(id).get("resFlag"));
        assertNull(dm.getConnectConfigTable(id));
        assertNull(dm.getTableView("dt_view"));
        assertEquals("fail", dm.delConnectTabelData(id).get("resFlag"));
    }

    @Test
    public void excuteTableTimeSqlForDBAnswersTheFirstValueOrError() throws Exception {
        // The query's first value is returned as a string, and "error" comes back both for bad SQL
        // and for an unreachable server.
        DBConfigBean src = dm.getEtlDB(user("u_a"), "SDB001").get(0);
        assertEquals("2026-02-10", dm.excuteTableTimeSqlForDB(src, "select max(sale_date) from bi_source.sales"));
        assertEquals("error", dm.excuteTableTimeSqlForDB(src, "select max(nothing) from bi_source.sales"));
        // Port 1 on the local host makes the connection itself fail.
        src.setDbUrl("jdbc:postgresql://127.0.0.1:1/bi");
        assertEquals("error", dm.excuteTableTimeSqlForDB(src, "select 1"));
    }

    @Test
    public void dacpDatabaseIsRegisteredOnceAndItsTableDescribed() throws Exception {
        // u_a already has SDB002 for bi_source, so its id is returned; u_b gets a new postgresql
        // row with interface_flag '2' and empty password, and a repeated call returns that same id
        // instead of adding a row.
        assertEquals("SDB002", dm.addSingleDBInfo("u_a", "bi_source").getDbId());
        DBConfigBean dacp = dm.addSingleDBInfo("u_b", "bi_source");
        assertEquals("postgresql", dacp.getDbType());
        assertEquals("", dacp.getDbPassword());
        assertEquals(1, count("bi.db_config where interface_flag = '2' and company_id = 'C001' and db_id = '" + dacp.getDbId() + "'"));
        assertEquals(dacp.getDbId(), dm.addSingleDBInfo("u_b", "bi_source").getDbId());
        Map<String, String> info = dm.getSingleDataTableInfo("u_b", "bi_source", "sales", dacp);
        assertEquals("bi_source", info.get("schemaName"));
        assertEquals("sales", info.get("dataCnName"));
    }

    @Test
    public void dacpTableIsImportedAndReadAgainForEditing() throws Exception {
        // The error info is the assertion message so a failed DACP import shows its reason; the
        // six source rows are copied to the temporary table.
        TableConfigBean t = dm.creatDacpTable("C001", "u_a", table("bi_source.sales", "SDB002", "0"), "add");
        String id = track(t.getDataId());
        assertTrue(t.getErrInfo(), t.isCheckFlag());
        assertEquals("城市编码", t.getTitleArr()[1]);
        assertEquals(6, count("bi_store." + id + "_tmp"));
        t.setDataName("dtDACP表");
        // A DACP save marks the config with interface_flag '1' and attribute rows with import_type
        // '6'.
        dm.saveDacpTableInfo(t, attrs(t), "u_a", "C001");
        assertEquals(1, count("bi.data_table_config where interface_flag = '1' and data_id = '" + id + "'"));
        assertEquals(6, count("bi.data_attr_config where import_type = '6' and data_id = '" + id + "'"));
        // "edit" with an existing data id rebuilds the definition, and the titles must match those
        // from the first import.
        TableConfigBean e = table("bi_source.sales", "SDB002", "0");
        e.setDataId(id);
        e = dm.creatDacpTable("C001", "u_a", e, "edit");
        assertTrue(e.isCheckFlag());
        assertEquals("城市编码", e.getTitleArr()[1]);
        ConnectConfigBean c = dm.creatFromTableDirect("C001", "u_a", connect("bi_source.sales", "SDB002"), "add", true);
        track(c.getDataId());
        assertEquals("销售日期", c.getTitleArr()[5]);
    }

    @Test
    public void dacpCityTableIsSavedOncePerCity() throws Exception {
        // Split type "1" with the CITYYYYYMMDD suffix makes the service store the name as a %city%
        // pattern, and the temporary copy holds three rows.
        TableConfigBean t = dm.creatDacpTable("C001", "u_a", table("bi_source.sales_CITYYYYYMMDD", "SDB002", "1"), "add");
        track(t.getDataId());
        assertTrue(t.getErrInfo(), t.isCheckFlag());
        assertEquals("bi_source.sales_%city%$", t.getDataTable());
        assertEquals(3, count("bi_store." + t.getDataId() + "_tmp"));
        t.setDataName("dt城市");
        dm.saveDacpTableInfo(t, attrs(t), "u_a", "C001");
        // One config is saved per city, its name suffixed with the city name and its table with
        // the city code; ordering by data_table keeps the list stable.
        assertEquals("[dt城市_南京:bi_source.sales_nj$, dt城市_苏州:bi_source.sales_sz$, dt城市_无锡:bi_source.sales_wx$]",
                db.queryForList("select data_name || ':' || data_table from bi.data_table_config where data_name like 'dt城市%' order by data_table",
                        String.class).toString());
        // Nine attribute rows in all across the three city configs; in LIKE the "_" matches any
        // single character.
        assertEquals(9, count("bi.data_attr_config a join bi.data_table_config t on t.data_id = a.data_id and t.data_name like 'dt城市_%'"));
    }

    @Test
    public void dacpHelpersAnswer() throws Exception {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("userName", "u_a");
        p.put("dbName", "bi_source");
        p.put("dataname", "region");
        assertTrue(dm.getDacpData(DynamicParam.DACP_FIELD_URL + "getFieldByUserDbDataName?", p).contains("省份"));
        // An unreachable URL yields an empty string rather than an exception.
        assertEquals("", dm.getDacpData("http://127.0.0.1:1/none?", p));
        // Encrypts a known text with DES/ECB/PKCS5Padding and Base64, so getDecryptedValue must
        // reverse exactly that scheme and key.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("DES_KEY_".getBytes(StandardCharsets.UTF_8), "DES"));
        assertEquals("秘密", dm.getDecryptedValue(Base64.getEncoder().encodeToString(des.doFinal("秘密".getBytes(StandardCharsets.UTF_8)))));
        assertEquals("DES_KEY_PLACEHOLDER", dm.fillChar("short", 8));
        // An 8-character key asked to length 10 is expected padded with "m".
        assertEquals("longkey1mm", dm.fillChar("longkey1", 10));
    }

    @Test
    public void sharingListsStaffOrCompanyUsersAndStoresShares() throws Exception {
        ConnectConfigBean c = connect("bi_source.region", "SDB003");
        c.setProId("P001");
        c = dm.creatFromTableDirect("C001", "u_a", c, "add", false);
        dm.saveTableInfoDirect(c, "add", attrs(c), "u_a", "C001");
        String id = track(c.getDataId());
        // With an empty filter the list for this data id holds u_b and u_c with department "--";
        // filtering by a name fragment or excluding ids through userIds gives only u_c with its
        // department.
        assertEquals("[u_b 李管理 --, u_c 王用户 --]", users(dm.queryUserList(new UserBean(), id, 1, 10)));
        UserBean byName = new UserBean();
        byName.setUserName("王");
        assertEquals("[u_c 王用户 数据部]", users(dm.queryUserList(byName, "dt_none", 1, 10)));
        UserBean others = new UserBean();
        others.setUserIds("u_a,u_b");
        assertEquals("[u_c 王用户 数据部]", users(dm.queryUserList(others, "dt_none", 1, 10)));

        DataShare share = new DataShare();
        share.setDataId(id);
        share.setUserIds("u_b,u_c");
        // Saving again replaces the previous share set, so after the second save u_b is no longer
        // listed.
        dm.saveUserRight(share, "u_a");
        assertEquals("[u_b 李管理 数据部, u_c 王用户 数据部]", users(dm.queryRightUserList("C001", id, 1, 10)));
        share.setUserIds("u_c");
        dm.saveUserRight(share, "u_a");
        assertEquals("[u_c 王用户 数据部]", users(dm.queryRightUserList("C001", id, 1, 10)));
    }

    @Test
    public void refusesTableNamesWithoutSchemaOrIllegalAndFailedConnections() throws Exception {
        // The name checks run in order: a schema is required, illegal characters are refused, then
        // the table must exist.
        assertEquals("数据库表名称检验失败,数据库表名称缺少模式名！", dm.creatFromTable("C001", "u_a", table("sales", "SDB001", "0"), "add").getErrInfo());
        assertEquals("数据库表名称检验失败,数据库表名称存在非法字符！", dm.creatFromTable("C001", "u_a", table("bi_source.sales;drop", "SDB001", "0"), "add").getErrInfo());
        assertEquals("没有该数据库表信息,请确认!", dm.creatFromTable("C001", "u_a", table("bi_source.nosuch", "SDB001", "0"), "add").getErrInfo());
        // DTGONE is not present here because cleanUp deletes it after the test that inserts it, so
        // creation fails.
        assertFalse(dm.creatFromTable("C001", "u_a", table("bi_source.sales", "DTGONE", "0"), "add").isCheckFlag());
        // Split storage "A" checks the storage field against the table's columns before the
        // storage SQL is checked.
        ConnectConfigBean split = connect("bi_source.sales_nj$", "SDB003");
        split.setTablesStorage("A");
        split.setStorageSql("select '20260228'");
        split.setStorageField("nosuch");
        assertEquals("您输入的分表存储字段【nosuch】在数据表中不存在！", dm.creatFromTableDirect("C001", "u_a", split, "add", false).getErrInfo());
        split.setStorageSql("select nothing");
        assertEquals("您输入的分表字段关联SQL有误，无法查询出需要的数据！", dm.creatFromTableDirect("C001", "u_a", split, "add", false).getErrInfo());

        // A config on port 1 exists but cannot connect, so creation reports failure instead of
        // throwing.
        db.update("insert into bi.db_config (db_id, db_name, db_type, db_driver, db_url, db_user, company_id, create_id)"
                + " values ('DTBAD', 'bi', 'postgresql', 'org.postgresql.Driver', 'jdbc:postgresql://127.0.0.1:1/bi', 'postgres', 'C001', 'u_a')");
        assertFalse(dm.creatFromTable("C001", "u_a", table("bi_source.sales", "DTBAD", "0"), "add").isCheckFlag());
    }

    /**
     * Returns the id so a test can record and use it in one expression.
     */
    private String track(String dataId) {
        ids.add(dataId);
        return dataId;
    }

    /**
     * The caller passes the table plus where clause; ids are spliced into that text directly.
     */
    private int count(String fromWhere) {
        return db.queryForObject("select count(*) from " + fromWhere, Integer.class);
    }

    private static TableConfigBean table(String dataTable, String dbId, String splitType) {
        TableConfigBean t = new TableConfigBean();
        t.setDataTable(dataTable);
        t.setDbId(dbId);
        t.setSplitType(splitType);
        t.setUpdatePeriod("I");
        return t;
    }

    private static ConnectConfigBean connect(String dataTable, String dbId) {
        ConnectConfigBean c = new ConnectConfigBean();
        c.setDataTable(dataTable);
        c.setDbId(dbId);
        c.setTablesStorage("0");
        return c;
    }

    /** 浏览器提交的列配置：取自建临时表时解析出的各列信息 */
    private static String attrs(Object bean) {
        // JSON.toJSON reads the bean through its getters, so columnNum and the arrays are those
        // the service filled.
        JSONObject b = (JSONObject) JSON.toJSON(bean);
        JSONArray out = new JSONArray();
        for (int i = 0; i < b.getIntValue("columnNum"); i++) {
            // orderId is 1-based; attrClass and isUsed are always "1".
            JSONObject a = new JSONObject().fluentPut("orderId", i + 1).fluentPut("attrClass", "1").fluentPut("isUsed", "1");
            for (String[] k : ATTR_KEYS) {
                a.put(k[0], b.getJSONArray(k[1]).get(i));
            }
            out.add(a);
        }
        return out.toJSONString();
    }

    private static String seeded(List<DBConfigBean> list) {
        List<String> ids = new ArrayList<String>();
        for (DBConfigBean d : list) {
            if (d.getDbId().startsWith("SDB")) {
                ids.add(d.getDbId());
            }
        }
        return ids.toString();
    }

    /**
     * Renders each user as "id name department" for one-string comparison.
     */
    private static String users(List<UserBean> list) {
        List<String> s = new ArrayList<String>();
        for (UserBean u : list) {
            s.add(u.getUserID() + " " + u.getUserName() + " " + u.getDepName());
        }
        return s.toString();
    }
}
