/*
 * Exercises the report designer's data endpoints under /platform/dataview through MockMvc. It
 * covers the dataset attribute tree, detail and cross-table paging, drill-down under filters and
 * dimension rights, chart series, dataset previews, and image, xlsx and pptx downloads. dv builds
 * each request by appending "/1" to the path and pairing the varargs into parameters; call reads
 * the answer as a JSON object and bytes reads it as raw bytes. Every instance gets its own random
 * reportId, so cleanUp can remove the download-log rows the test wrote. The expected values are
 * tied to the rows of datasets d_demo and d_dv in the test database.
 */
package org.bi.platform.service.dataview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bi.WebTestBase;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 报表设计器 DataViewController 的数据接口
 */
public class DataViewControllerTest extends WebTestBase {

    /**
     * Detail-table spec with a city dimension and a sales measure. The attrName values become the
     * xlsx header cells, which is why the detail export has "销量" in its header row.
     */
    private static final String DEMO_COLUMNS = "{rowsData:[{attrId:'a_demo1',attrName:'城市'},{attrId:'a_demo3',attrName:'销量'}]}";
    /**
     * Cross-table spec: a_demo1 on rows, a_demo2 on columns and two measures. The generated fields
     * are named c{column value index}_m{measure index}, so two product values and two measures
     * give c0_m0 through c1_m1.
     */
    private static final String CROSS = "{rowsData:[{attrId:'a_demo1'}],colsData:[{attrId:'a_demo2'}],"
            + "measuresData:[{attrId:'a_demo3'},{attrId:'a_demo4',aggr:'sum'}]}";

    /**
     * The random suffix keeps this run's log rows apart from any other run's, so count-email
     * starts from zero in each test.
     */
    private final String reportId = "r_dv_" + UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    private DataSource dataSource;

    @After
    public void cleanUp() {
        // As an @After method it also runs after a failing test, so leftover rows cannot inflate
        // downLoadCount in later runs.
        new JdbcTemplate(dataSource).update("delete from bi.report_download_log where report_id = ?", reportId);
    }

    /** /platform/dataview/{path}/1，kv：参数名、值交替 */
    private MockHttpServletRequestBuilder dv(String user, String path, String... kv) {
        // kv must hold name/value pairs; an odd length throws ArrayIndexOutOfBoundsException when
        // the last key is read.
        MockHttpServletRequestBuilder b = as(user, "/platform/dataview/" + path + "/1");
        for (int i = 0; i < kv.length; i += 2) {
            b.param(kv[i], kv[i + 1]);
        }
        return b;
    }

    private JSONObject call(String user, String path, String... kv) throws Exception {
        // The cast fails for endpoints that answer with a JSON array; tests for those cast
        // json(dv(...)) to JSONArray themselves.
        return (JSONObject) json(dv(user, path, kv));
    }

    /** JSON 相等（不计键的顺序） */
    private static void same(String expected, Object actual) {
        // fastjson parses the single-quoted, unquoted-key form used in the expected strings, and
        // the comparison is equals on the parsed JSONObject or JSONArray.
        assertEquals(JSON.parse(expected), actual);
    }

    private byte[] bytes(MockHttpServletRequestBuilder b) throws Exception {
        // Reads the body whatever the status code, for binary downloads that cannot be parsed as
        // JSON.
        return mvc.perform(b).andReturn().getResponse().getContentAsByteArray();
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black, so only its width, height and the fact that it
        // decodes matter here.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String dataUrl(byte[] png) {
        // Same data-URL form the endpoints expect in imgBaseStr and pptStr.
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
    }

    @Test
    public void initDataAttrGivesDimensionsAndMeasuresOfTheDataSet() throws Exception {
        // The order of both arrays is asserted: city before product, and measure a_demo3 before
        // a_demo4.
        JSONObject tree = (JSONObject) json(as("u_a", "/platform/dataview/initDataAttr/1").param("dataId", "d_demo"));
        JSONArray dims = tree.getJSONArray("dimension");
        JSONArray measures = tree.getJSONArray("measure");
        assertEquals("城市", dims.getJSONObject(0).getString("text"));
        assertEquals("产品", dims.getJSONObject(1).getString("text"));
        assertEquals("a_demo3", measures.getJSONObject(0).getString("id"));
        assertEquals("a_demo4", measures.getJSONObject(1).getString("id"));
    }

    @Test
    public void viewTableDetDataPagesAndSortsTheRows() throws Exception {
        // With 5 rows sorted by sales descending and 2 rows per page, page 2 holds the 3rd and 4th
        // rows: 无锡 with 6, then 5.
        JSONObject page2 = (JSONObject) json(as("u_a", "/platform/dataview/viewTableDetData/1").param("dataId", "d_demo")
                .param("dataType", "1").param("dimAttrJsonStr", DEMO_COLUMNS)
                .param("page", "2").param("rows", "2").param("sort", "a_demo3").param("order", "desc"));
        assertEquals(5, page2.getIntValue("total"));
        JSONArray rows = page2.getJSONArray("rows");
        assertEquals(2, rows.size());
        assertEquals("无锡", rows.getJSONObject(0).getString("a_demo1"));
        assertEquals(6, rows.getJSONObject(0).getIntValue("a_demo3"));
        assertEquals(5, rows.getJSONObject(1).getIntValue("a_demo3"));
        // A dataId containing a space gives result "fail".
        assertEquals("fail", call("u_a", "viewTableData", "dataId", "d_demo t", "chartType", "tableDet").getString("result"));
    }

    /** 交叉表的表头（colspan）、行、空缺组合与 footer 合计 */
    @Test
    public void viewTableDataGivesCrossTableWithHeaderRowsAndTotals() throws Exception {
        // No page or rows parameters are passed, so the whole cross table comes back in one
        // answer.
        JSONObject t = call("u_a", "viewTableData", "dataId", "d_demo", "dataType", "1", "chartType", "table", "dimAttrJsonStr", CROSS);
        assertEquals("城市", t.getJSONObject("firstColumn").getString("title"));
        // The first header row groups the measures under each a_demo2 value, so colspan 2 equals
        // the number of measures.
        same("[{title:'手机',colspan:2},{title:'电脑',colspan:2}]", t.getJSONArray("columns").get(0));
        // The second header row has one cell per column value and measure; index 3 is the second
        // measure under the second value, field c1_m1.
        same("{title:'金额',field:'c1_m1',colspan:1}", t.getJSONArray("columns").getJSONArray(1).get(3));
        JSONArray rows = t.getJSONObject("data").getJSONArray("rows");
        same("{rowTitle:'南京',a_demo1:'南京',c0_m0:10,c0_m1:1000.5,c1_m0:5,c1_m1:2500}", rows.get(0));
        // A city with no row for that product shows an empty string, not 0 or null.
        assertEquals("", rows.getJSONObject(1).getString("c1_m0"));
        // The footer sums each field down the rows. For example c0_m0 is 10+6+8 = 24 and c1_m0 is
        // 5+3 = 8, the same figures as the chart series test.
        same("{rowTitle:'合计',c0_m0:24,c0_m1:2400.5,c1_m0:8,c1_m1:4300.25}",
                t.getJSONObject("data").getJSONArray("footer").get(0));
    }

    /** 下钻受筛选、联动、点击限制；维度权限：u_c 只看得到 3201、3205 */
    @Test
    public void drillTableDataAndDimensionRightsLimitTheRows() throws Exception {
        // Sales of at least 5, product 电脑 from the chart link and the click on 南京 together leave a
        // single row, with sales 5.
        JSONArray drill = (JSONArray) json(dv("u_a", "drillTableData", "dataId", "d_demo", "chartType", "table",
                "dimAttrJsonStr", "{rowsData:[{attrId:'a_demo1'},{attrId:'a_demo2'}],measuresData:[{attrId:'a_demo3'}]}",
                "filterJsonStr", "[{attrId:'a_demo3',op:'ge',values:['5']}]",
                "chartLinkJsonStr", "[{attrId:'a_demo2',values:['电脑']}]", "clickJsonStr", "{attrId:'a_demo1',value:'南京'}"));
        same("[{a_demo1:'南京',a_demo2:'电脑',a_demo3:5}]", drill);
        String dim = "{rowsData:[{attrId:'a_dv1'}],measuresData:[{attrId:'a_dv3'}]}";
        // u_c's dimension rights keep just codes 3201 and 3205, and the footer sums only those
        // rows: 15+8 = 23.
        same("{rows:[{rowTitle:'南京',a_dv1:'3201',c0_m0:15},{rowTitle:'苏州',a_dv1:'3205',c0_m0:8}],footer:[{rowTitle:'合计',c0_m0:23}]}",
                call("u_c", "viewTableData", "dataId", "d_dv", "dimAttrJsonStr", dim).get("data"));
        // Without that restriction u_a gets all 4 rows of d_dv.
        assertEquals(4, call("u_a", "viewTableData", "dataId", "d_dv", "dimAttrJsonStr", dim).getIntValue("total"));
    }

    /** 图表的分类与系列 */
    @Test
    public void viewChartDataGivesCategoriesAndSeries() throws Exception {
        JSONObject c = call("u_a", "viewChartData", "dataId", "d_demo", "chartType", "bar", "dimAttrJsonStr",
                "{rowsData:[{attrId:'a_demo1'}],colsData:[{attrId:'a_demo2'}],measuresData:[{attrId:'a_demo3'}]}");
        same("['南京','无锡','苏州']", c.get("categories"));
        // The series data is compared as serialized text so that the null gap in the second series
        // can be checked.
        assertEquals("[10,6,8]", c.getJSONArray("series").getJSONObject(0).getString("data"));
        // 无锡 has no row for the second a_demo2 value, so its slot in that series is null rather
        // than 0.
        assertEquals("[5,null,3]", c.getJSONArray("series").getJSONObject(1).getString("data"));
    }

    /** 地域树与维度树（按权限） */
    @Test
    public void queryTreeDataGivesAreasOrDimensionCodes() throws Exception {
        // filterType "A" returns the area tree, whose first node is the province.
        JSONArray provinces = call("u_a", "query-tree-data", "filterType", "A").getJSONArray("treeData");
        assertEquals("江苏省", provinces.getJSONObject(0).getString("text"));
        // filterType "DIM_CITY" returns dimension codes, filtered by u_c's rights as in the drill
        // test.
        same("[{id:'3201',text:'南京'},{id:'3205',text:'苏州'}]",
                call("u_c", "query-tree-data", "filterType", "DIM_CITY").get("treeData"));
    }

    /** 数据集列表、信息、预览、列信息 */
    @Test
    public void dataSetInfoPreviewAndColumns() throws Exception {
        // The dataset list is matched on a part of the name, and importList is checked as text.
        assertTrue(call("u_a", "findData", "dataName", "演示").getString("importList").contains("d_demo"));
        JSONObject info = call("u_a", "viewDataSrcInfo", "dataId", "d_demo");
        assertEquals("演示数据", info.getString("dataName"));
        assertEquals(5, info.getIntValue("rowCount"));
        // Page 3 with pagesize 2 on 5 rows holds just the 5th row.
        JSONObject page = call("u_a", "preViewDataSrc", "dataId", "d_demo", "dataType", "1", "page", "3", "pagesize", "2");
        same("[{a_demo1:'无锡',a_demo2:'手机',a_demo3:6,a_demo4:600}]", page.get("rows"));
        // Asks for the columns of two datasets at once, given comma-separated; the attributes of
        // both come back in one list of 7.
        JSONObject cols = call("u_a", "get-column-info", "dataIds", "d_demo,d_dv");
        assertEquals("success", cols.getString("resFlag"));
        assertEquals(7, cols.getJSONArray("attrList").size());
        // An unknown dataset yields an object whose only key is resFlag "fail".
        same("{resFlag:'fail'}", call("u_a", "get-column-info", "dataIds", "d_none"));
    }

    /** 图片下载记日志；无法解码时给占位图 */
    @Test
    public void downImageFileSendsTheImageOrThePlaceholder() throws Exception {
        byte[] img = png(40, 20);
        // For a valid data URL the body is exactly the decoded PNG bytes.
        assertArrayEquals(img, bytes(dv("u_b", "downImageFile", "reportId", reportId, "fileName", "图", "imgBaseStr", dataUrl(img))));
        // "@@" is not Base64, so the endpoint answers with the bytes of the placeholder image file
        // under upload.
        byte[] fail = bytes(dv("u_b", "downImageFile", "reportId", reportId, "fileName", "x", "imgBaseStr", "data:image/png;base64,@@"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/upload/creat_fail.png")), fail);
        // Two download requests were made under reportId, but downLoadCount is 1.
        assertEquals(1, call("u_b", "count-email", "reportId", reportId).getIntValue("downLoadCount"));
    }

    /** xlsx——两个列维度的交叉表（表头合并在各自的列上）与明细表 */
    @Test
    public void downTableDataWritesCrossAndDetailTablesToXlsx() throws Exception {
        // Column dimensions only: city, then product, then measure give three header rows and no
        // row dimension.
        Sheet s = new XSSFWorkbook(new ByteArrayInputStream(bytes(dv("u_a", "down-table-data", "dataId", "d_demo", "chartType", "table",
                "filterJsonStr", "[]", "dimAttrJsonStr", "{colsData:[{attrId:'a_demo1'},{attrId:'a_demo2'}],"
                        + "measuresData:[{attrId:'a_demo3'}]}")))).getSheetAt(0);
        String merged = "";
        for (CellRangeAddress r : s.getMergedRegions()) {
            merged += r.formatAsString() + " ";
        }
        // A1:A3 is the corner cell spanning the three header rows. B1:C1 and E1:F1 are cities with
        // two products each, while 无锡 in D1 has one product and is not merged.
        assertEquals("A1:A3 B1:C1 E1:F1 ", merged);
        assertEquals("无锡", s.getRow(0).getCell(3).getStringCellValue());
        assertEquals("电脑", s.getRow(1).getCell(5).getStringCellValue());
        // Row index 3 is the single data row; E4 is 苏州 with 手机, sales 8.
        assertEquals(8, s.getRow(3).getCell(4).getNumericCellValue(), 0);
        assertEquals("合计", s.getRow(4).getCell(0).getStringCellValue());
        // Footer F5 is the 苏州/电脑 total, 3.
        assertEquals(3, s.getRow(4).getCell(5).getNumericCellValue(), 0);
        // A 50-character measure name checks that header text is written in full.
        String longName = new String(new char[50]).replace('\0', '额');
        s = new XSSFWorkbook(new ByteArrayInputStream(bytes(dv("u_a", "down-table-data", "dataId", "d_demo", "chartType", "table",
                "filterJsonStr", "[]", "dimAttrJsonStr", "{measuresData:[{attrId:'a_demo4',attrName:'" + longName + "'}]}")))).getSheetAt(0);
        assertEquals(longName, s.getRow(1).getCell(1).getStringCellValue());

        s = new XSSFWorkbook(new ByteArrayInputStream(bytes(dv("u_a", "down-table-data", "dataId", "d_demo", "chartType", "tableDet",
                "filterJsonStr", "[]", "dimAttrJsonStr", DEMO_COLUMNS)))).getSheetAt(0);
        // One header row plus 5 data rows gives a last row index of 5.
        assertEquals(5, s.getLastRowNum());
        assertEquals("销量", s.getRow(0).getCell(1).getStringCellValue());
        assertEquals("无锡", s.getRow(5).getCell(0).getStringCellValue());
        // The detail export writes measure values as text cells, so the cell is read as the string
        // "3".
        assertEquals("3", s.getRow(4).getCell(1).getStringCellValue());
    }

    /** PPT 每张图片一页，记下载日志 */
    @Test
    public void downloadPptFileHasOneSlidePerImage() throws Exception {
        // "&&" separates the images; each has a different aspect ratio: wide, very wide and tall.
        String ppt = dataUrl(png(400, 200)) + "&&" + dataUrl(png(1600, 300)) + "&&" + dataUrl(png(100, 900));
        XMLSlideShow show = new XMLSlideShow(new ByteArrayInputStream(bytes(dv("u_b", "download-ppt-file",
                "reportId", reportId, "fileName", "演示", "pptStr", ppt))));
        assertEquals(3, show.getSlides().size());
        // One pptx download under this test's reportId gives a count of 1.
        assertEquals(1, call("u_b", "count-email", "reportId", reportId).getIntValue("downLoadCount"));
    }

    /** 同一数据集或共同维度的图表联动 */
    @Test
    public void getChartLinkGivesChartsOfLinkedDataSets() throws Exception {
        // c1 is the source chart and is not in the result; c2 shares d_dv, and c3 on d_demo is not
        // returned.
        same("['c2']", call("u_a", "get-chart-link", "linkJsonStr", "{chartId:'c1',dataId:'d_dv',charts:"
                + "[{chartId:'c1',dataId:'d_dv'},{chartId:'c2',dataId:'d_dv'},{chartId:'c3',dataId:'d_demo'}]}")
                .get("chartIds"));
    }

    /** 上传的图片存到 upload 下 */
    @Test
    public void imageHandleStoresTheUploadedImage() throws Exception {
        // A multipart upload passes the user as a loginUserId parameter; the file part must be
        // named "file".
        JSONObject ok = (JSONObject) json(multipart("/platform/dataview/image-handle/1")
                .file(new MockMultipartFile("file", "a.png", "image/png", png(30, 10))).param("loginUserId", "u_b"));
        assertEquals(30, ok.getIntValue("width"));
        // imgUrl is relative to src/main/webapp. Deleting the file both proves it was written and
        // removes it.
        File f = new File("src/main/webapp/" + ok.getString("imgUrl"));
        assertTrue(f.delete());
        // This Base64 data URL gives result "fail" instead of an image URL.
        assertEquals("fail", call("u_b", "image-handle", "imgBaseStr", "data:image/png;base64,AAAA").getString("result"));
    }
}
