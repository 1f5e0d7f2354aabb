package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataModule extends BaseModule {
	private ConnectConfigBean createTmpTableByTableDirect(ConnectConfigBean connectConfigBean) {
		int columnNum = connectConfigBean.getColumnNum();
		List<String> commentsList = connectConfigBean.getCommentsList();
		List<String> dataTypeList = connectConfigBean.getDataTypeList();
		List<String> dataLengthList = connectConfigBean.getDataLengthList();
		List<String> columnScaleList = connectConfigBean.getColumnScaleList();
		List<String> columnNameList = connectConfigBean.getColumnNameList();

		String[] typeArr = new String[columnNum];
		String[] titleArr = new String[columnNum];
		String[] columnTypeArr = new String[columnNum];
		String[] fieldArr = new String[columnNum];
		String[] filterArr = new String[columnNum];
		int[] lengthArr = new int[columnNum];
		int[] scaleArr = new int[columnNum];
		String type = null;
		String sqlType = null;
		int length = 0;

		// 字段属性信息
		// 字段别名
		String dataType = null;
		String fieldName = null;
		String titleName = null;
		String dataLength = null;
		String columnScale = null;

		// 组建各字段的类型信息
		for (int i = 0; i < columnNum; i++) {
			fieldName = columnNameList.get(i);
			titleName = commentsList.get(i);
			titleArr[i] = titleName;
			fieldArr[i] = fieldName;
			dataType = dataTypeList.get(i);
			logger.info("dataType1=" + dataType);
			columnTypeArr[i] = dataTypeList.get(i);
			// 1：标识数值型，2：标识时间，3：标识其他类型

			if ("json".equalsIgnoreCase(dataType) || "jsonb".equalsIgnoreCase(dataType)
					|| "text".equalsIgnoreCase(dataType) || "xml".equalsIgnoreCase(dataType)
					|| "money".equalsIgnoreCase(dataType) || "clob".equalsIgnoreCase(dataType)) {
				typeArr[i] = "3";
				filterArr[i] = "9";
				sqlType = "text";
				columnTypeArr[i] = sqlType;
				lengthArr[i] = 0;
				scaleArr[i] = 0;

			} else {
				if ("boolean".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(10)";
					columnTypeArr[i] = sqlType;
					lengthArr[i] = 10;
					scaleArr[i] = 0;
				} else if ("interval".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(12)";
					columnTypeArr[i] = sqlType;
					lengthArr[i] = 12;
					scaleArr[i] = 0;
				} else if ("time".equalsIgnoreCase(dataType) || "time without time zone".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(8)";
					columnTypeArr[i] = sqlType;
					lengthArr[i] = 8;
					scaleArr[i] = 0;
				} else {
					logger.info("dataType2=" + dataType);
					type = getTableAttrType(dataType);
					logger.info("type=" + type);
					dataLength = dataLengthList.get(i);
					
					logger.info("dataLength=" + dataLength);
					columnScale = columnScaleList.get(i);
					logger.info("columnScale=" + columnScale);
					// 1：标识数值型，2：标识时间，3：标识其他类型
					if ("1".equals(type)) {
						typeArr[i] = "1";
						filterArr[i] = "2";
						if (StringTools.isEmpty(dataLength)) {
							dataLength = "25";
						}
						if (StringTools.isEmpty(columnScale)) {
							columnScale = "3";
						}
						if (Integer.parseInt(dataLength) < 25) {
							dataLength = "25";
						}
						// 修正字段长度
						sqlType = "decimal(" + dataLength + "," + columnScale + ")";
						columnTypeArr[i] = sqlType;
						lengthArr[i] = Integer.parseInt(dataLength);
						scaleArr[i] = Integer.parseInt(columnScale);
					} else if ("2".equals(type)) {
						// sqlType 日期存储格式
						typeArr[i] = "2";
						filterArr[i] = "6";
						sqlType = "timestamp";
						columnTypeArr[i] = sqlType;
						lengthArr[i] = 25;
						scaleArr[i] = 0;
					} else {
						// 字符类型
						typeArr[i] = "3";
						filterArr[i] = "9";

						length = 1000;
						sqlType = "varchar(" + length + ")";

						columnTypeArr[i] = sqlType;
						lengthArr[i] = length;
						scaleArr[i] = 0;
					}
				}
			}
		}
		connectConfigBean.setTypeArr(typeArr);
		connectConfigBean.setTitleArr(titleArr);
		connectConfigBean.setColumnTypeArr(columnTypeArr);
		connectConfigBean.setFieldArr(fieldArr);
		connectConfigBean.setFilterArr(filterArr);
		connectConfigBean.setLengthArr(lengthArr);
		connectConfigBean.setScaleArr(scaleArr);
		return connectConfigBean;
	}

	private TableConfigBean createTmpTableByTable(TableConfigBean tableConfigBean) {
		int columnNum = tableConfigBean.getColumnNum();
		List<String> commentsList = tableConfigBean.getCommentsList();
		List<String> dataTypeList = tableConfigBean.getDataTypeList();
		List<String> dataLengthList = tableConfigBean.getDataLengthList();
		List<String> columnScaleList = tableConfigBean.getColumnScaleList();
		List<String> columnNameList = tableConfigBean.getColumnNameList();

		String[] typeArr = new String[columnNum];
		String[] titleArr = new String[columnNum];
		String[] columnTypeArr = new String[columnNum];
		String[] fieldArr = new String[columnNum];
		String[] filterArr = new String[columnNum];
		int[] lengthArr = new int[columnNum];
		int[] scaleArr = new int[columnNum];
		StringBuffer createSqlBuf = new StringBuffer();

		String type = null;
		String sqlType = null;
		int length = 0;
		// 字段属性信息
		// 字段别名
		String dataType = null;
		String fieldName = null;
		String titleName = null;
		String dataLength = null;
		String columnScale = null;
		// 组建建表语句
		for (int i = 0; i < columnNum; i++) {
			fieldName = columnNameList.get(i);
			titleName = commentsList.get(i);
			titleArr[i] = titleName;
			fieldArr[i] = fieldName;

			createSqlBuf.append(fieldName);
			createSqlBuf.append(" ");

			dataType = dataTypeList.get(i);
			// 1：标识数值型，2：标识时间，3：标识其他类型
			if ("json".equalsIgnoreCase(dataType) || "jsonb".equalsIgnoreCase(dataType)
					|| "text".equalsIgnoreCase(dataType) || "xml".equalsIgnoreCase(dataType)
					|| "money".equalsIgnoreCase(dataType) || "clob".equalsIgnoreCase(dataType)) {
				typeArr[i] = "3";
				filterArr[i] = "9";
				sqlType = "text";
				columnTypeArr[i] = sqlType;
				createSqlBuf.append(sqlType);
				lengthArr[i] = 0;
				scaleArr[i] = 0;

			} else {
				if ("boolean".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(10)";
					columnTypeArr[i] = sqlType;
					createSqlBuf.append(sqlType);
					lengthArr[i] = 10;
					scaleArr[i] = 0;
				} else if ("interval".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(12)";
					columnTypeArr[i] = sqlType;
					createSqlBuf.append(sqlType);
					lengthArr[i] = 12;
					scaleArr[i] = 0;
				} else if ("time".equalsIgnoreCase(dataType) || "time without time zone".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(8)";
					columnTypeArr[i] = sqlType;
					createSqlBuf.append(sqlType);
					lengthArr[i] = 8;
					scaleArr[i] = 0;
				} else {
					type = getTableAttrType(dataType);
					dataLength = dataLengthList.get(i);
					columnScale = columnScaleList.get(i);
					if ("1".equals(type)) {
						typeArr[i] = "1";
						filterArr[i] = "2";
						if (StringTools.isEmpty(dataLength)) {
							dataLength = "25";
						}
						if (StringTools.isEmpty(columnScale)) {
							columnScale = "3";
						}
						// 最小长度至少为 25
						if (Integer.parseInt(dataLength) < 25) {
							dataLength = "25";
						}
						// 修正字段长度
						sqlType = "decimal(" + dataLength + "," + columnScale + ")";
						columnTypeArr[i] = sqlType;
						createSqlBuf.append(sqlType);
						lengthArr[i] = Integer.parseInt(dataLength);
						scaleArr[i] = Integer.parseInt(columnScale);
					} else if ("2".equals(type)) {
						// sqlType 日期存储格式
						typeArr[i] = "2";
						filterArr[i] = "6";
						sqlType = "timestamp";
						columnTypeArr[i] = sqlType;
						createSqlBuf.append(sqlType);
						lengthArr[i] = 25;
						scaleArr[i] = 0;

					} else {
						// sqlType 字符类型,长度在原长度上加10
						typeArr[i] = "3";
						filterArr[i] = "9";
						length = Integer.parseInt(dataLength) + 10;
						sqlType = "varchar(" + length + ")";
						columnTypeArr[i] = sqlType;
						createSqlBuf.append(sqlType);
						lengthArr[i] = length;
						scaleArr[i] = 0;
					}
				}
			}
			if (i != columnNum - 1) {
				createSqlBuf.append(DataConstant.DATA_COMMA);
			}
		}
		tableConfigBean.setCreateSql(createSqlBuf.toString());
		tableConfigBean.setTypeArr(typeArr);
		tableConfigBean.setTitleArr(titleArr);
		tableConfigBean.setColumnTypeArr(columnTypeArr);
		tableConfigBean.setFieldArr(fieldArr);
		tableConfigBean.setFilterArr(filterArr);
		tableConfigBean.setLengthArr(lengthArr);
		tableConfigBean.setScaleArr(scaleArr);
		return tableConfigBean;

	}

	private TableConfigBean createTmpTableFormTabel(Statement stmt, String dbSchemaName, String dbTableName,
			TableConfigBean tableConfigBean) {
		try {
			String dropSql = "drop table if exists " + dbSchemaName + "." + dbTableName;
			logger.info("dropSql=" + dropSql);
			stmt.execute(dropSql);

			String createSql = tableConfigBean.getCreateSql();
			String dataId = tableConfigBean.getDataId();
			String valuesStr = tableConfigBean.getValuesStr();
			createSql = createSql + ",row_num integer";
			String sql = "create table " + dbSchemaName + "." + dbTableName + "(" + createSql + ")";
			logger.info("开始为" + dataId + "创建临时表！sql=" + sql);
			stmt.execute(sql);
			logger.info(dataId + "临时表创建成功！");

			logger.info("开始为" + dataId + "临时表创建注释！");
			boolean commentsFlag = createComments(stmt, dbSchemaName, dbTableName, tableConfigBean);
			if (commentsFlag) {
				logger.info(dataId + "临时表注释创建成功！");
				if (StringTools.isNotEmpty(valuesStr)) {
					String[] columnNameArr = listToStringArr(tableConfigBean.getColumnNameList());
					StringBuffer columnNamesBuffer = new StringBuffer();
					for (int i = 0; i < columnNameArr.length; i++) {
						columnNamesBuffer.append(columnNameArr[i]);
						if (i != columnNameArr.length - 1) {
							columnNamesBuffer.append(DataConstant.DATA_COMMA);
						}
					}
					String columnNames = columnNamesBuffer.toString();
					columnNames = columnNames + ",row_num";
					String insertSql = "insert into " + dbSchemaName + DataConstant.DATA_PERIOD + dbTableName + "("
							+ columnNames + ") values " + valuesStr;
					logger.info("开始为" + dataId + "临时表插入数据！insertSql=" + insertSql);
					stmt.execute(insertSql);
					logger.info(dataId + "临时表数据！");
				}
				tableConfigBean.setCheckFlag(true);
			} else {
				logger.info(dataId + "临时表注释创建失败！");
				tableConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			tableConfigBean.setCheckFlag(false);
			logger.error("error:", e);
			logger.error("导入数据库表时创建临时表失败" + e.toString());
		}

		return tableConfigBean;
	}

	@Transactional(rollbackFor = Exception.class)
	public void saveTableInfo(TableConfigBean tableConfigBean, String attrData, String userId, String companyId)
			throws SQLException {
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		String dataId = tableConfigBean.getDataId();
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		tableConfigBean.setDataId(dataId);
		tableConfigBean.setImportState(DataConstant.DATA_ZERO);
		String storageType = tableConfigBean.getStorageType();
		if (StringTools.isEmpty(storageType)) {
			tableConfigBean.setStorageType(DataConstant.DATA_ONE);
		}
		tableConfigBean.setStorageSpace(0);
		// 存入的是物理库的ID
		tableConfigBean.setStorageDBId(dbInfoBean.getDbId());
		if (StringTools.isEmpty(tableConfigBean.getClassifyId())) {
			tableConfigBean.setClassifyId(null);
		}
		tableConfigBean.setLastUpdateTime(dateTime);
		tableConfigBean.setDelFlag(DataConstant.DATA_ZERO);
		tableConfigBean.setModifyFlag(DataConstant.DATA_ZERO);
		tableConfigBean.setCreateId(userId);
		tableConfigBean.setCreateTime(dateTime);
		tableConfigBean.setAdminId(userId);
		tableConfigBean.setAdminTime(dateTime);
		getDAO().insert("DataMapper.addTableConfig", tableConfigBean);

		JSONArray jsonArray = JSONArray.parseArray(attrData);
		addAttrInfo(dataId, jsonArray, userId, dateTime, "2");
	}

	@Transactional(rollbackFor = Exception.class)
	public void saveTableInfoDirect(ConnectConfigBean connectConfigBean, String opType, String attrData, String userId,
			String companyId) throws SQLException {
		String dataId = connectConfigBean.getDataId();
		if (StringTools.isEmpty(dataId)) {
			dataId = UniqueCodeUtil.queryDataId(getDAO());
		}
		connectConfigBean.setDataId(dataId);
		if (StringTools.isEmpty(connectConfigBean.getClassifyId())) {
			connectConfigBean.setClassifyId(null);
		}
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		// 表别名默认生成
		Object maxNum = getDAO().selectOne("DataMapper.queryMaxTableAliasNum", null);
		maxNum = (maxNum == null ? 0 : Math.round(Float.parseFloat(maxNum.toString()) + 1));
		String table_alias = "t" + maxNum;
		connectConfigBean.setTableAlias(table_alias);
		connectConfigBean.setHitCount(0);
		connectConfigBean.setDelFlag(DataConstant.DATA_ZERO);
		connectConfigBean.setModifyFlag(DataConstant.DATA_ZERO);
		connectConfigBean.setCreateId(userId);
		connectConfigBean.setCreateTime(dateTime);
		connectConfigBean.setAdminId(userId);
		connectConfigBean.setAdminTime(dateTime);
		getDAO().insert("DataMapper.addConnectTableConfig", connectConfigBean);
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		addAttrInfoDirect(dataId, jsonArray, userId, dateTime, "5");
	}

	private DBInfoBean getCompanyDBInfoBean(String companyId, String userId) {
		boolean createFlag = false;
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		if (dbInfoBean == null) {
			createFlag = StorageDBUtil.getIntance().createCompanyDB(companyId, userId, getDAO());
			if (createFlag) {
				dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
			}
		}
		return dbInfoBean;
	}

	/**
	 * 获取查询表字段信息的语句
	 * 
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @return 查询字段信息的SQL
	 */
	private String getTablefieldSql(String dbType, String schemaName, String tableName) {
		DBUtil dbUtil = DBFactory.getInstance(dbType);
		String queryFieldSql = null;
		queryFieldSql = dbUtil.getQueryFieldSql(schemaName, tableName);
		return queryFieldSql;
	}

	private String getQueryTableData(String dbType, String sql) {
		DBUtil dbUtil = DBFactory.getInstance(dbType);
		String queryTableDataSql = dbUtil.getPageSql(sql, 1, 10);
		return queryTableDataSql;
	}

	/**
	 * 用于判别非法表和字段名称的合法性
	 * 
	 * @param tableName
	 * @return 含有非法字符时为 true
	 */
	private boolean isIllegalTableName(String tableName) {
		boolean isIllegal = false;
		if (StringTools.isNotEmpty(tableName)) {
			// 空格、单引号、逗号、分号或双横杠--
			String regexp = "[ ',;]+|(--)+";
			Pattern p = Pattern.compile(regexp);
			Matcher m = p.matcher(tableName.trim());
			isIllegal = m.find();
		}
		return isIllegal;
	}

	// 创建注释语句
	private boolean createComments(Statement stmt, String schemaName, String tableName,
			TableConfigBean tableConfigBean) {
		int columnNum = tableConfigBean.getColumnNum();
		StringBuffer strSql = new StringBuffer();
		String[] fieldNameArr = tableConfigBean.getFieldArr();
		String[] titleArr = tableConfigBean.getTitleArr();
		try {
			for (int i = 0; i < columnNum; i++) {
				strSql.append("comment on column ");
				strSql.append(schemaName);
				strSql.append(".");
				strSql.append(tableName);
				strSql.append(".");
				strSql.append(fieldNameArr[i]);
				strSql.append(" is '");
				// 单引号转义，避免注释内容破坏语句
				strSql.append(titleArr[i] == null ? null : titleArr[i].replace("'", "''"));
				strSql.append("';");
			}
			stmt.execute(strSql.toString());
			return true;
		} catch (Exception e) {
			logger.error("导入数据库表添加注释异常:" + e.toString());
			return false;
		}
	}

	private String getTableAttrType(String fieldType) {
		String[] numberTypeArray = {"INTEGER", "NUMBER", "NUMERIC", "LONG", "DECIMAL", "FLOAT", "SMALLINT", "REAL",
                "BIGINT", "DEC", "DOUBLE", "D", "F", "I", "INT4", "INT8", "INT16", "INT2", "INT", "DOUBLE PRECISION", "SERIAL", "BIGSERIAL", "TINYINT", "SMALLINT", "BIGINT", "MEDIUMINT"};
		String[] dateTypeArray = Constant.dateTypeArray;
		for (int i = 0; i < numberTypeArray.length; i++) {
			if (numberTypeArray[i].equalsIgnoreCase(fieldType)) {
				return "1";
			}
		}
		for (int i = 0; i < dateTypeArray.length; i++) {
			if (dateTypeArray[i].equalsIgnoreCase(fieldType)) {
				return "2";
			}
		}
		return "3";
	}

}
