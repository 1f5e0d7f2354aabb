/*
 * Exercises DataModule's column handling on a four-column, three-row CSV that is imported afresh
 * for every test under a new data id. importFile runs the import chain to get a temporary table
 * bi_store.<id>_tmp with columns col1..col4, the column attributes as a JSON array (attrs) and the
 * preview rows (rows). Tests edit these arrays in place to stand for what the page submits. Tests
 * that need a stored data set call save() first, which persists the attributes and builds a
 * storage table whose columns are named by attribute id. cleanUp drops both tables and deletes the
 * bi.* rows keyed by the id.
 */
package org.bi.platform.service.resmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.sql.DataSource;

import org.bi.WebTestBase;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableViewConfigBean;
import org.bi.platform.service.resmanage.module.DataModule;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.bi.util.UniqueCodeUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据集的列处理、编辑与删除、数据查看。
 * 每个测试先经导入流程（checkFile → copyFromFile → getColumnInfo → getColumnData）得到临时表与列属性；
 * save() 再 saveFileInfo，并像导入任务那样由临时表生成存储表（列名为属性编码）。
 */
public class DataModuleColumnTest extends WebTestBase {

    /**
     * Columns A..D load as col1..col4; in the assertions below, the city codes resolve through
     * DIM_CITY to 南京 (3201), 苏州 (3205) and 无锡 (3202).
     */
    private static final String CSV = "城市,产品,销量,金额\n3201,手机,10,1000.5\n3205,电脑,5,2500\n3202,手机,8,800.25\n";

    @Autowired
    private DataModule dataModule;
    @Autowired
    private DataSource dataSource;
    /**
     * Built in importFile from the injected data source and used for direct SQL setup and checks
     * that bypass DataModule.
     */
    private JdbcTemplate jdbc;
    private FileConfigBean file;
    /**
     * The new data id names both tables and keys every delete in cleanUp, so tests never share
     * rows.
     */
    private String id;
    /** 浏览器中的列属性（attrData）与列数据（columnData） */
    private JSONArray attrs;
    /**
     * Preview rows keyed by column label (A, B, ...), taken from the resArr of getColumnData.
     */
    private JSONArray rows;

    @Before
    public void importFile() throws Exception {
        jdbc = new JdbcTemplate(dataSource);
        File f = File.createTempFile("col", ".csv");
        // Written as UTF-8 because the header and values contain Chinese text.
        Files.write(f.toPath(), CSV.getBytes("UTF-8"));
        file = new FileConfigBean();
        id = UniqueCodeUtil.queryDataId(dataModule.getDAO());
        file.setDataId(id);
        file.setDataName("列测试" + id);
        file.setFileSuffix("csv");
        file.setCompanyId("C001");
        file = dataModule.copyFromFile("C001", "u_a", dataModule.checkFile(f, file));
        f.delete();
        // Fails with the error text if the check or copy did not succeed, so no test runs against
        // a half-built table.
        assertTrue(file.getErrInfo(), file.isCheckFlag());
        // 4 is the CSV's column count, and ColumnUtil supplies the list of column names of that
        // length.
        List<AttrConfigBean> list = dataModule.getColumnInfo(4, ColumnUtil.getColumnNameList(4), file, null, "C001");
        // Turned into a JSONArray so tests can edit attributes by index; attr(0) is column A.
        attrs = (JSONArray) JSON.toJSON(list);
        // "add" is the new-import mode used throughout; later calls take rows from this same
        // array.
        rows = dataModule.getColumnData("C001", file.getTableName(), list, id, "add").getJSONArray("resArr");
    }

    @After
    public void cleanUp() {
        jdbc.execute("drop table if exists bi_store." + id + ", bi_store." + id + "_tmp");
        // report_info is included because the edit test inserts a report row carrying this data
        // id.
        for (String t : new String[] {"data_attr_origin", "data_attr_config", "data_file_config", "api_table_config", "report_info"}) {
            jdbc.update("delete from bi." + t + " where data_id = ?", id);
        }
    }

    /**
     * Imitates the import job. saveFileInfo assigns attribute ids, then each colN of the temp
     * table is copied into a storage column named by the attr_id whose order_id is N; for example,
     * col3 becomes the id of attribute 3. Setting import_state to '9' lets the listing and edit
     * methods treat the data set as finished.
     */
    private void save() throws Exception {
        dataModule.saveFileInfo(file, attrs.toJSONString(), "u_a", "C001");
        // row_num is carried over so stored rows keep their import order.
        StringBuilder sql = new StringBuilder("create table bi_store." + id + " as select row_num");
        for (int i = 1; i <= 4; i++) {
            sql.append(", col").append(i).append(" as ").append(attrId(i));
        }
        jdbc.execute(sql + " from bi_store." + id + "_tmp");
        // With the temp table gone, getFileEditData has to rebuild it from the storage table.
        jdbc.execute("drop table bi_store." + id + "_tmp");
        jdbc.update("update bi.data_file_config set import_state = '9' where data_id = ?", id);
    }

    private String attrId(int orderId) {
        // order_id is 1-based, like the N in colN. queryForObject throws unless exactly one row
        // matches.
        return jdbc.queryForObject("select attr_id from bi.data_attr_config where data_id = ? and order_id = ?", String.class, id, orderId);
    }

    private JSONObject attr(int i) {
        return attrs.getJSONObject(i);
    }

    private String cell(JSONArray data, int row, String column) {
        return data.getJSONObject(row).getString(column);
    }

    /** 浏览器切换列类型或维度时提交的 changeData */
    private JSONObject change(String label, String field, String selectValue) {
        JSONObject c = new JSONObject();
        c.put("columnLabel", label);
        c.put("fieldName", field);
        c.put("selectValue", selectValue);
        c.put("dataId", id);
        // colLength and colScale give the decimal(10,2) type expected when a column is switched to
        // a number.
        c.put("colLength", 10);
        c.put("colScale", 2);
        return c;
    }

    private JSONObject customColumn(String fieldName) {
        JSONObject e = new JSONObject();
        e.put("columnLabel", "E");
        // attr_class '2' is the value the edit test looks up to find this column after saving.
        // fieldName is empty before processFunc runs and holds the bracketed formula when the
        // column is saved.
        e.put("attrClass", "2");
        e.put("fieldName", fieldName);
        e.put("filterType", "2");
        return e;
    }

    @Test
    public void processFuncComputesANewColumnFromTwoNumberColumns() {
        attrs.add(customColumn(""));
        // $C and $D refer to columns by label; processFunc rewrites them as [col3]+[col4] and
        // evaluates them per row. Row 1 gives 10 + 1000.5 = 1010.5 and row 2 gives 5 + 2500 =
        // 2505.
        JSONObject r = dataModule.processFunc("C001", id, 5, "$C+$D", attrs, rows);
        assertEquals("success", r.get("resFlag"));
        assertEquals("[col3]+[col4]", r.get("fileName"));
        assertEquals("decimal(40,3)", r.get("columnType"));
        JSONArray data = r.getJSONArray("columnDatas");
        assertEquals("1010.5", cell(data, 0, "E"));
        assertEquals("2505", cell(data, 1, "E"));
        assertEquals("808.25", cell(data, 2, "E"));
        // Concatenating a text column with a number column gives a text result (filterType '9'),
        // e.g. 手机-10 for row 1.
        r = dataModule.processFunc("C001", id, 5, "$B||'-'||$C", attrs, rows);
        assertEquals("success", r.get("resFlag"));
        assertEquals("9", r.get("filterType"));
        assertEquals("手机-10", cell(r.getJSONArray("columnDatas"), 0, "E"));
        // A raw field name such as col4 in place of a $label reference is refused.
        assertEquals("fail", dataModule.processFunc("C001", id, 5, "$C+col4", attrs, rows).get("resFlag"));
    }

    @Test
    public void formulaOverATextColumnFailsAndOverADimensionColumnFailsWithAMessage() {
        attrs.add(customColumn(""));
        // $B holds 手机 and 电脑, so arithmetic on it fails.
        assertEquals("fail", dataModule.processFunc("C001", id, 5, "$B+$C", attrs, rows).get("resFlag"));
        // Each of a text column type and attrType '3' alone makes the same arithmetic fail.
        // varchar(12) is restored before attrType changes, so the last case differs only by
        // attrType.
        attr(2).put("columnType", "text");
        assertEquals("fail", dataModule.processFunc("C001", id, 5, "$D*$C", attrs, rows).get("resFlag"));
        attr(2).put("columnType", "varchar(12)");
        attr(2).put("attrType", "3");
        assertEquals("fail", dataModule.processFunc("C001", id, 5, "$D*$C", attrs, rows).get("resFlag"));
        // Once A is a dimension, a formula over it returns filterFail with a message naming the
        // column, not the plain fail seen above.
        attr(0).put("filterType", "DIM_CITY");
        JSONObject r = dataModule.processFunc("C001", id, 5, "$A*2", attrs, rows);
        assertEquals("filterFail", r.get("resFlag"));
        assertTrue(r.getString("msg"), r.getString("msg").contains("引用列A已切换成维度"));
    }

    @Test
    public void getLastColumnDropsUnusedColumnsAndShowsDimensionLabels() {
        // Column A becomes a dimension and B is hidden by isUsed '0'. getLastColumn drops B from
        // each row and shows labels for A, while C keeps its raw value.
        attr(0).put("filterType", "DIM_CITY");
        attr(1).put("isUsed", "0");
        JSONArray data = dataModule.getLastColumn("C001", id, attrs, rows).getJSONArray("columnData");
        assertEquals("南京", cell(data, 0, "A"));
        assertEquals("无锡", cell(data, 2, "A"));
        assertFalse(data.getJSONObject(0).containsKey("B"));
        assertEquals("10", cell(data, 0, "C"));
    }

    @Test
    public void fileChangeTypeTurnsATextColumnIntoANumberWhenEveryValueIsANumber() {
        // selectValue '9' makes C text and reports attrType '3'. '2' makes it a number, which
        // succeeds because 10, 5 and 8 all parse, and the type comes from the length and scale in
        // change(). B fails because its values are words, and a formula field is refused.
        JSONObject r = dataModule.fileChangeType(change("C", "col3", "9"), rows, "C001");
        assertEquals("3", r.get("attrType"));
        r = dataModule.fileChangeType(change("C", "col3", "2"), rows, "C001");
        assertEquals("success", r.get("resFlag"));
        assertEquals("1", r.get("attrType"));
        assertEquals("decimal(10,2)", r.get("columnType"));
        assertEquals("数值", r.get("columnFilterTypeName"));
        assertEquals("fail", dataModule.fileChangeType(change("B", "col2", "2"), rows, "C001").get("resFlag"));
        assertEquals("fail", dataModule.fileChangeType(change("E", "[col3]+[col4]", "2"), rows, "C001").get("resFlag"));
        String tmp = "bi_store." + id + "_tmp";
        // The address case reads the temp table, so col2 is turned to text and filled with
        // addresses. With selectValue 'B', row 1 (3201) yields 广州 and row 2 yields 南京市.
        jdbc.execute("alter table " + tmp + " alter col2 type text; update " + tmp
                + " set col2 = case when col1 = '3201' then '广东广州' else '江苏省南京市玄武区' end");
        JSONArray data = dataModule.fileChangeType(change("B", "col2", "B"), rows, "C001").getJSONArray("columnDatas");
        assertEquals("广州", cell(data, 0, "B"));
        assertEquals("南京市", cell(data, 1, "B"));
    }

    @Test
    public void tableChangeTypeAndDimChange() {
        // The table variant formats the type as decimal(10, 2), with a space, unlike
        // fileChangeType. selectValue '7' on text column B fails, and dimChange maps the codes in
        // A through DIM_CITY.
        JSONObject r = dataModule.tableChangeType(change("D", "col4", "2"), rows, "C001");
        assertEquals("success", r.get("resFlag"));
        assertEquals("decimal(10, 2)", r.get("columnType"));
        assertEquals("fail", dataModule.tableChangeType(change("B", "col2", "7"), rows, "C001").get("resFlag"));
        assertEquals("fail", dataModule.tableChangeType(change("E", "[col3]+[col4]", "2"), rows, "C001").get("resFlag"));
        JSONArray data = dataModule.dimChange(change("A", "col1", "DIM_CITY"), rows, "C001").getJSONArray("columnData");
        assertEquals("南京", cell(data, 0, "A"));
        assertEquals("苏州", cell(data, 1, "A"));
    }

    @Test
    public void setCommonFieldNamesTheGroupAndStripsTheFormulaMarks() {
        // The group id GRP001 is resolved to its group name. The computed column's field
        // [col3]+[col4] loses its brackets, giving col3+col4.
        attr(0).put("groupId", "GRP001");
        attrs.add(customColumn("[col3]+[col4]"));
        List<AttrConfigBean> list = dataModule.setCommonField(attrs.toJSONString());
        assertEquals("基础信息", list.get(0).getGroupName());
        assertEquals("col3+col4", list.get(4).getFieldName());
    }

    @Test
    public void dimensionsAndCalibersAreListed() {
        // The lookups match a name fragment: '城' finds DIM_CITY, and '金额' finds caliber CAL001
        // under SDB001. SDB002 with no fragment yields an empty list.
        assertTrue(dataModule.getDimData("'P001'", "城").toJSONString().contains("{\"name\":\"城市\",\"value\":\"DIM_CITY\"}"));
        assertEquals("DIM_CITY", dataModule.getTableDimData("SDB001", "城").get(0).getDimId());
        assertTrue(dataModule.getTableDimData("SDB002", null).isEmpty());
        assertEquals("CAL001", dataModule.getAttrCaliberData("SDB001", "金额").get(0).getCaliberId());
    }

    @Test
    public void getFileEditDataRebuildsTheTemporaryTableAndShowsTheData() throws Exception {
        // getFileEditData rebuilds the temp table that save() dropped and returns rows by label.
        // The footer entry at index 3 describes column D as 金额, and the dimension list contains
        // DIM_CITY.
        save();
        JSONObject r = dataModule.getFileEditData("'P001'", "C001", id, "u_a");
        assertEquals("success", r.get("resFlag"));
        JSONArray data = r.getJSONArray("columnDatas");
        assertEquals("3205", cell(data, 1, "A"));
        assertEquals("电脑", cell(data, 1, "B"));
        assertEquals("2500", cell(data, 1, "D"));
        assertEquals("描述: 金额", cell(r.getJSONArray("footerDatas"), 3, "desc"));
        assertTrue(r.getJSONArray("dimDatas").toJSONString().contains("DIM_CITY"));
        assertEquals(id, ((FileConfigBean) r.get("fileConfigBean")).getDataId());
    }

    @Test
    public void queryColumnInfoAndDataReadsTheStorageTableWithFooters() throws Exception {
        save();
        // Reads the storage table, not the temp table, and reports 4 columns. getFooterData with
        // "2" joins the field name and the description with <br>.
        JSONObject r = dataModule.queryColumnInfoAndData("C001", id, false);
        assertEquals(4, r.get("columnNum"));
        assertEquals("800.25", cell(r.getJSONArray("columnDatas"), 2, "D"));
        List<AttrConfigBean> list = dataModule.queryColumnInfoByDataId(id, "C001");
        assertEquals("D", list.get(3).getColumnLabel());
        assertEquals("数值", list.get(3).getColumnFilterTypeName());
        assertEquals("名称: col1<br>描述: 城市", cell(dataModule.getFooterData(list, "2"), 0, "desc"));
    }

    @Test
    public void saveEditFileDataStoresTheAttributesUnlessAReportUsesTheDataSet() throws Exception {
        // Saved as attribute 5 and returned by queryColumnInfoByDataId as funcLabel $C+$D.
        // Removing it from the edit list and saving sets its is_used to '0' and keeps the row. The
        // same save records A as dimension DIM_CITY (filter_type '1') and renames B, and
        // import_state afterwards reads '1'.
        JSONObject sum = customColumn("[col3]+[col4]");
        sum.put("orderId", 5);
        attrs.add(sum);
        save();
        JSONArray edit = (JSONArray) JSON.toJSON(dataModule.queryColumnInfoByDataId(id, "C001"));
        assertEquals("$C+$D", edit.getJSONObject(4).get("funcLabel"));
        edit.remove(4);
        edit.getJSONObject(0).put("filterType", "DIM_CITY");
        edit.getJSONObject(1).put("attrName", "商品");
        file.setImportStateType("4");
        assertFalse(dataModule.queryUseData(id));
        assertEquals("success", dataModule.saveEditFileData(file, edit.toJSONString(), "u_a", "C001").get("resFlag"));
        assertEquals("1|DIM_CITY|商品|1", jdbc.queryForObject("select concat_ws('|', a.filter_type, a.dim_id, b.attr_name, f.import_state)"
                + " from bi.data_attr_config a join bi.data_attr_config b on b.data_id = a.data_id and b.order_id = 2"
                + " join bi.data_file_config f on f.data_id = a.data_id where a.data_id = ? and a.order_id = 1", String.class, id));
        assertEquals("0", jdbc.queryForObject("select is_used from bi.data_attr_config where data_id = ? and attr_class = '2'", String.class, id));
        // A report_info row pointing at this data id makes queryUseData true, and the same save is
        // then refused with 已经被使用.
        jdbc.update("insert into bi.report_info (report_id, report_name, data_id, data_type) values (?, '用它的报表', ?, '1')", id, id);
        assertTrue(dataModule.queryUseData(id));
        JSONObject r = dataModule.saveEditFileData(file, edit.toJSONString(), "u_a", "C001");
        assertEquals("fail", r.get("resFlag"));
        assertTrue(r.getString("msg").contains("已经被使用"));
    }

    @Test
    public void queryViewDataDescribesADataSetAndATableView() throws Exception {
        save();
        // Type "1" describes a data set by its column labels. Type "7" describes the table view
        // tv_demo, which joins two tables on city and lists five columns.
        JSONObject r = dataModule.queryViewData("C001", "1", id);
        assertEquals("城市", cell(r.getJSONArray("colModelList"), 0, "label"));
        assertEquals(file.getDataName(), ((FileConfigBean) r.get("configBean")).getDataName());
        r = dataModule.queryViewData("C001", "7", "tv_demo");
        TableViewConfigBean view = (TableViewConfigBean) r.get("configBean");
        assertEquals("销售明细,城市省份", view.getViewTable());
        assertEquals("city", view.getViewJoin());
        assertEquals(5, r.getJSONArray("colModelList").size());
    }

    @Test
    public void queryColumnDataListPagesTheDataSetWithinTheUsersDimensionRights() throws Exception {
        save();
        // Column 1 becomes a DIM_CITY dimension after save so that user rights apply, and result
        // rows are keyed by attribute id. u_a, with page size 2, sees all three rows: two pages,
        // with 无锡 (3202) alone on page 2. u_c sees only the 南京 and 苏州 rows.
        jdbc.update("update bi.data_attr_config set filter_type = '1', dim_id = 'DIM_CITY' where data_id = ? and order_id = 1", id);
        String city = attrId(1);
        JSONObject r = dataModule.queryColumnDataList("C001", "u_a", "1", id, "3", 2, 2);
        assertEquals(2, r.get("totalPages"));
        assertEquals(1, r.getJSONArray("rows").size());
        assertEquals("无锡", cell(r.getJSONArray("rows"), 0, city));
        r = dataModule.queryColumnDataList("C001", "u_c", "1", id, "2", 1, 10);
        assertEquals(2, r.getJSONArray("rows").size());
        assertEquals("南京", cell(r.getJSONArray("rows"), 0, city));
        assertEquals("苏州", cell(r.getJSONArray("rows"), 1, city));
        assertEquals("2500", cell(r.getJSONArray("rows"), 1, attrId(4)));
        // A text value that looks numeric, V1.10, comes back unchanged.
        jdbc.execute("alter table bi_store." + id + " alter " + attrId(2) + " type text; update bi_store." + id + " set " + attrId(2) + " = 'V1.10'");
        assertEquals("V1.10", cell(dataModule.queryColumnDataList("C001", "u_a", "1", id, "3", 1, 1).getJSONArray("rows"), 0, attrId(2)));
    }

    @Test
    public void queryTableViewColumnDataListJoinsTwoDataSetsWithinTheUsersDimensionRights() {
        // total comes back as a string. u_a sees 6 joined rows, so page 2 of size 4 holds 2. u_c
        // sees 4, each in 南京 or 苏州 with province 江苏, and a_tvs4 is checked against a
        // year-month-day pattern.
        JSONObject r = dataModule.queryTableViewColumnDataList("C001", "u_a", "5", "tv_demo", null, 2, 4);
        assertEquals("6", r.get("total"));
        assertEquals(2, r.getJSONArray("rows").size());
        r = dataModule.queryTableViewColumnDataList("C001", "u_c", "5", "tv_demo", null, 1, 10);
        assertEquals("4", r.get("total"));
        JSONArray data = r.getJSONArray("rows");
        for (int i = 0; i < 4; i++) {
            assertTrue(cell(data, i, "a_tvs1"), cell(data, i, "a_tvs1").matches("南京|苏州"));
            assertEquals("江苏", cell(data, i, "a_tvr1"));
            assertTrue(cell(data, i, "a_tvs4").matches("2026-0\\d-\\d\\d"));
        }
    }

    @Test
    public void getTableSqlAndGetJoinSqlBuildTheFromAndWhereOfAView() {
        // getTableSql lists each view table as schema.table alias, separated by commas. getJoinSql
        // gives the join condition between the aliases.
        List<TableViewConfigBean> tables = dataModule.getDAO().selectList("DataMapper.queryViewDataId", "tv_demo");
        assertEquals("bi_source.sales tv_sales,bi_source.region tv_region", dataModule.getTableSql(tables));
        assertEquals("tv_sales.city = tv_region.city", dataModule.getJoinSql(tables, "tv_demo"));
    }

    @Test
    public void delFileDataRemovesTheDataSetFromTheListsAndDropsItsTables() throws Exception {
        save();
        assertTrue(JSON.toJSONString(dataModule.queryFileDataList(user("u_a"), "", false)).contains(id));
        // Deleting removes the id from the listing and drops both tables, and a second delete of
        // the same id fails.
        assertEquals("success", dataModule.delFileData("C001", id).get("resFlag"));
        assertFalse(JSON.toJSONString(dataModule.queryFileDataList(user("u_a"), "", false)).contains(id));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*)::int from information_schema.tables"
                + " where table_schema = 'bi_store' and table_name in (?, ?)", Integer.class, id, id + "_tmp"));
        assertEquals("fail", dataModule.delFileData("C001", id).get("resFlag"));
    }

    @Test
    public void delOpenApiDataMarksTheOpenApiDataSetDeleted() {
        jdbc.update("insert into bi.api_table_config (data_id, data_name, company_id, import_state) values (?, '开放数据', 'C001', '9')", id);
        // Soft delete: the row stays with del_flag '1', and deleting it again fails.
        assertEquals("success", dataModule.delOpenApiData("C001", id).get("resFlag"));
        assertEquals("1", jdbc.queryForObject("select del_flag from bi.api_table_config where data_id = ?", String.class, id));
        assertEquals("fail", dataModule.delOpenApiData("C001", id).get("resFlag"));
    }
}
