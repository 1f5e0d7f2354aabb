package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.openapi.bean.ApiTableBean;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ClassifyBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.DimBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.platform.service.resmanage.util.UploadUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule {

	private String queryDimNameByID(String id, String companyId) {
		String name = null;
		DimBean dim = new DimBean();
		dim.setCompanyId(companyId);
		dim.setDimId(id);
		DimBean dimBean = (DimBean) getDAO().selectOne("DataMapper.queryDimNameByID", dim);
		if (dimBean != null) {
			name = dimBean.getDimName();
		}
		return name;
	}

	/*
	 * 根据传入的属性ID获取各列的真实数据
	 * 
	 */
	private String getTableData(String dataId, String attrIds, Connection conn, Statement stmt, String schemaName,
			int columnNum) {
		DBUtil dBUtil = DBFactory.getInstance("postgresql");
		// 判断表是否存在.如果不存在返回null
		boolean flag = dBUtil.isExistTable(schemaName, dataId.toUpperCase(), "postgresql", conn);
		if (!flag) {
			return null;
		}
		// 查询的数据，只要前10条作为例子查询
		String querySql = new StringBuilder("select ").append(attrIds).append(" from ").append(schemaName)
				.append(DataConstant.DATA_PERIOD).append(dataId.toUpperCase()).append(" order by row_num asc limit 10")
				.toString();

		ResultSet rs = null;
		StringBuffer valuesStr = new StringBuffer();// insert 语句的 values 部分
		String value = null;
		try {
			rs = stmt.executeQuery(querySql);
			int lineNum = 0;
			while (rs.next()) {
				lineNum++;
				valuesStr.append("(");
				for (int i = 1; i <= columnNum; i++) {// 1开始
					value = rs.getString(i);
					if (StringTools.isEmpty(value)) {
						valuesStr.append("null");
					} else {
						valuesStr.append("'");// '2012-12-01',
						value = escapeSingleQuotes(value);// 字符串中的单引号转义
						valuesStr.append(value);
						valuesStr.append("'");
					}
					valuesStr.append(DataConstant.DATA_COMMA);
				}
				// 行的顺序号
				valuesStr.append(lineNum);
				valuesStr.append("),");
			}
		} catch (SQLException e) {
			logger.error("导入数据库表获取源数据库数据失败:" + e.toString());
		}
		if (StringTools.isNotEmpty(valuesStr.toString())) {
			return valuesStr.substring(0, valuesStr.length() - 1);
		} else {
			return null;
		}
	}

	/*
	 * 创建文件编辑临时表
	 * 
	 */
	private boolean createFileTmpTable(String companyId, String dataId, String userId, String importState) {
		boolean flag = true;// 默认成功
		DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
		Connection conn = null;
		Statement stmt = null;
		try {
			if (dbInfoBean != null) {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 获取该用户的存储数据库连接
				stmt = conn.createStatement();
				String tableName = new StringBuilder(String.valueOf(dataId)).append("_TMP").toString();
				String schemaName = dbInfoBean.getDbSchema();
				String dbType = dbInfoBean.getDbType();

				DBUtil dBUtil = DBFactory.getInstance(dbType);
				// 如果已经导入了不进行创建,防止意外造成表不存在的情况
				if ("7".equals(importState)) {
					flag = dBUtil.isExistTable(schemaName, tableName, dbType, conn);
					if (flag) {
						return flag;
					}
				}
				List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryEditAttrForTmpTable", dataId);
				int columnNum = attrList.size();
				String[] columnNameArr = ColumnUtil.getSqlColumnNameByNum(columnNum);// 表字段名

				AttrConfigBean attrConfigBean = null;
				String originId = null;
				String attrId = null;// 注意编辑的属性ID如果有源,需要重新组装
				String columnType = null;

				StringBuffer attrIds = new StringBuffer();// 标识字段ID字符串
				StringBuffer createSql = new StringBuffer();
				for (int i = 0; i < columnNum; i++) {
					attrConfigBean = attrList.get(i);
					attrId = attrConfigBean.getAttrId();
					columnType = attrConfigBean.getColumnType();
					originId = attrConfigBean.getOriginId();
					if (StringTools.isNotEmpty(originId)) {// 有源的属性
						attrId = new StringBuilder(String.valueOf(attrId)).append("_TMP").toString();
						columnType = attrConfigBean.getOriginColumnType();
					}
					attrIds.append(attrId);
					createSql.append(columnNameArr[i]);
					createSql.append(" ");
					createSql.append(columnType);
					if (i != columnNum - 1) {// 不是最后一个字段
						attrIds.append(DataConstant.DATA_COMMA);
						createSql.append(DataConstant.DATA_COMMA);// 将所以的列逗分隔开.用于创建临时表
					}
				}
				// 查询用于动态编辑的临时表数据
				tableName = new StringBuilder(String.valueOf(schemaName)).append(DataConstant.DATA_PERIOD)
						.append(tableName).toString();
				String valuesStr = getTableData(dataId, attrIds.toString(), conn, stmt, schemaName, columnNum);
				String dropSql = new StringBuilder("drop table if exists ").append(tableName).toString();
				stmt.execute(dropSql);
				String columnNames = ColumnUtil.getSqlColumnName(columnNum);
				createSql.append(",row_num integer");
				// 创建一个临时表用于动态编辑
				String sql = new StringBuilder("create table ").append(tableName).append("(").append(createSql)
						.append(")").toString();
				stmt.execute(sql);
				columnNames = new StringBuilder(String.valueOf(columnNames)).append(",row_num").toString();
				// 插入数据
				if (StringTools.isNotEmpty(valuesStr)) {
					String insertSql = new StringBuilder("insert into ").append(tableName).append("(")
							.append(columnNames).append(") values ").append(valuesStr).toString();
					stmt.execute(insertSql);
				}
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			logger.error("数据修改时创建临时表异常:" + e.toString());
			flag = false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:" + e.toString());
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:" + e.toString());
				}
			}
		}
		return flag;
	}

	/*
	 * 创建表编辑临时表
	 * 
	 */
	private boolean createTableTmpTable(String companyId, String dataId, String userId, String importState) {
		boolean flag = true;// 默认成功
		DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
		Connection conn = null;
		Statement stmt = null;
		try {
			if (dbInfoBean != null) {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 获取该用户的存储数据库连接
				stmt = conn.createStatement();
				String tableName = new StringBuilder(String.valueOf(dataId)).append("_TMP").toString();
				String schemaName = dbInfoBean.getDbSchema();
				String dbType = dbInfoBean.getDbType();

				DBUtil dBUtil = DBFactory.getInstance(dbType);
				// 如果已经导入了不进行创建,防止意外造成表不存在的情况
				if ("7".equals(importState)) {
					flag = dBUtil.isExistTable(schemaName, tableName, dbType, conn);
					if (flag) {
						return flag;
					}
				}
				List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryEditAttrForTmpTable", dataId);
				int columnNum = attrList.size();

				AttrConfigBean attrConfigBean;
				String attrId;// 注意编辑的属性ID如果有源,需要重新组装
				String originId;
				String columnType;

				StringBuffer attrIds = new StringBuffer();// 标识字段ID字符串
				StringBuffer createSql = new StringBuffer();

				// 使用真实的字段名创建临时表
				String fieldName;
				StringBuffer columnNameBuffer = new StringBuffer();// 存储列名
				for (int i = 0; i < columnNum; i++) {
					attrConfigBean = attrList.get(i);
					attrId = attrConfigBean.getAttrId();
					originId = attrConfigBean.getOriginId();
					columnType = attrConfigBean.getColumnType();
					fieldName = attrConfigBean.getFieldName();
					if (StringTools.isNotEmpty(originId)) {// 有源的属性
						attrId = new StringBuilder(String.valueOf(attrId)).append("_TMP").toString();
						columnType = attrConfigBean.getOriginColumnType();
					}
					attrIds.append(attrId);
					createSql.append(fieldName);
					columnNameBuffer.append(fieldName);
					createSql.append(" ");
					createSql.append(columnType);
					if (i != columnNum - 1) {// 不是最后一个字段
						attrIds.append(DataConstant.DATA_COMMA);
						createSql.append(DataConstant.DATA_COMMA);// 将所以的列逗分隔开.用于创建临时表
						columnNameBuffer.append(DataConstant.DATA_COMMA);
					}
				}
				// 查询用于动态编辑的临时表数据,返回sql字段值,如('值1','值2'，'值3')
				tableName = new StringBuilder(String.valueOf(schemaName)).append(DataConstant.DATA_PERIOD)
						.append(tableName).toString();
				String valuesStr = getTableData(dataId, attrIds.toString(), conn, stmt, schemaName, columnNum);
				String dropSql = new StringBuilder("drop table if exists ").append(tableName).toString();
				logger.info("dropSql:" + dropSql);
				stmt.execute(dropSql);
				String columnNames = columnNameBuffer.toString();
				createSql.append(",row_num integer");
				// 创建一个临时表用于动态编辑
				String sql = new StringBuilder("create table ").append(tableName).append("(").append(createSql)
						.append(")").toString();
				logger.info("createSql:" + sql);
				stmt.execute(sql);
				columnNames = new StringBuilder(String.valueOf(columnNames)).append(",row_num").toString();
				// 插入数据
				if (StringTools.isNotEmpty(valuesStr)) {
					String insertSql = new StringBuilder("insert into ").append(tableName).append("(")
							.append(columnNames).append(") values ").append(valuesStr).toString();
					logger.info("insertSql:" + insertSql);
					stmt.execute(insertSql);
				}
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			logger.error("数据修改时创建临时表异常:" + e);
			flag = false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:" + e);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:" + e);
				}
			}
		}
		return flag;
	}

	/*
	 * 获取文件数据的编辑信息: 明细数据,footer数据,维度数据
	 * 
	 */
	public JSONObject getFileEditData(String proIdList, String companyId, String dataId, String userId) {
		JSONObject json = new JSONObject();
		String importState = null;
		boolean flag = true;
		FileConfigBean fileConfigBean = getFileInfo(dataId);
		if (fileConfigBean != null) {
			importState = fileConfigBean.getImportState();
			if ("2".equals(importState)) {// 文件正在导入中
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			} else {
				// 需要先创建临时表的导入状态
				if ("9".equals(importState) || "7".equals(importState)) {
					flag = createFileTmpTable(companyId, dataId, userId, importState);
				}
				// 临时表存在或者创建成功
				if (flag) {
					json = queryColumnInfoAndData(companyId, dataId, true);// 属性及其具体数据
					if (DataConstant.DATA_SUCCESS.equals(json.get("resFlag"))) {// 查询到数据
						JSONArray dimList = getDimData(proIdList, null);// 获取维度基础信息
						List<AttrConfigBean> attrList = (List<AttrConfigBean>) json.get("attrDatas");
						JSONArray footerDataList = getFooterData(attrList, "");// 获取footer的查询信息
						// 获取下拉框数据
						List<ClassifyBean> classifyList = queryClassifyList(null, proIdList);
						json.put("footerDatas", footerDataList);
						json.put("dimDatas", dimList);
						json.put("fileConfigBean", fileConfigBean);
						json.put("resFlag", "success");
						json.put("reUpload", "success");
						json.put("classifyList", classifyList);
						// 对文件是否存在进行判断
						if ("7".equals(importState)) {
							flag = UploadUtil.isFileExists(DynamicParam.FILE_HANDLE_MODE, companyId, dataId,
									fileConfigBean.getFileSuffix());
							if (!flag) {// 如果文件不存在需要重新上传
								json.put("reUpload", "fail");
							}
						}
					} else {
						json.put("resFlag", "fail");
						json.put("msg", "数据获取失败！");
					}
				} else {
					json.put("resFlag", "fail");
					json.put("msg", "数据获取失败！");
				}
			}
		} else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
		}
		return json;
	}

	/**
	 * 根据数据id获取文件信息
	 * 
	 */
	private FileConfigBean getFileInfo(String dataId) {
		FileConfigBean fileConfigBean = (FileConfigBean) getDAO().selectOne("DataMapper.queryFileConfig", dataId);
		return fileConfigBean;
	}

	/**
	 * 根据数据id获取数据库连接配置
	 * 
	 */
	private ConnectConfigBean getTableInfoDirect(String dataId) {
		ConnectConfigBean connectConfigBean = (ConnectConfigBean) getDAO().selectOne("DataMapper.getConnectConfig",
				dataId);
		return connectConfigBean;
	}

	/**
	 * 根据数据id获取数据库表信息
	 * 
	 */
	private TableConfigBean getTableInfo(String dataId) {
		TableConfigBean tableConfigBean = (TableConfigBean) getDAO().selectOne("DataMapper.queryTableConfig", dataId);
		return tableConfigBean;
	}

	/**
	 * 根据数据id获取接口信息
	 * 
	 */
	private ApiTableBean getOpenApiInfo(String dataId) {
		ApiTableBean apiTableBean = (ApiTableBean) getDAO().selectOne("DataMapper.getOpenApiInfo", dataId);
		return apiTableBean;
	}
}
