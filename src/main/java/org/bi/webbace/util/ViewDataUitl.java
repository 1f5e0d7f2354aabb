/*
 * Builds filter trees as {"treeData": [...]}. getAreaData turns the flat area list into a nested
 * tree in one pass, keeping only the levels the filter type asks for; getTreeData gives a flat
 * list of dimension codes, narrowed to the codes the user is permitted.
 */
package org.bi.webbace.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.util.mybatis.MybatisDao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 筛选用的树形数据：行政区划（filterType A 省、B 省-市、C 省-市-区县，取自 bi.sys_area）
 * 与维度（filterType 为维度编号，取自 bi.dim_&lt;companyId&gt;；用户在该维度下有权限行时只含这些编码，没有行为不限制，与取数相同）。
 * 结果 {"treeData":[{"id","text","code"?,"children"?}]}；区划节点的 id 为名称（数据中存的是名称），code 为区划编码。
 */
public class ViewDataUitl {

	private static final Logger logger = Logger.getLogger(ViewDataUitl.class);

	public static JSONObject getAreaData(TreeParmaBean p) {
		// Any other filter type, including null, gives provinces only.
		int depth = "C".equals(p.getFilterType()) ? 3 : "B".equals(p.getFilterType()) ? 2 : 1;
		Map<String, JSONObject> nodes = new LinkedHashMap<String, JSONObject>();
		JSONArray roots = new JSONArray();
		List<Map<String, Object>> areas = MybatisDao.getDAO().selectList("DataViewMapper.queryAreaList");
		for (Map<String, Object> a : areas) {
			// The level comes from the deepest code present: countyCode means county, cityCode
			// means city, otherwise province.
			int level = a.get("countyCode") != null ? 3 : a.get("cityCode") != null ? 2 : 1;
			if (level > depth) {
				continue;
			}
			String[] names = {"province", "city", "county"};
			JSONObject node = new JSONObject(true);
			node.put("id", a.get(names[level - 1]));
			node.put("text", a.get(names[level - 1]));
			node.put("code", a.get("areaCode"));
			// Nodes are indexed by areaCode; children look up their parent by provinceCode or
			// cityCode, so these must equal the parent's areaCode.
			nodes.put(String.valueOf(a.get("areaCode")), node);
			// The parent must appear earlier in the list; when it is not found the node is added
			// as a root instead.
			JSONObject parent = level == 1 ? null : nodes.get(String.valueOf(a.get(level == 2 ? "provinceCode" : "cityCode")));
			if (parent == null) {
				roots.add(node);
			} else {
				// children is created on the first child only, so leaves carry no children key.
				if (parent.getJSONArray("children") == null) {
					parent.put("children", new JSONArray());
				}
				parent.getJSONArray("children").add(node);
			}
		}
		JSONObject json = new JSONObject();
		json.put("treeData", roots);
		return json;
	}

	public static JSONObject getTreeData(TreeParmaBean p) {
		JSONArray list = new JSONArray();
		Map<String, String> param = new HashMap<String, String>();
		param.put("dimId", p.getFilterType());
		param.put("userId", p.getUserId());
		List<String> rights = MybatisDao.getDAO().selectList("DataViewMapper.queryDimAuthority", param);
		for (Map<String, Object> c : queryDimCodes(p.getCompanyId(), p.getFilterType())) {
			// An empty permission list means no restriction; codes are compared as strings, so a
			// numeric code matches its text form.
			if (rights.isEmpty() || rights.contains(String.valueOf(c.get("code")))) {
				JSONObject node = new JSONObject(true);
				node.put("id", c.get("code"));
				node.put("text", c.get("label"));
				list.add(node);
			}
		}
		JSONObject json = new JSONObject();
		json.put("treeData", list);
		return json;
	}

	/** 公司维度表 bi.dim_&lt;companyId&gt; 中维度的编码与名称（表不存在时为空） */
	public static List<Map<String, Object>> queryDimCodes(String companyId, String dimId) {
		List<Map<String, Object>> codes = new ArrayList<Map<String, Object>>();
		Map<String, String> param = new HashMap<String, String>();
		param.put("companyId", companyId);
		param.put("dimId", dimId);
		try {
			// Any query error, such as a missing dim table, is logged and the empty list is
			// returned.
			codes = MybatisDao.getDAO().selectList("DataViewMapper.queryDimCodes", param);
		} catch (Exception e) {
			logger.error("维度表查询失败: " + e.getMessage());
		}
		return codes;
	}
}
