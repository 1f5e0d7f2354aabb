package org.bi.platform.service.dataview;

import static org.junit.Assert.assertEquals;

import org.bi.WebTestBase;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 报表设计器 DataViewController 的作业
 */
public class DataViewControllerTest extends WebTestBase {

    private static final String DEMO_COLUMNS = "{\"rowsData\":[{\"attrId\":\"a_demo1\",\"attrName\":\"城市\"},{\"attrId\":\"a_demo3\",\"attrName\":\"销量\"}]}";

    @Test
    public void initDataAttrGivesDimensionsAndMeasuresOfTheDataSet() throws Exception {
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
        JSONObject page2 = (JSONObject) json(as("u_a", "/platform/dataview/viewTableDetData/1").param("dataId", "d_demo")
                .param("dataType", "1").param("dimAttrJsonStr", DEMO_COLUMNS)
                .param("page", "2").param("rows", "2").param("sort", "a_demo3").param("order", "desc"));
        assertEquals(5, page2.getIntValue("total"));
        JSONArray rows = page2.getJSONArray("rows");
        assertEquals(2, rows.size());
        assertEquals("无锡", rows.getJSONObject(0).getString("a_demo1"));
        assertEquals(6, rows.getJSONObject(0).getIntValue("a_demo3"));
        assertEquals(5, rows.getJSONObject(1).getIntValue("a_demo3"));
    }
}
