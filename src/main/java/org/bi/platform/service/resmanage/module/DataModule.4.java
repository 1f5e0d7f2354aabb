package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.DateUtil;
import org.bi.util.FormatUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataModule extends BaseModule {

	/**
	 * 表格中类型切换
	 * 
	 * @param changeData
	 * @param columnData
	 * @param companyId
	 * @return
	 */
	public JSONObject tableChangeType(JSONObject changeData, JSONArray columnData, String companyId) {
		JSONObject json = new JSONObject();
		JSONObject dataObject = null;

		String value = null;
		boolean flag = true;
		int length = changeData.getIntValue("colLength");// 修改长度后属性的最大长度
		int scale = changeData.getIntValue("colScale");// 修改精度后属性的最大精度
		String dataType = changeData.getString("selectValue");// 修改后的属性类型
		String columnName = changeData.getString("columnLabel");
		// 查询该列所有的值
		String dataId = changeData.getString("dataId");
		String fieldName = changeData.getString("fieldName");
		// 查询某列对应的所有值
		String[] keyArr = queryChangeDimData(fieldName, dataId, companyId);
		// 类型切换过程中 判断格式和长度
		for (int i = 0; i < columnData.size(); i++) {// 获取数据内容类表中同一列的数据，进行类型的转换
			dataObject = columnData.getJSONObject(i);
			value = keyArr[i];
			if (StringTools.isNotEmpty(value)) {
				// 非空判断
				if ("2".equals(dataType)) {// 2-浮点数
					if (Pattern.matches("^-?\\d*(\\.)?\\d*$", value)) {
						dataObject.put(columnName, value);
					}
				} else if ("4".equals(dataType)) {// 4-月
					if (DateUtil.judgeTimeField(value) > 0) {
						value = DateUtil.getFormatStrTime(value);
						value = value.substring(0, 7);
						dataObject.put(columnName, value);
					}
				} else if ("6".equals(dataType)) {// 6-日
					if (DateUtil.judgeTimeField(value) > 0) {
						value = DateUtil.getFormatStrTime(value);
						value = value.substring(0, 10);
						dataObject.put(columnName, value);
					}
				} else if ("7".equals(dataType)) {// 7-秒
					if (DateUtil.judgeTimeField(value) > 0) {
						value = DateUtil.getFormatStrTime(value);
						value = value.substring(0, 19);
						dataObject.put(columnName, value);
					} else {
						flag = false;
						break;
					}
				} else if ("9".equals(dataType)) {
					dataObject.put(columnName, value);
				} else if ("A".equals(dataType) || "B".equals(dataType) || "C".equals(dataType)) {// 行政区划
					value = FormatUtil.changeAddress(dataType, value);
					dataObject.put(columnName, value);
				}
			}
		}

		if (flag) {
			if ("2".equals(dataType)) {// 浮点数
				json.put("attrType", "1");// 转变后的属性类型
				json.put("colLength", length);
				json.put("colScale", scale);
				json.put("columnType", new StringBuilder("decimal(").append(length).append(", ").append(scale).append(")").toString());
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			} else if ("4".equals(dataType) || "6".equals(dataType) || "7".equals(dataType)) {// 月、日、秒
				json.put("attrType", "2");
				if (length < 25) {
					length = 25;
				}
				json.put("colLength", length);
				json.put("colScale", scale);
				json.put("columnType", new StringBuilder("varchar(").append(length).append(")").toString());
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			} else {
				json.put("attrType", "3");
				json.put("colLength", length + scale);
				json.put("colScale", scale);
				json.put("columnType", new StringBuilder("varchar(").append(length + scale).append(")").toString());
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			}
			json.put("resFlag", "success");
			json.put("columnDatas", columnData);
		} else {
			json.put("resFlag", "fail");
		}

		return json;
	}

	public JSONObject dimChange(JSONObject changeData, JSONArray columnData, String companyId) {
		JSONObject jsonObject = new JSONObject();
		// 切换到的维度ID
		String dimId = changeData.getString("selectValue");
		// 需要查询的属性名
		String columnName = changeData.getString("columnLabel"); // 数据项名称
		String dataId = changeData.getString("dataId");
		String fieldName = changeData.getString("fieldName");
		// 查询某列对应的所有值
		String[] keyArr = queryChangeDimData(fieldName, dataId, companyId);
		// 查询dim表
		columnData = changeDim(columnName, columnData, companyId, dimId, keyArr);
		jsonObject.put("resFlag", "success");
		jsonObject.put("columnData", columnData);
		return jsonObject;
	}

	/**
	 * 切换过程中根据列名查询出当前所有的值
	 * 
	 * @param fieldName
	 * @param dataId
	 * @param companyId
	 * @return
	 */
	private String[] queryChangeDimData(String fieldName, String dataId, String companyId) {
		String[] keyArr = null;
		List<String> list = new ArrayList<String>();// 每一个属性值
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 创建连接
			stmt = conn.createStatement();// 创建Statement
			fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
			fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
			DatabaseMetaData meta = conn.getMetaData();
			String querySql = new StringBuilder("select ").append(quoteIdentifier(meta, fieldName)).append(" as t from ").append(dbInfoBean.getDbSchema()).append(DataConstant.DATA_PERIOD)
					.append(quoteIdentifier(meta, dataId + "_TMP")).append(" order by row_num asc").toString();
			rs = stmt.executeQuery(querySql);
			String value = null;
			while (rs.next()) {
				value = rs.getString(1);
				if (StringTools.isNotEmpty(value)) {
					value = subZeroAndDot(value);
				} else {
					value = "";
				}
				list.add(value);
			}
			keyArr= listToStringArr(list);
		} catch (Exception e) {
			logger.error("error:", e);
			logger.error(new StringBuilder("维度切换时根据fieldName查询该列数据失败:").append(e.toString()).toString());
		} finally {
			// 关闭数据库资源
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
				}
			}
		}
		return keyArr;
	}

	private String quoteIdentifier(DatabaseMetaData meta, String name) throws SQLException {
		String quote = meta.getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			throw new SQLException("identifier quoting not supported");
		}
		quote = quote.trim();
		if (meta.storesUpperCaseIdentifiers()) {
			name = name.toUpperCase(Locale.ROOT);
		} else if (meta.storesLowerCaseIdentifiers()) {
			name = name.toLowerCase(Locale.ROOT);
		}
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * 根据key 查询出属性
	 * 
	 * @param columnName
	 * @param columnData
	 * @param companyId
	 * @param dimId
	 * @param keyArr
	 * @return
	 */

	private JSONArray changeDim(String columnName, JSONArray columnData, String companyId, String dimId, String[] keyArr) {
		JSONObject dataObject = null;
		String key = null;
		String dimKey = null;
		String dimValue = null;
		JSONObject dimObject = null;
		JSONArray dimNameArr = null;

		if (keyArr != null && keyArr.length > 0) {
			dimNameArr = queryDimName(companyId, dimId, keyArr);
			if (dimNameArr.size() > 0) {
				// 在将属性 根据key设到每个实体中
				for (int i = 0; i < columnData.size(); i++) {
					dataObject = columnData.getJSONObject(i);
					key = keyArr[i];
					for (int j = 0; j < dimNameArr.size(); j++) {
						dimObject = dimNameArr.getJSONObject(j);
						dimKey = dimObject.getString("key");
						dimValue = dimObject.getString("value");
						if (dimKey.equals(key)) {
							dataObject.put(columnName, dimValue);
							break;
						} else {
							dataObject.put(columnName, keyArr[i]);
						}
					}
				}
			} else {
				for (int i = 0; i < columnData.size(); i++) {
					dataObject = columnData.getJSONObject(i);
					key = keyArr[i];
					dataObject.put(columnName, keyArr[i]);
				}
			}
		}
		return columnData;
	}

	/**
	 * 查询出dim表中codeId对应的属性名key为key的集合
	 * 
	 * @param companyId
	 * @param dimId
	 * @param keyArr
	 * @return
	 */
	private JSONArray queryDimName(String companyId, String dimId, String[] keyArr) {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = null;
		DBInfoBean dbInfoBean = null;
		Connection conn = null;
		StringBuffer sqlBuf = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
			if (dbInfoBean != null) {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 创建连接
				sqlBuf = new StringBuffer("select code_value,label_value from bi.dim_").append(companyId);
				sqlBuf.append(" where dim_id = ?  and  code_value in (");
				for (int i = 0; i < keyArr.length; i++) {
					if (i > 0) {
						sqlBuf.append(",");
					}
					sqlBuf.append("?");
				}
				sqlBuf.append(")");
				stmt = conn.prepareStatement(sqlBuf.toString());
				// 初始化prepareStatement对象
				stmt.setString(1, dimId);
				for (int i = 0; i < keyArr.length; i++) {
					stmt.setString((i + 2), keyArr[i]);// 第1个参数为dimId，key从第2个开始
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					json = new JSONObject();
					json.put("key", rs.getString("code_value"));
					json.put("value", rs.getString("label_value"));
					jsonArray.add(json);
				}
			}
		} catch (Exception e) {
			logger.error("error:", e);
			logger.error(new StringBuilder("维度切换查询维度失败:").append(e.toString()).toString());
		} finally {
			// 关闭数据库资源
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 设置公共属性
	 * 
	 * @param attrData
	 * @return
	 */
	public List<AttrConfigBean> setCommonField(String attrData) {
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		List<AttrConfigBean> attrList = new ArrayList<AttrConfigBean>();
		AttrConfigBean attrConfigBean = null;
		String attrClass = null;
		String groupId = null;
		String groupName = null;
		String fieldName = null;
		for (int i = 0; i < jsonArray.size(); i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			groupId = attrConfigBean.getGroupId();
			//根据groupId查询分组的名称
			if(StringTools.isNotEmpty(groupId)){
				groupName=getGroupNameByID(groupId);
				attrConfigBean.setGroupName(groupName);
			}
			attrClass = attrConfigBean.getAttrClass();
			if (Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)) {
				fieldName = attrConfigBean.getFieldName();
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
				attrConfigBean.setFieldName(fieldName);
			}
			attrList.add(attrConfigBean);
		}
		return attrList;
	}

	/**
	 * 保存数据
	 * 
	 * @param fileConfigBean
	 *            文件配置对象
	 * @param attrData
	 *            属性数据
	 * @param userId
	 *            用户编码ID
	 * @param companyId
	 *            公司ID
	 * @throws SQLException
	 */
	@Transactional(rollbackFor = Exception.class)
	public void saveFileInfo(FileConfigBean fileConfigBean, String attrData, String userId, String companyId) throws SQLException {
		logger.info("开始保存数据:");
		String dataId = fileConfigBean.getDataId();
		logger.info(new StringBuilder("数据编码:").append(dataId).append(",modType:").append(fileConfigBean.getModType()).toString());
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		fileConfigBean.setDataId(dataId);
		fileConfigBean.setImportState("1");
		fileConfigBean.setStorageSpace(0);// 占用存储空间
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		fileConfigBean.setStorageDBId(dbInfoBean.getDbId());// 存储数据库标识
		if (StringTools.isEmpty(fileConfigBean.getClassifyId())) {
			fileConfigBean.setClassifyId(null);
		}
		// 设置最后操作时间
		fileConfigBean.setLastUpdateTime(dateTime);
		// 删除标识
		fileConfigBean.setDelFlag("0");
		// 创建人编码、创建时间
		fileConfigBean.setCreateId(userId);
		fileConfigBean.setCreateTime(dateTime);
		// 当前登录用户负责人、更新负责人时间为当前系统时间
		fileConfigBean.setAdminId(userId);
		fileConfigBean.setAdminTime(dateTime);
		// 保存文件配置表
		getDAO().insert("DataMapper.addFileConfig", fileConfigBean);
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		// 添加属性配置信息
		addAttrInfo(dataId, jsonArray, userId, dateTime, "1");
	}

	public JSONObject getLastColumn(String companyId, String dataId, JSONArray attrData, JSONArray columnData) {
		JSONObject json = new JSONObject();
		AttrConfigBean attrConfigBean = null;
		String columnLabel = null;
		String filterType = null;
		String fieldName = null;
		String isUsed = null;
		String[] keyArr=null;
		for (int i = 0; i < attrData.size(); i++) {
			attrConfigBean = JSONObject.toJavaObject(attrData.getJSONObject(i), AttrConfigBean.class);
			isUsed = attrConfigBean.getIsUsed();
			columnLabel = attrConfigBean.getColumnLabel();
			if (DataConstant.DATA_USED.equals(isUsed)) {// 被选中 没改时进行维度操作
				filterType = attrConfigBean.getFilterType();
				// 数值、时间和行政区划类型不进行维度切换
				if (!("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType))
						&& !("9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType))) {
					// 文件中的字段名
					fieldName = attrConfigBean.getFieldName();
					keyArr =queryChangeDimData(fieldName,dataId, companyId);
					columnData = changeDim(columnLabel, columnData, companyId, filterType, keyArr);
				}
			} else {// 未被选中 需要将其对应的列移除掉
				columnData = removeNotUsedData(columnLabel, columnData);
			}
		}
		json.put("resFlag", "success");
		json.put("columnData", columnData);
		return json;
	}

	/**
	 * 未选中时 删除掉对应的列名
	 * 
	 * @param columnName
	 * @param columnData
	 * @return
	 */
	private JSONArray removeNotUsedData(String columnName, JSONArray columnData) {
		JSONObject dataObject = null;
		for (int i = 0; i < columnData.size(); i++) {
			dataObject = columnData.getJSONObject(i);
			dataObject.remove(columnName);

		}
		return columnData;
	}

}
