package org.bi.platform.service.dataview.module;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.service.dataview.bean.AttrLevelBean;
import org.bi.platform.service.dataview.bean.DataAttrBean;
import org.bi.platform.service.dataview.bean.DataInfoBean;
import org.bi.platform.service.dataview.bean.DownLoadLogBean;
import org.bi.platform.service.dataview.bean.ReportInfoBean;
import org.bi.platform.service.dataview.bean.TplInfoBean;
import org.bi.platform.service.myreport.bean.ReportLabelBean;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.ViewDataUitl;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.paginator.domain.PageBounds;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 报表设计器服务：属性树、表格与图表数据（在数据集的存储表上用 SQL 计算）、报表、维度层级、分类、模板、日志、有效期、导航。
 * <p>数据集的表：dataType 为 5（直连）时是源库的 data_table，列为属性的 field_name；其他类型是企业存储库
 * schema 下以 dataId 命名的表，列名即属性 id。拼进 SQL 的标识符都须匹配 [A-Za-z0-9_]+，值一律用 PreparedStatement 参数。
 * <p>输入 JSON：
 * <ul>
 * <li>dimAttrJsonStr（对象）：{"rowsData":[{"attrId","attrName"}], "colsData":[...], "measuresData":[{"attrId","attrName","aggr"}]}。
 *   明细表（chartType = tableDet）：rowsData 为显示的列（空则全部列）。交叉表（其他 chartType）：rowsData 行维度、colsData 列维度、
 *   measuresData 度量（aggr：sum 缺省 / avg / max / min / count / countd；空则为记录数）。图表：rowsData 分类轴、colsData 系列维度（可空）、measuresData 度量。</li>
 * <li>filterJsonStr（数组）：[{"attrId":"a1","op":"in","values":["v1","v2"]}]；op：in 缺省 / notin / eq / ne / gt / ge / lt / le / between（values 两个）/ like。</li>
 * <li>chartLinkJsonStr（数组）：联动条件 [{"attrId":"a1","values":["v"]}]；可用 "dimId" 代替 attrId，按维度匹配本数据集的属性（跨数据集联动）。</li>
 * <li>clickJsonStr（对象或数组）：点击、下钻路径 {"attrId":"a1","value":"v"}。</li>
 * <li>本数据集没有的属性的条件被忽略；用户有维度权限（sys_dim_right）的维度属性只取可见编码。</li>
 * <li>getChartLink 的 linkJsonStr：{"chartId":"c1","dataId":"d1","charts":[{"chartId":"c2","dataId":"d2"}]}。</li>
 * </ul>
 * 输出：明细表 {rows:[{attrId:值}], total}；交叉表 {firstColumn:{field,title,rowspan}, columns:[[{title,field,colspan}]],
 * data:{rows, footer}, rows（按行列维度分组的原始记录，下钻用）, total}；字段名 c&lt;列组合序号&gt;_m&lt;度量序号&gt;，行标题字段 rowTitle。
 * 图表：{categories, legend, series:[{name, attrId, data}]}（pie 的 data 为 [{name, value}]）。出错时 result 为 fail、msg 为原因。
 * containerid、tabTitle 原样带回；isViewPage 不影响计算。
 */
@Service
public class DataViewModule extends BaseModule {

	private static final String NS = "DataViewMapper.";
	private static final Set<String> AGGRS = new HashSet<String>(Arrays.asList("sum", "avg", "max", "min", "count", "countd"));
	private static final Map<String, String> OPS = new HashMap<String, String>();
	static {
		String[] ops = {"eq", "=", "ne", "<>", "gt", ">", "ge", ">=", "lt", "<", "le", "<="};
		for (int i = 0; i < ops.length; i += 2) {
			OPS.put(ops[i], ops[i + 1]);
		}
	}

	/** 数据集的查询来源：连接、表、有效属性 */
	private class Source {
		Connection conn;
		DBUtil dbUtil;
		String table;
		boolean storage;
		String companyId;
		Map<String, AttrConfigBean> attrs = new LinkedHashMap<String, AttrConfigBean>();
		Map<String, Map<String, String>> dimLabels = new HashMap<String, Map<String, String>>();

		String col(String attrId) {
			AttrConfigBean a = attrs.get(attrId);
			if (a == null) {
				throw new IllegalArgumentException("数据集没有属性: " + attrId);
			}
			return storage ? a.getAttrId() : a.getFieldName();
		}

		/** 维度属性的编码换成名称 */
		String label(String attrId, String value) {
			String dimId = attrs.get(attrId).getDimId();
			if (StringTools.isEmpty(dimId)) {
				return value;
			}
			Map<String, String> m = dimLabels.get(dimId);
			if (m == null) {
				m = new HashMap<String, String>();
				for (Map<String, Object> r : ViewDataUitl.queryDimCodes(companyId, dimId)) {
					m.put(String.valueOf(r.get("code")), String.valueOf(r.get("label")));
				}
				dimLabels.put(dimId, m);
			}
			return m.containsKey(value) ? m.get(value) : value;
		}
	}

	/**
	 * 数据表的属性树：维度（含其层级 levels）与度量。数值型且不是维度的属性为度量。
	 */
	public JSONObject getAttrTree(DataAttrBean attrBean) {
		List<AttrConfigBean> attrs = getDAO().selectList(NS + "queryUsedAttrs", attrBean.getDataId());
		List<AttrLevelBean> levels = getDAO().selectList(NS + "queryLevelByData", attrBean.getDataId());
		JSONArray dims = new JSONArray();
		JSONArray measures = new JSONArray();
		for (AttrConfigBean a : attrs) {
			JSONObject node = new JSONObject(true);
			node.put("id", a.getAttrId());
			node.put("text", a.getAttrName());
			node.put("attrType", a.getAttrType());
			node.put("filterType", a.getFilterType());
			node.put("dimId", a.getDimId());
			boolean measure = "1".equals(a.getAttrType()) && StringTools.isEmpty(a.getDimId());
			if (!measure) {
				List<AttrLevelBean> own = new ArrayList<AttrLevelBean>();
				for (AttrLevelBean l : levels) {
					if (a.getAttrId().equals(l.getAttrId())) {
						own.add(l);
					}
				}
				node.put("levels", own);
			}
			(measure ? measures : dims).add(node);
		}
		JSONObject tree = new JSONObject(true);
		tree.put("dataId", attrBean.getDataId());
		tree.put("dimension", dims);
		tree.put("measure", measures);
		return tree;
	}

	/**
	 * 表格数据：明细表（chartType = tableDet 或带分页参数，rows = "infinite" 时不分页）或交叉表；下钻时取结果的 rows。
	 */
	public JSONObject viewTableData(String dataId, String chartType, String dataType, String dimAttrJsonStr, String filterJsonStr,
			String chartLinkJsonStr, String clickJsonStr, String companyId, String tabTitle, String page, String rows,
			String sort, String order, String userId, String containerid, String isViewPage) {
		JSONObject result = new JSONObject(true);
		result.put("containerid", containerid);
		result.put("tabTitle", tabTitle);
		Source src = null;
		try {
			src = openSource(dataId, dataType, companyId);
			JSONObject dim = parseObject(dimAttrJsonStr);
			List<Object> params = new ArrayList<Object>();
			String where = where(src, userId, params, filterJsonStr, chartLinkJsonStr, clickJsonStr);
			if ("tableDet".equals(chartType) || page != null) {
				detail(src, attrIds(dim.getJSONArray("rowsData")), where, params, page, rows, sort, order, result);
			} else {
				cross(src, dim, where, params, result);
			}
			result.put("result", "success");
		} catch (Exception e) {
			logger.error("viewTableData error:", e);
			fail(result, e);
		} finally {
			close(src);
		}
		return result;
	}

	/**
	 * 图表数据（JSON 文本）：分类、图例与系列。
	 */
	public String viewChartData(String dataId, String chartType, String dataType, String dimAttrJsonStr, String filterJsonStr,
			String chartLinkJsonStr, String companyId, String userId, String containerid, String isViewPage) {
		JSONObject result = new JSONObject(true);
		result.put("chartType", chartType);
		result.put("containerid", containerid);
		Source src = null;
		try {
			src = openSource(dataId, dataType, companyId);
			JSONObject dim = parseObject(dimAttrJsonStr);
			List<Object> params = new ArrayList<Object>();
			String where = where(src, userId, params, filterJsonStr, chartLinkJsonStr);
			List<String> catIds = attrIds(dim.getJSONArray("rowsData"));
			List<String> serIds = attrIds(dim.getJSONArray("colsData"));
			List<JSONObject> measures = measures(src, dim);
			List<String> dims = new ArrayList<String>(catIds);
			dims.addAll(serIds);
			List<Object[]> data = aggregate(src, dims, measures, where, params);
			List<Object[]> combos = aggregate(src, serIds, new ArrayList<JSONObject>(), where, params);
			Map<String, Integer> catIndex = new LinkedHashMap<String, Integer>();
			JSONArray categories = new JSONArray();
			for (Object[] r : data) {
				String key = key(r, 0, catIds.size());
				if (!catIndex.containsKey(key)) {
					catIndex.put(key, categories.size());
					categories.add(title(src, catIds, r, 0, "全部"));
				}
			}
			Map<String, Integer> serIndex = new HashMap<String, Integer>();
			JSONArray legend = new JSONArray();
			JSONArray series = new JSONArray();
			int m = measures.size();
			for (int j = 0; j < combos.size(); j++) {
				serIndex.put(key(combos.get(j), 0, serIds.size()), j);
				String prefix = serIds.isEmpty() ? "" : title(src, serIds, combos.get(j), 0, "") + "-";
				for (int i = 0; i < m; i++) {
					JSONObject s = new JSONObject(true);
					s.put("name", prefix + measures.get(i).getString("attrName"));
					s.put("attrId", measures.get(i).getString("attrId"));
					s.put("data", new JSONArray(new ArrayList<Object>(Arrays.asList(new Object[categories.size()]))));
					legend.add(s.getString("name"));
					series.add(s);
				}
			}
			boolean pie = "pie".equals(chartType);
			for (Object[] r : data) {
				int c = catIndex.get(key(r, 0, catIds.size()));
				Integer j = serIndex.get(key(r, catIds.size(), dims.size()));
				for (int i = 0; j != null && i < m; i++) {
					Object v = r[dims.size() + i];
					if (pie) {
						JSONObject p = new JSONObject(true);
						p.put("name", categories.get(c));
						p.put("value", v);
						v = p;
					}
					series.getJSONObject(j * m + i).getJSONArray("data").set(c, v);
				}
			}
			result.put("categories", categories);
			result.put("legend", legend);
			result.put("series", series);
			result.put("result", "success");
		} catch (Exception e) {
			logger.error("viewChartData error:", e);
			fail(result, e);
		} finally {
			close(src);
		}
		return result.toJSONString();
	}

	/** 明细表：rows + total，按 sort/order 排序，page/rows 分页 */
	private void detail(Source src, List<String> ids, String where, List<Object> params, String page, String rows,
			String sort, String order, JSONObject result) throws SQLException {
		if (ids.isEmpty()) {
			ids = new ArrayList<String>(src.attrs.keySet());
		}
		StringBuilder cols = new StringBuilder();
		for (String id : ids) {
			cols.append(cols.length() > 0 ? ", " : "").append(src.col(id));
		}
		String from = " from " + src.table + where;
		Object total = queryList(src, "select count(*)" + from, params).get(0)[0];
		String orderBy = src.attrs.containsKey(sort) ? src.col(sort) + ("desc".equalsIgnoreCase(order) ? " desc" : " asc") : "";
		orderBy += src.storage ? (orderBy.isEmpty() ? "" : ", ") + "row_num" : (orderBy.isEmpty() ? "1" : "");
		String sql = "select " + cols + from + " order by " + orderBy;
		if (StringTools.isNotEmpty(rows) && !"infinite".equals(rows)) {
			sql = src.dbUtil.getPageSql(sql, StringTools.convertIntoInt(page, 1), StringTools.convertIntoInt(rows, 10));
		}
		JSONArray list = new JSONArray();
		for (Object[] r : queryList(src, sql, params)) {
			JSONObject row = new JSONObject(true);
			for (int i = 0; i < ids.size(); i++) {
				row.put(ids.get(i), r[i]);
			}
			list.add(row);
		}
		result.put("total", total);
		result.put("rows", list);
	}

	/** 交叉表：行维度分组，列 = 列维度取值组合 × 度量，多行表头带 colspan，footer 为合计 */
	private void cross(Source src, JSONObject dim, String where, List<Object> params, JSONObject result) throws SQLException {
		List<String> rowIds = attrIds(dim.getJSONArray("rowsData"));
		List<String> colIds = attrIds(dim.getJSONArray("colsData"));
		List<JSONObject> measures = measures(src, dim);
		List<String> dims = new ArrayList<String>(rowIds);
		dims.addAll(colIds);
		int m = measures.size();
		int rowDimCount = rowIds.size();
		int colDimCount = colIds.size();
		List<Object[]> data = aggregate(src, dims, measures, where, params);
		List<Object[]> combos = aggregate(src, colIds, measures, where, params);
		Map<String, Integer> comboIndex = new HashMap<String, Integer>();
		JSONArray columns = new JSONArray();
		for (int level = 0; level < colDimCount; level++) {
			JSONArray header = new JSONArray();
			int j = 0;
			while (j < combos.size()) {
				String prefix = key(combos.get(j), 0, level + 1);
				int k = j + 1;
				while (k < combos.size() && key(combos.get(k), 0, level + 1).equals(prefix)) {
					k++;
				}
				header.add(cell(src.label(colIds.get(level), str(combos.get(j)[level])), null, (k - j) * m));
				j = k;
			}
			columns.add(header);
		}
		if (colDimCount == 0) {
			// 没有列维度时加一行"指标"表头：表头至少两行，导出时首列的纵向合并才成立
			JSONArray header = new JSONArray();
			header.add(cell("指标", null, combos.size() * m));
			columns.add(header);
		}
		JSONArray leaf = new JSONArray();
		JSONObject footer = new JSONObject(true);
		footer.put("rowTitle", "合计");
		for (int j = 0; j < combos.size(); j++) {
			comboIndex.put(key(combos.get(j), 0, colDimCount), j);
			for (int i = 0; i < m; i++) {
				leaf.add(cell(measures.get(i).getString("attrName"), "c" + j + "_m" + i, 1));
				footer.put("c" + j + "_m" + i, nvl(combos.get(j)[colDimCount + i]));
			}
		}
		columns.add(leaf);
		Map<String, JSONObject> byRow = new LinkedHashMap<String, JSONObject>();
		JSONArray flat = new JSONArray();
		for (Object[] r : data) {
			String rowKey = key(r, 0, rowDimCount);
			JSONObject row = byRow.get(rowKey);
			if (row == null) {
				row = new JSONObject(true);
				row.put("rowTitle", title(src, rowIds, r, 0, "全部"));
				for (int i = 0; i < rowDimCount; i++) {
					row.put(rowIds.get(i), str(r[i]));
				}
				for (String field : footer.keySet()) {
					if (!"rowTitle".equals(field)) {
						row.put(field, "");
					}
				}
				byRow.put(rowKey, row);
			}
			Integer j = comboIndex.get(key(r, rowDimCount, rowDimCount + colDimCount));
			JSONObject f = new JSONObject(true);
			for (int i = 0; i < dims.size(); i++) {
				f.put(dims.get(i), str(r[i]));
			}
			for (int i = 0; i < m; i++) {
				if (j != null) {
					row.put("c" + j + "_m" + i, nvl(r[rowDimCount + colDimCount + i]));
				}
				f.put(measures.get(i).getString("key"), r[rowDimCount + colDimCount + i]);
			}
			flat.add(f);
		}
		StringBuilder firstTitle = new StringBuilder();
		for (String id : rowIds) {
			firstTitle.append(firstTitle.length() > 0 ? "/" : "").append(src.attrs.get(id).getAttrName());
		}
		JSONObject firstColumn = new JSONObject(true);
		firstColumn.put("field", "rowTitle");
		firstColumn.put("title", firstTitle.toString());
		firstColumn.put("rowspan", columns.size());
		JSONObject body = new JSONObject(true);
		body.put("rows", new JSONArray(new ArrayList<Object>(byRow.values())));
		JSONArray footers = new JSONArray();
		footers.add(footer);
		body.put("footer", footers);
		result.put("firstColumn", firstColumn);
		result.put("columns", columns);
		result.put("data", body);
		result.put("rows", flat);
		result.put("total", byRow.size());
	}

	/** 按 groupIds 分组计算度量，按分组列排序 */
	private List<Object[]> aggregate(Source src, List<String> groupIds, List<JSONObject> measures, String where,
			List<Object> params) throws SQLException {
		List<String> select = new ArrayList<String>();
		StringBuilder group = new StringBuilder();
		for (String id : groupIds) {
			select.add(src.col(id));
			group.append(group.length() > 0 ? ", " : "").append(src.col(id));
		}
		for (JSONObject ms : measures) {
			String aggr = ms.getString("aggr");
			String col = ms.getString("attrId") == null ? "*" : src.col(ms.getString("attrId"));
			select.add("countd".equals(aggr) ? "count(distinct " + col + ")" : "avg".equals(aggr) ? "round(avg(" + col + "), 4)" : aggr + "(" + col + ")");
		}
		if (select.isEmpty()) {
			select.add("count(*)");
		}
		String sql = "select " + String.join(", ", select) + " from " + src.table + where;
		if (group.length() > 0) {
			sql += " group by " + group + " order by " + group;
		}
		return queryList(src, sql, params);
	}

	/** 度量列表：{attrId, attrName, aggr, key}；没有度量时为记录数 */
	private List<JSONObject> measures(Source src, JSONObject dim) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = dim.getJSONArray("measuresData");
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JSONObject ms = arr.getJSONObject(i);
			AttrConfigBean a = src.attrs.get(ms.getString("attrId"));
			if (a == null) {
				throw new IllegalArgumentException("数据集没有属性: " + ms.getString("attrId"));
			}
			String aggr = ms.getString("aggr") == null ? "sum" : ms.getString("aggr").toLowerCase();
			if (!AGGRS.contains(aggr) || (!"1".equals(a.getAttrType()) && ("sum".equals(aggr) || "avg".equals(aggr)))) {
				aggr = "count";
			}
			JSONObject one = new JSONObject();
			one.put("attrId", a.getAttrId());
			one.put("attrName", StringTools.isNotEmpty(ms.getString("attrName")) ? ms.getString("attrName") : a.getAttrName());
			one.put("aggr", aggr);
			one.put("key", a.getAttrId());
			for (JSONObject prev : list) {
				if (a.getAttrId().equals(prev.getString("key"))) {
					// 同一属性的第二个度量：下钻记录的键带上聚合方式
					one.put("key", a.getAttrId() + "_" + aggr);
				}
			}
			list.add(one);
		}
		if (list.isEmpty()) {
			JSONObject one = new JSONObject();
			one.put("attrName", "记录数");
			one.put("aggr", "count");
			one.put("key", "count");
			list.add(one);
		}
		return list;
	}

	/** 条件：用户维度权限 + 筛选、联动、点击 */
	private String where(Source src, String userId, List<Object> params, String... condJsons) {
		StringBuilder sb = new StringBuilder(" where 1=1");
		for (AttrConfigBean a : src.attrs.values()) {
			if (StringTools.isNotEmpty(a.getDimId())) {
				String[] codes = getDimAuthorityCodeArray(a.getDimId(), userId);
				if (codes != null && codes.length > 0) {
					appendCond(sb, params, src, a, "in", Arrays.asList(codes));
				}
			}
		}
		for (String json : condJsons) {
			Object parsed = StringTools.isEmpty(json) ? null : JSON.parse(json);
			JSONArray arr = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
			if (parsed instanceof JSONObject) {
				arr.add(parsed);
			}
			for (int i = 0; i < arr.size(); i++) {
				JSONObject c = arr.getJSONObject(i);
				AttrConfigBean a = src.attrs.get(c.getString("attrId"));
				for (AttrConfigBean b : src.attrs.values()) {
					if (a == null && StringTools.isNotEmpty(b.getDimId()) && b.getDimId().equals(c.getString("dimId"))) {
						a = b;
					}
				}
				if (a != null) {
					List<String> values = c.containsKey("values") ? c.getJSONArray("values").toJavaList(String.class)
							: Arrays.asList(c.getString("value"));
					appendCond(sb, params, src, a, c.getString("op"), values);
				}
			}
		}
		return sb.toString();
	}

	private void appendCond(StringBuilder sb, List<Object> params, Source src, AttrConfigBean a, String op, List<String> values) {
		op = op == null ? "in" : op.toLowerCase();
		boolean num = "1".equals(a.getAttrType()) && !"like".equals(op);
		String col = num ? src.col(a.getAttrId()) : "cast(" + src.col(a.getAttrId()) + " as varchar)";
		if (values.isEmpty()) {
			return;
		}
		sb.append(" and ").append(col);
		if ("in".equals(op) || "notin".equals(op)) {
			sb.append("in".equals(op) ? " in (" : " not in (");
			for (int i = 0; i < values.size(); i++) {
				sb.append(i > 0 ? ", ?" : "?");
			}
			sb.append(")");
		} else if ("between".equals(op) && values.size() > 1) {
			sb.append(" between ? and ?");
			values = values.subList(0, 2);
		} else if ("like".equals(op)) {
			sb.append(" like ?");
			values = Arrays.asList("%" + values.get(0) + "%");
		} else if (OPS.containsKey(op)) {
			sb.append(" ").append(OPS.get(op)).append(" ?");
			values = values.subList(0, 1);
		} else {
			throw new IllegalArgumentException("不支持的条件: " + op);
		}
		for (String v : values) {
			params.add(num ? new BigDecimal(v.trim()) : v);
		}
	}

	/** 打开数据集的来源：企业存储表，或直连数据集（dataType 5）的源表 */
	private Source openSource(String dataId, String dataType, String companyId) throws Exception {
		Source src = new Source();
		src.companyId = companyId;
		List<AttrConfigBean> attrs = getDAO().selectList(NS + "queryUsedAttrs", dataId);
		for (AttrConfigBean a : attrs) {
			src.attrs.put(a.getAttrId(), a);
		}
		DBInfoBean db;
		if ("5".equals(dataType)) {
			db = getDAO().selectOne(NS + "getConnectDBInfo", dataId);
			src.table = db == null ? null : db.getDataTable();
		} else {
			if (!dataId.matches("[A-Za-z0-9_]+")) {
				throw new IllegalArgumentException("数据集编号无效: " + dataId);
			}
			db = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
			src.table = db == null ? null : db.getDbSchema() + "." + dataId.toLowerCase();
			src.storage = true;
		}
		if (db == null || src.table == null) {
			throw new IllegalArgumentException("找不到数据集的数据表: " + dataId);
		}
		src.dbUtil = DBFactory.getInstance(db.getDbType());
		src.conn = StorageDBUtil.getIntance().getConnection(db);
		return src;
	}

	private List<Object[]> queryList(Source src, String sql, List<Object> params) throws SQLException {
		logger.info("dataview sql: " + sql + " " + params);
		try (PreparedStatement ps = src.conn.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				List<Object[]> list = new ArrayList<Object[]>();
				while (rs.next()) {
					Object[] r = new Object[n];
					for (int i = 0; i < n; i++) {
						Object o = rs.getObject(i + 1);
						if (o instanceof Number) {
							BigDecimal b = new BigDecimal(o.toString()).stripTrailingZeros();
							r[i] = b.scale() < 0 ? b.setScale(0) : b;
						} else {
							r[i] = o == null ? null : rs.getString(i + 1);
						}
					}
					list.add(r);
				}
				return list;
			}
		}
	}

	private void close(Source src) {
		try {
			if (src != null && src.conn != null) {
				src.conn.close();
			}
		} catch (SQLException e) {
			logger.error("close error:", e);
		}
	}

	private static void fail(JSONObject result, Exception e) {
		result.put("result", "fail");
		result.put("msg", e.getMessage());
		result.put("rows", new JSONArray());
		result.put("total", 0);
	}

	private static JSONObject parseObject(String json) {
		JSONObject obj = StringTools.isEmpty(json) ? null : JSON.parseObject(json);
		return obj == null ? new JSONObject() : obj;
	}

	private static List<String> attrIds(JSONArray arr) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; arr != null && i < arr.size(); i++) {
			ids.add(arr.getJSONObject(i).getString("attrId"));
		}
		return ids;
	}

	private static JSONObject cell(String title, String field, int colspan) {
		JSONObject c = new JSONObject(true);
		c.put("title", title);
		if (field != null) {
			c.put("field", field);
		}
		c.put("colspan", colspan);
		return c;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static Object nvl(Object o) {
		return o == null ? "" : o;
	}

	private static String key(Object[] r, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(str(r[i])).append('\u0001');
		}
		return sb.toString();
	}

	/** 维度取值（编码换名称）以 / 连接 */
	private static String title(Source src, List<String> ids, Object[] r, int from, String empty) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			sb.append(i > 0 ? "/" : "").append(src.label(ids.get(i), str(r[from + i])));
		}
		return ids.isEmpty() ? empty : sb.toString();
	}

	/**
	 * 用户在维度下可见的编码；null 表示不限制。
	 */
	public String[] getDimAuthorityCodeArray(String dimId, String userId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("dimId", dimId);
		p.put("userId", userId);
		List<String> codes = getDAO().selectList(NS + "queryDimAuthority", p);
		return codes.isEmpty() ? null : codes.toArray(new String[codes.size()]);
	}

	/** 报表定义（含分类 labelIds、缩略图）；不存在时为空对象 */
	public ReportInfoBean queryViewInfo(String reportId, String appType, UserSessionBean userSession) {
		ReportInfoBean bean = getDAO().selectOne(NS + "queryViewInfo", reportId);
		if (bean == null) {
			bean = new ReportInfoBean();
			bean.setReportId(reportId);
			bean.setAppType(appType);
		}
		return bean;
	}

	/** 数据集不存在或已删除为 1，否则为 0 */
	public int dataIsDelete(String dataId) {
		return getDAO().selectOne(NS + "dataIsDelete", dataId);
	}

	/** 新建或更新报表；新报表的编号写回 reportBean，labelIds（逗号分隔）为分类 */
	@Transactional
	public JSONObject saveViewInfo(ReportInfoBean reportBean) {
		JSONObject json = new JSONObject();
		if (StringTools.isEmpty(reportBean.getReportName())) {
			reportBean.setReportName("未命名报表");
		}
		boolean isNew = StringTools.isEmpty(reportBean.getReportId());
		if (isNew) {
			reportBean.setReportId(UniqueCodeUtil.getRandomUUID());
		}
		if (isNew || getDAO().update(NS + "updateReport", reportBean) == 0) {
			getDAO().insert(NS + "insertReport", reportBean);
		}
		getDAO().delete(NS + "deleteReportLabel", reportBean.getReportId());
		if (StringTools.isNotEmpty(reportBean.getLabelIds())) {
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("reportId", reportBean.getReportId());
			p.put("labelIds", Arrays.asList(reportBean.getLabelIds().split(",")));
			getDAO().insert(NS + "insertReportLabel", p);
		}
		json.put("result", "success");
		json.put("reportId", reportBean.getReportId());
		return json;
	}

	/** 新建或更新维度层级 */
	public JSONObject saveLevelInfo(AttrLevelBean levelBean) {
		JSONObject json = new JSONObject();
		if (StringTools.isEmpty(levelBean.getLevelName()) || StringTools.isEmpty(levelBean.getAttrId())) {
			json.put("result", "fail");
			json.put("msg", "层级名称与维度属性不能为空");
			return json;
		}
		levelBean.setAdminTime(DateUtil.getDateTime());
		if (StringTools.isEmpty(levelBean.getLevelId()) || getDAO().update(NS + "updateLevel", levelBean) == 0) {
			if (StringTools.isEmpty(levelBean.getLevelId())) {
				levelBean.setLevelId(UniqueCodeUtil.getRandomUUID());
			}
			getDAO().insert(NS + "insertLevel", levelBean);
		}
		json.put("result", "success");
		json.put("levelId", levelBean.getLevelId());
		return json;
	}

	/** 删除维度层级：只删 userId 保存的 */
	public JSONObject delLevelInfo(String levelId, String userId) {
		JSONObject json = new JSONObject();
		Map<String, String> p = new HashMap<String, String>();
		p.put("levelId", levelId);
		p.put("userId", userId);
		json.put("result", getDAO().delete(NS + "deleteLevel", p) > 0 ? "success" : "fail");
		return json;
	}

	/** 用户自己的报表分类 */
	public List<ReportLabelBean> queryLabelList(String userId, String companyId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("companyId", companyId);
		return getDAO().selectList(NS + "queryLabelList", p);
	}

	public ReportInfoBean queryReportInfoById(String reportId) {
		return queryViewInfo(reportId, null, null);
	}

	/** 新建分类；名称为空为 fail，与用户已有分类重名为 repeat */
	public JSONObject addNewLabel(UserSessionBean userSession, ReportLabelBean labelBean) {
		JSONObject json = new JSONObject();
		String name = labelBean.getLabelName() == null ? "" : labelBean.getLabelName().trim();
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userSession.getUserID());
		p.put("companyId", userSession.getCompanyId());
		p.put("labelName", name);
		if (name.isEmpty()) {
			json.put("result", "fail");
		} else if ((Integer) getDAO().selectOne(NS + "countLabelName", p) > 0) {
			json.put("result", "repeat");
		} else {
			p.put("labelId", UniqueCodeUtil.getRandomUUID());
			p.put("adminTime", DateUtil.getDateTime());
			getDAO().insert(NS + "insertLabel", p);
			json.put("result", "success");
			json.put("labelId", p.get("labelId"));
			json.put("labelName", name);
		}
		return json;
	}

	/** 删除分类及其与报表的关系：只删 userId 自己的分类 */
	public JSONObject deleteLabelById(String labelId, String userId) {
		JSONObject json = new JSONObject();
		Map<String, String> p = new HashMap<String, String>();
		p.put("labelId", labelId);
		p.put("userId", userId);
		getDAO().delete(NS + "deleteLabelRel", p);
		json.put("result", getDAO().delete(NS + "deleteLabel", p) > 0 ? "success" : "fail");
		return json;
	}

	public List<AttrLevelBean> findLevelListByAttrId(String attrId) {
		return getDAO().selectList(NS + "queryLevelByAttr", attrId);
	}

	/** 数据表基本信息与行数 */
	public DataInfoBean viewDataInfo(String dataId, String userId) {
		DataInfoBean info = getDAO().selectOne(NS + "viewDataInfo", dataId);
		if (info == null) {
			info = new DataInfoBean();
			info.setDataId(dataId);
			return info;
		}
		Source src = null;
		try {
			src = openSource(dataId, info.getDataType(), (String) getDAO().selectOne(NS + "queryUserCompany", userId));
			info.setRowCount(((Number) queryList(src, "select count(*) from " + src.table, new ArrayList<Object>()).get(0)[0]).intValue());
		} catch (Exception e) {
			logger.error("viewDataInfo error: " + e.getMessage());
		} finally {
			close(src);
		}
		return info;
	}

	/** 数据表一页原始数据：columns、rows、total（用户维度权限生效） */
	public JSONObject preViewDataSrc(String dataId, String dataType, String page, String pagesize, String companyId, String userId) {
		JSONObject result = new JSONObject(true);
		Source src = null;
		try {
			src = openSource(dataId, dataType, companyId);
			List<Object> params = new ArrayList<Object>();
			String where = where(src, userId, params);
			JSONArray columns = new JSONArray();
			for (AttrConfigBean a : src.attrs.values()) {
				columns.add(cell(a.getAttrName(), a.getAttrId(), 1));
			}
			result.put("columns", columns);
			detail(src, new ArrayList<String>(), where, params, page, StringTools.isEmpty(pagesize) ? "10" : pagesize, null, null, result);
			result.put("result", "success");
		} catch (Exception e) {
			logger.error("preViewDataSrc error:", e);
			fail(result, e);
		} finally {
			close(src);
		}
		return result;
	}

	public void insertDownLoadLog(DownLoadLogBean bean) {
		getDAO().insert(NS + "insertDownLoadLog", bean);
	}

	/** 保存模板（tplId 为空时新建，否则更新自己的模板）；写入条数，名称或配置为空时为 0 */
	public int saveTpl(TplInfoBean tplBean, UserSessionBean userSession) {
		if (StringTools.isEmpty(tplBean.getTplName()) || StringTools.isEmpty(tplBean.getTplConfig())) {
			return 0;
		}
		tplBean.setCreateId(userSession.getUserID());
		tplBean.setCompanyId(userSession.getCompanyId());
		tplBean.setCreateTime(DateUtil.getDateTime());
		if (StringTools.isNotEmpty(tplBean.getTplId()) && getDAO().update(NS + "updateTpl", tplBean) > 0) {
			return 1;
		}
		tplBean.setTplId(UniqueCodeUtil.getRandomUUID());
		return getDAO().insert(NS + "insertTpl", tplBean);
	}

	public List<TplInfoBean> queryTplSuper(TplInfoBean tplBean, int page, int rows) {
		return getDAO().selectList(NS + "queryTplSuper", tplBean, new PageBounds(page, rows));
	}

	public List<TplInfoBean> queryTpl(TplInfoBean tplBean, int page, int rows) {
		return getDAO().selectList(NS + "queryTpl", tplBean, new PageBounds(page, rows));
	}

	public String queryTplConfigById(TplInfoBean tplBean) {
		return getDAO().selectOne(NS + "queryTplConfigById", tplBean);
	}

	public org.bi.platform.service.myreport.bean.ReportInfoBean getImg(String reportId) {
		return (org.bi.platform.service.myreport.bean.ReportInfoBean) getDAO().selectOne(NS + "getImg", reportId);
	}

	public void addEmailLog(String logId, String reportId, String emailAddresses, String userId, String sendTime) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("logId", logId);
		p.put("reportId", reportId);
		p.put("emailAddress", emailAddresses);
		p.put("userId", userId);
		p.put("sendTime", sendTime);
		getDAO().insert(NS + "addEmailLog", p);
	}

	public int countEmail(String reportId) {
		return getDAO().selectOne(NS + "countEmail", reportId);
	}

	public int countDownLoad(String reportId) {
		return getDAO().selectOne(NS + "countDownLoad", reportId);
	}

	/** 多个数据集（逗号分隔）的有效属性 */
	public List<AttrConfigBean> getColumnInfo(String dataIds) {
		List<String> ids = new ArrayList<String>();
		for (String id : (dataIds == null ? "" : dataIds).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids.isEmpty() ? new ArrayList<AttrConfigBean>() : getDAO().selectList(NS + "getColumnInfo", ids);
	}

	/** 可与图表 chartId 联动的其他图表：同一数据集，或数据集有共同维度 */
	public List<String> getChartLink(String linkJsonStr) {
		List<String> ids = new ArrayList<String>();
		JSONObject link = parseObject(linkJsonStr);
		JSONArray charts = link.getJSONArray("charts") == null ? new JSONArray() : link.getJSONArray("charts");
		String chartId = link.getString("chartId");
		String dataId = link.getString("dataId");
		for (int i = 0; dataId == null && i < charts.size(); i++) {
			if (chartId != null && chartId.equals(charts.getJSONObject(i).getString("chartId"))) {
				dataId = charts.getJSONObject(i).getString("dataId");
			}
		}
		if (dataId == null) {
			return ids;
		}
		Set<String> linked = new HashSet<String>(getDAO().selectList(NS + "queryLinkedData", dataId));
		linked.add(dataId);
		for (int i = 0; i < charts.size(); i++) {
			JSONObject c = charts.getJSONObject(i);
			if (c.getString("chartId") != null && !c.getString("chartId").equals(chartId) && linked.contains(c.getString("dataId"))) {
				ids.add(c.getString("chartId"));
			}
		}
		return ids;
	}

	/** 上传图片（multipart 的第一个文件，或参数 imgBaseStr 的 Base64 数据）存为 upload/&lt;编号&gt;.png */
	public JSONObject imageHandle(HttpServletRequest request) {
		JSONObject json = new JSONObject();
		try {
			byte[] bytes = null;
			if (request instanceof MultipartHttpServletRequest) {
				for (MultipartFile file : ((MultipartHttpServletRequest) request).getFileMap().values()) {
					bytes = bytes == null ? file.getBytes() : bytes;
				}
			} else if (StringTools.isNotEmpty(request.getParameter("imgBaseStr"))) {
				String img = request.getParameter("imgBaseStr");
				bytes = Base64.decodeBase64(img.substring(img.indexOf(',') + 1));
			}
			BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null) {
				json.put("result", "fail");
				json.put("msg", "不是有效的图片");
				return json;
			}
			File dir = new File(request.getServletContext().getRealPath("/"), "upload");
			dir.mkdirs();
			String name = UniqueCodeUtil.getRandomUUID() + ".png";
			ImageIO.write(image, "png", new File(dir, name));
			json.put("result", "success");
			json.put("imgUrl", "upload/" + name);
			json.put("width", image.getWidth());
			json.put("height", image.getHeight());
		} catch (Exception e) {
			logger.error("imageHandle error:", e);
			json.put("result", "fail");
			json.put("msg", e.getMessage());
		}
		return json;
	}

	/** 报表及其有效期：A 岗位为全公司的报表，其他为自己创建的；可按 reportName 查找 */
	public List<ReportInfoBean> queryReportExpireDate(UserSessionBean userSessBean, ReportInfoBean reportBean, int page, int rows) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("jobA", Arrays.asList(userSessBean.getJobIdArray()).contains("A"));
		p.put("companyId", userSessBean.getCompanyId());
		p.put("userId", userSessBean.getUserID());
		p.put("reportName", reportBean.getReportName());
		return getDAO().selectList(NS + "queryReportExpireDate", p, new PageBounds(page, rows));
	}

	public void editReportExpireDate(ReportInfoBean reportBean) {
		getDAO().update(NS + "editReportExpireDate", reportBean);
	}

	/** 导航项（navi，naviId 为空时为 null）及其下级 children，限本公司 */
	public Map<String, Object> getNaviInfo(String naviId, UserSessionBean userSession) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("naviId", naviId);
		p.put("companyId", userSession.getCompanyId());
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("navi", StringTools.isEmpty(naviId) ? null : getDAO().selectOne(NS + "queryNaviInfo", p));
		res.put("children", getDAO().selectList(NS + "queryNaviChildren", p));
		return res;
	}
}
