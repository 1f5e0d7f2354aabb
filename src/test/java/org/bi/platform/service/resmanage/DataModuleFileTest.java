/*
 * Tests DataModule's upload checks, its import chain and the data-set lists as seen by different
 * users. Each import runs uploadFile, copyFromFile, getColumnInfo, getColumnData and saveFileInfo
 * on a three-column CSV, sent as csv, as tab-separated GBK txt or as an Excel workbook. Data sets
 * get a df_ name with a nanoTime suffix, which cleanUp uses to find and remove their tables and
 * rows. cleanUp also restores the static FILE_HANDLE_MODE that the storage-mode test changes.
 */
package org.bi.platform.service.resmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bi.WebTestBase;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.module.DataModule;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * DataModule 的数据集列表与文件导入；文件服务器为 stubs/ 中的替身。
 * 测试数据集名称以 df_ 开头，结束时删除。
 */
public class DataModuleFileTest extends WebTestBase {

    /**
     * The inferred types come out as [3, 1, 1]. Column types follow the widest values: varchar(2)
     * for the two-character names, decimal(3,0) for 200, and decimal(4,2) for 12.25 (two integer
     * digits plus two decimals).
     */
    private static final String CSV = "名称,数量,单价\n苹果,10,3.5\n香蕉,200,12.25\n橙子,3,0.5\n";

    @Autowired
    private DataModule dataModule;

    @Autowired
    private DataSource dataSource;

    private JdbcTemplate db() {
        // A new JdbcTemplate is cheap, and each one wraps the same injected data source.
        return new JdbcTemplate(dataSource);
    }

    /** 设置中的文件存储方式，测试后恢复 */
    private static final int MODE = DynamicParam.FILE_HANDLE_MODE;

    @After
    public void cleanUp() {
        DynamicParam.FILE_HANDLE_MODE = MODE;
        // The backslash escapes _, a LIKE wildcard, so only names starting with the literal df_
        // match.
        for (String id : db().queryForList("select data_id from data_file_config where data_name like 'df\\_%'", String.class)) {
            db().execute("drop table if exists bi_store." + id + ", bi_store." + id + "_tmp");
            for (String t : new String[] {"data_attr_origin", "data_attr_config", "data_share", "data_file_config"}) {
                db().update("delete from " + t + " where data_id = ?", id);
            }
        }
        // Removes the table data set that otherListsAndLookups inserts under a df_ name.
        db().update("delete from data_table_config where data_name like 'df\\_%'");
    }

    /** 把 CSV 写成 Excel 工作簿（数据行第2列起为数值单元格） */
    private static byte[] excel(Workbook wb, String csv) throws Exception {
        // The workbook passed in is closed together with the stream. The header row and the first
        // column stay strings, and every other cell is parsed as a double, so a non-number there
        // throws.
        try (Workbook w = wb; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            String[] lines = csv.split("\n");
            Sheet sheet = w.createSheet();
            for (int r = 0; r < lines.length; r++) {
                Row row = sheet.createRow(r);
                String[] v = lines[r].split(",");
                for (int c = 0; c < v.length; c++) {
                    if (r > 0 && c > 0) {
                        row.createCell(c).setCellValue(Double.parseDouble(v[c]));
                    } else {
                        row.createCell(c).setCellValue(v[c]);
                    }
                }
            }
            w.write(out);
            return out.toByteArray();
        }
    }

    private static FileConfigBean bean(String suffix, String dataId) {
        FileConfigBean b = new FileConfigBean();
        b.setCompanyId("C001");
        b.setDataId(dataId);
        // nanoTime keeps names distinct when one test imports several files, and the df_ prefix is
        // what cleanUp matches.
        b.setDataName("df_" + suffix + "_" + System.nanoTime());
        b.setFileSuffix(suffix);
        b.setFilePath(System.getProperty("java.io.tmpdir") + "/df-upload");
        return b;
    }

    private static File tmp(String content) throws Exception {
        File f = File.createTempFile("dff", ".csv");
        // Deleted when the JVM exits, not after each test.
        f.deleteOnExit();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private JSONObject upload(String opType, String suffix, byte[] content, String dataId) {
        // The suffix appears both in the uploaded file name and on the bean, and the content type
        // is left null.
        return dataModule.uploadFile(opType, new MockMultipartFile("file", "f." + suffix, null, content), bean(suffix, dataId));
    }

    /** uploadFile → copyFromFile → getColumnInfo → getColumnData → saveFileInfo，返回数据编码 */
    private String importFile(String suffix, byte[] content, String userId) throws Exception {
        JSONObject up = upload("add", suffix, content, null);
        assertEquals(up.toJSONString(), "success", up.getString("resFlag"));
        FileConfigBean b = (FileConfigBean) up.get("fileConfigBean");
        // uploadFile has already inferred types; copyFromFile then adds the SQL column types
        // asserted next.
        assertEquals("[3, 1, 1]", Arrays.toString(b.getTypeArr()));
        b = dataModule.copyFromFile("C001", userId, b);
        assertTrue(b.getErrInfo(), b.isCheckFlag());
        assertEquals("[varchar(2), decimal(3,0), decimal(4,2)]", Arrays.toString(b.getColumnTypeArr()));
        List<AttrConfigBean> attrs = dataModule.getColumnInfo(3, ColumnUtil.getColumnNameList(3), b, null, "C001");
        assertEquals("数量", attrs.get(1).getAttrName());
        assertEquals("数值", attrs.get(2).getColumnFilterTypeName());
        JSONObject data = dataModule.getColumnData("C001", b.getTableName(), attrs, b.getDataId(), "add");
        JSONArray rows = data.getJSONArray("resArr");
        assertEquals(3, rows.size());
        assertEquals("香蕉", rows.getJSONObject(1).getString("A"));
        assertEquals("12.25", rows.getJSONObject(1).getString("C"));
        dataModule.saveFileInfo(b, JSON.toJSONString(attrs), userId, "C001");
        // saveFileInfo leaves import_state '1'. The list tests raise it to '9', as the finished
        // import job would.
        assertEquals("1", db().queryForObject("select import_state from data_file_config where data_id = ?", String.class, b.getDataId()));
        assertEquals(Integer.valueOf(3), db().queryForObject("select count(*)::int from data_attr_config where data_id = ?"
                + " and column_type in ('varchar(2)', 'decimal(3,0)', 'decimal(4,2)')", Integer.class, b.getDataId()));
        return b.getDataId();
    }

    private static boolean has(List<?> list, String dataId) {
        // Matching the id as a quoted JSON string stops one id from matching inside a longer one.
        // A null list counts as not containing it.
        return list != null && JSON.toJSONString(list).contains("\"" + dataId + "\"");
    }

    private List<?> dataList(String user) throws Exception {
        return dataModule.queryDataList("df_", null, null, null, null, user(user), 1, 50);
    }

    private List<?> page(String user) throws Exception {
        FileConfigBean q = new FileConfigBean();
        q.setPageFileNum("1");
        q.setDataName("df_");
        // pageList is null when the user can see no data set, as asserted for u_c.
        return (List<?>) dataModule.queryFileDataListByPageNum(user(user), q).get("pageList");
    }

    @Test
    public void importedCsvTxtXlsxAreListedForCreatorAndJobAButNotForJobC() throws Exception {
        String id = importFile("csv", CSV.getBytes(StandardCharsets.UTF_8), "u_b");
        importFile("txt", CSV.replace(',', '\t').getBytes("GBK"), "u_b");
        importFile("xlsx", excel(new XSSFWorkbook(), CSV), "u_b");
        // 文件导入任务（不在本项目中）完成后状态为 9
        assertFalse(has(dataModule.queryFileDataList(user("u_b"), "df_", true), id));
        db().update("update data_file_config set import_state = '9' where data_id = ?", id);
        for (String u : new String[] {"u_a", "u_b"}) {
            assertTrue(u, has(dataModule.queryFileDataList(user(u), "df_", false), id));
            assertTrue(u, has(page(u), id));
            assertTrue(u, has(dataModule.getAllDataJObj(user(u), "df_").getJSONArray("importList"), id));
            assertTrue(u, dataModule.getAllDataIdMap(user(u)).containsKey(id));
            assertTrue(u, has(dataList(u), id));
        }
        assertFalse(has(dataModule.queryFileDataList(user("u_c"), "df_", false), id));
        assertNull(page("u_c"));
        assertFalse(has(dataModule.getAllDataJObj(user("u_c"), "df_").getJSONArray("importList"), id));
        assertFalse(dataModule.getAllDataIdMap(user("u_c")).containsKey(id));
        assertFalse(has(dataList("u_c"), id));
        // 共享给 u_c 后 u_c 可见
        db().update("insert into data_share (data_id, user_id) values (?, 'u_c')", id);
        assertTrue(has(dataModule.queryFileDataList(user("u_c"), "df_", true), id));
        assertTrue(has(dataList("u_c"), id));
        FileConfigBean state = new FileConfigBean();
        state.setDataType("1");
        state.setDataId(id);
        // With dataType "1" the current import_state comes back in the dataType field.
        assertEquals("9", dataModule.ajaxQueryDataState(state).getString("dataType"));
        // One call raises the stored hit count to 1.
        dataModule.setHitCount("1", id);
        assertEquals(Integer.valueOf(1), db().queryForObject("select hit_count from data_file_config where data_id = ?",
                Integer.class, id));
    }

    @Test
    public void fileChecksFindTypesLengthsAndRefuseBadFiles() throws Exception {
        // Date columns get type 2, '007' keeps its leading zeros as text (3), and the signed
        // decimal gets 1. 金额 gets length 4 and scale 1, enough for 300 with the one decimal place
        // of -1.5. In valuesStr the quoted cell keeps its comma, the empty cell becomes null, and
        // each tuple ends with its 1-based row number.
        File f = tmp("日期,编码,金额,备注\n2026-01-05,007,-1.5,\"含,逗号\"\n2026/02/01,12,300,\n");
        FileConfigBean b = dataModule.checkFile(f, bean("csv", null));
        assertTrue(b.isCheckFlag());
        assertEquals("[2, 3, 1, 3]", Arrays.toString(b.getTypeArr()));
        assertEquals("[6, 9, 2, 9]", Arrays.toString(b.getFilterArr()));
        assertEquals("[10, 3, 4, 4]", Arrays.toString(b.getLengthArr()));
        assertEquals("[0, 0, 1, 0]", Arrays.toString(b.getScaleArr()));
        assertEquals("('2026-01-05','007','-1.5','含,逗号',1),('2026/02/01','12','300',null,2)", b.getValuesStr());
        // A ragged row, a header with no data, an empty file and an empty header cell are each
        // reported as checkFail with the message shown.
        String[][] bad = {{"a,b\n1,2\n3\n", "第3行有1列数据，与标题行的2列不一致！"}, {"a,b\n", "文件中只有标题行，没有数据！"},
            {"", "文件内容为空！"}, {"a,\n1,2\n", "标题行第2列的标题为空！"}};
        for (String[] c : bad) {
            JSONObject up = upload("add", "csv", c[0].getBytes("UTF-8"), null);
            assertEquals("checkFail", up.getString("resFlag"));
            assertEquals(c[1], up.getString("msg"));
        }
        // CSV bytes sent with the .xls suffix are refused as not being Excel.
        assertEquals("文件不是有效的Excel文件！", upload("add", "xls", CSV.getBytes("UTF-8"), null).getString("msg"));
        FileConfigBean xls = (FileConfigBean) upload("add", "xls", excel(new HSSFWorkbook(), CSV), null).get("fileConfigBean");
        // A workbook gives the same types as the CSV, with lengths 2, 3 and 4 from the same
        // values.
        assertEquals("[3, 1, 1][2, 3, 4]", Arrays.toString(xls.getTypeArr()) + Arrays.toString(xls.getLengthArr()));
    }

    @Test
    public void editedFileIsCheckedAgainstTheSavedColumns() throws Exception {
        String id = importFile("csv", CSV.getBytes(StandardCharsets.UTF_8), "u_b");
        // The new file must match the saved columns in count and type, and no value may be longer
        // than the saved length. 梨 (1 character) fits varchar(2) but 猕猴桃 (3) does not. Header
        // titles may differ, and the append mode is checked the same way.
        assertTrue(dataModule.checkEditFile(dataModule.checkFile(tmp("x,y,z\n梨,5,1.5\n"), bean("csv", id)), id, "C001").isCheckFlag());
        assertEquals("success", upload("edit", "csv", "x,y,z\n梨,5,1.5\n".getBytes("UTF-8"), id).getString("resFlag"));
        assertEquals("当前修改文件第1列长度为3!原文件长度为2!",
                upload("edit", "csv", "x,y,z\n猕猴桃,5,1.5\n".getBytes("UTF-8"), id).getString("msg"));
        assertEquals("当前修改文件第2列类型为字符型!原文件类型为数值型!",
                upload("append", "csv", "x,y,z\n梨,五,1.5\n".getBytes("UTF-8"), id).getString("msg"));
        assertEquals("当前修改文件实际存在2列数据!按原文件格式应该有3列数据!",
                upload("edit", "csv", "x,y\n梨,5\n".getBytes("UTF-8"), id).getString("msg"));
        FileConfigBean titles = new FileConfigBean();
        titles.setTitleArr(new String[] {"品名", "件数", "价格"});
        // The attribute names come from the new titles, while the original column types are kept.
        List<AttrConfigBean> cols = dataModule.queryColumnInfoByFile(id, "C001", "1", titles);
        assertEquals("件数", cols.get(1).getAttrName());
        assertEquals("C", cols.get(2).getColumnLabel());
        assertEquals("decimal(4,2)", cols.get(2).getOriginColumnType());
    }

    @Test
    public void hdfsAndFastDfsModesStoreTheFileOnTheirServer() throws Exception {
        for (int mode : new int[] {0, 2}) {
            // The static mode is changed in place; cleanUp restores it.
            DynamicParam.FILE_HANDLE_MODE = mode;
            assertEquals("success", upload("add", "csv", CSV.getBytes("UTF-8"), null).getString("resFlag"));
        }
    }

    @Test
    public void otherListsAndLookups() throws Exception {
        assertEquals("欢迎使用数据分析平台", dataModule.getMsgInfo(user("u_b")).getMsgInfo());
        for (String u : new String[] {"u_a", "u_b", "u_c"}) { // l_demo：u_b 建，共享给 u_c
            // l_demo is visible to u_a, u_b and u_c, but not to u_p.
            assertTrue(u, has(dataModule.getDataLinkBeanList(user(u), "演示", true), "l_demo"));
        }
        assertFalse(has(dataModule.getDataLinkBeanList(user("u_p"), null, false), "l_demo"));
        assertTrue(JSON.toJSONString(dataModule.queryClassifyList("SDB001", null)).contains("CLS001"));
        assertTrue(JSON.toJSONString(dataModule.queryClassifyList(null, "'P001'")).contains("CLS001"));
        FileConfigBean state = new FileConfigBean();
        state.setDataType("3");
        state.setDataId("l_demo");
        assertEquals("9", dataModule.ajaxQueryDataState(state).getString("dataType"));
        assertTrue(JSON.toJSONString(dataModule.queryGroup(null, "SDB001")).contains("GRP001"));
        assertEquals("基础信息", dataModule.queryGroup("基础", "SDB001").get(0).getGroupName());
        assertEquals("bi", dataModule.getDBName("SDB001"));
        // Provinces are compared by label and cities by code, each in the order returned.
        assertEquals("[\"江苏省\",\"浙江省\"]", JSON.toJSONString(dataModule.queryProvince().stream()
                .map(o -> ((JSONObject) o).getString("label")).toArray()));
        assertEquals("[\"南京市\",\"无锡市\",\"苏州市\"]", JSON.toJSONString(dataModule.queryCity("江苏省").stream()
                .map(o -> ((JSONObject) o).getString("code")).toArray()));
        ConnectConfigBean c = new ConnectConfigBean();
        c.setTypeArr(new String[] {"3", "1"});
        c.setLengthArr(new int[] {20, 12});
        c.setScaleArr(new int[] {0, 2});
        c.setTitleArr(new String[] {"城市", "金额"});
        c.setFieldArr(new String[] {"city", "amount"});
        c.setColumnTypeArr(new String[] {"varchar(20)", "decimal(12,2)"});
        c.setFilterArr(new String[] {"DIM_CITY", "2"});
        // A dimension filter shows the dimension's name (城市) as its filter-type name, and each
        // field name is taken from fieldArr.
        List<AttrConfigBean> attrs = dataModule.getColumnInfoDirect(2, ColumnUtil.getColumnNameList(2), c, "C001");
        assertEquals("城市", attrs.get(0).getColumnFilterTypeName());
        assertEquals("amount", attrs.get(1).getFieldName());
        // 数据库表数据集：u_b 建的表 A、B 可见，C 不可见
        db().update("insert into data_table_config (data_id, data_name, company_id, db_id, import_state, del_flag, create_id,"
                + " create_time) values ('df_t1', 'df_表', 'C001', 'SDB001', 'A', '0', 'u_b', '2026-01-01 00:00:00')");
        TableConfigBean q = new TableConfigBean();
        q.setPageTableNum("1");
        q.setDataName("df_");
        for (String u : new String[] {"u_a", "u_b"}) {
            assertTrue(u, has(dataModule.queryTableDataList(user(u), "df_", true), "df_t1"));
            assertTrue(u, has((List<?>) dataModule.queryTableDataListByPageNum(user(u), q).get("pageList"), "df_t1"));
            assertTrue(u, dataModule.getAllDataIdMap(user(u)).containsKey("df_t1"));
        }
        assertFalse(has(dataModule.queryTableDataList(user("u_c"), "df_", true), "df_t1"));
        // Type "2" makes setHitCount update data_table_config, not data_file_config.
        dataModule.setHitCount("2", "df_t1");
        assertEquals(Integer.valueOf(1), db().queryForObject("select hit_count from data_table_config where data_id = 'df_t1'",
                Integer.class));
    }
}
