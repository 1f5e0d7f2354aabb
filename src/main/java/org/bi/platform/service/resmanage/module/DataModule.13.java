package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.service.dataview.module.DataViewModule;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.TableViewConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule {
	
	@Autowired
	private DataViewModule dataViewModule;
	
	/**
	 * 获得数据列表
	 */
	public JSONObject queryColumnDataList(String companyId, String userId, String type, String dataId, String zsCount, int page, int rows) {
		JSONObject json = new JSONObject();
		List<HashMap<String, String>> resultHashMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMapError = new HashMap<String, String>();
		List<AttrConfigBean> attrList = this.getDAO().selectList("DataMapper.queryUsedAttrConfig", dataId);
		int columnNum = attrList.size();
		AttrConfigBean attrConfigBean = null;
		StringBuffer fieldNames = new StringBuffer();
		String attrId = null;
		String filterType = null;
		String dimId = null;
		String fieldName = null;
		String attrType = null;
		String expression = null;
		DBInfoBean connectDBInfo = null;
		if ("5".equals(type)) {
			connectDBInfo = getConnectDBInfo(dataId, "5");
		}
		StringBuilder dimCondition = new StringBuilder(" where 1=1");
		for (int i = 0; i < columnNum; i++) {
			attrConfigBean = attrList.get(i);
			if (DataConstant.DATA_USED.equals(attrConfigBean.getIsUsed())) {
				String currDimId = attrConfigBean.getDimId();
				if (StringTools.isNotEmpty(currDimId)) {
					String[] dimCodeArray = dataViewModule.getDimAuthorityCodeArray(currDimId, userId);
					if (dimCodeArray != null && dimCodeArray.length > 0) {
						String currAttrId = attrConfigBean.getAttrId();
						String dbType = "";
						if ("5".equals(type)) {
							currAttrId = attrConfigBean.getFieldName();
							dbType = connectDBInfo.getDbType();
						}
						dimCondition.append(" and ").append(currAttrId).append(" in(");
						if (dbType.equalsIgnoreCase("spark") && "1".equals(attrConfigBean.getAttrType())) {
							for (String dimCode : dimCodeArray) {
								dimCondition.append(dimCode.replaceAll("[ABC]{1}$", ""));
								dimCondition.append(",");
							}
							dimCondition.setLength(dimCondition.length()-1);
						} else {
							String dimCodeStr = StringTools.arryToStr(dimCodeArray);
							dimCondition.append(dimCodeStr);
						}
						dimCondition.append(")");
					}
				}
				attrId = attrConfigBean.getAttrId();
				fieldName = attrConfigBean.getFieldName();
				if ("5".equals(type)) {
					attrType = attrConfigBean.getAttrType();
					if ("2".equals(attrType)) {
						expression = attrConfigBean.getExpression();
						fieldNames.append(DBFactory.getInstance(connectDBInfo.getDbType()).getFormatDateFun(expression, fieldName));
					} else {
						fieldNames.append(fieldName);
					}
					fieldNames.append(" as ");
					fieldNames.append(attrId);
				} else {
					fieldNames.append(attrId);
				}
				if (i != columnNum - 1) {
					fieldNames.append(DataConstant.DATA_COMMA);
				}
				attrConfigBean.setColumnLabel(attrId.toLowerCase());
				filterType = attrConfigBean.getFilterType();
				dimId = attrConfigBean.getDimId();
				if (!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType)
						 && !"7".equals(filterType) && !"9".equals(filterType) 
						 && !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
					attrConfigBean.setFilterType(dimId);
				} else {
					attrConfigBean.setFilterType(filterType);
				}
			}
		}
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		JSONObject columnDataObject = null;
		JSONArray columnDataList = new JSONArray();
		boolean retVal = true;
		try {
			if ("5".equals(type)) {
				conn = StorageDBUtil.getIntance().getConnection(connectDBInfo);
			} else {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
				DBUtil dBUtil = DBFactory.getInstance("postgresql");
				retVal = dBUtil.isExistTable(dbInfoBean.getDbSchema(), dataId, "postgresql", conn);
			}
			stmt = conn.createStatement();
			if (retVal) {
				String querySql = null;
				if ("1".equals(type)) {
					querySql = new StringBuilder("select ").append(fieldNames.toString())
							.append(" from ").append(dbInfoBean.getDbSchema()).append(".").append(dataId)
							.append(dimCondition.toString())
							.append(" order by row_num").toString();
				} else if ("5".equals(type)) {
					querySql = new StringBuilder("select ").append(fieldNames.toString())
							.append(" from ").append(connectDBInfo.getDataTable())
							.append(dimCondition.toString())
							.toString();
				} else {
					querySql = new StringBuilder("select ").append(fieldNames.toString())
							.append(" from ").append(dbInfoBean.getDbSchema()).append(".").append(dataId)
							.append(dimCondition.toString())
							.append(" order by record_num desc, row_num").toString();
				}
				if ("5".equals(type)) {
					StringBuilder cntSql = new StringBuilder();
					cntSql.append("select count(*) from (").append(querySql).append(") t");
					rs = stmt.executeQuery(cntSql.toString());
					while (rs.next()) {
						zsCount = rs.getString(1);
					}
				}
				json.put("total", zsCount);
				json.put("pagesize", rows);
				json.put("page", page);
				int cntNumInt = StringTools.convertIntoInt(zsCount, 1);
				int totalPages = cntNumInt / rows;
				if (cntNumInt % rows != 0) {
					totalPages++;
				}
				json.put("totalPages", totalPages);
				if ("5".equals(type)) {
					querySql = DBFactory.getInstance(connectDBInfo.getDbType()).getPageSql(querySql, page, rows);
				} else {
					querySql = DBFactory.getInstance(dbInfoBean.getDbType()).getPageSql(querySql, page, rows);
				}
				logger.info(new StringBuilder("**********sql*********").append(querySql).toString());
				rs = stmt.executeQuery(querySql);
				String name = null;
				String value = null;
				ResultSetMetaData rsmd = rs.getMetaData();
				while (rs.next()) {
					columnDataObject = new JSONObject();
					for(int k=1; k<=columnNum; k++){
						name = rsmd.getColumnLabel(k).toLowerCase();
						if ("5".equals(type) && "biselfcolumn".equals(name)) {
							continue;
						}
						value = rs.getString(k);
						if (StringTools.isNotEmpty(value)) {
							value = xmlEncode(value);
							value = subZeroAndDot(value);
						}
						columnDataObject.put(name,value);
					}
					columnDataList.add(columnDataObject);
				}
				if (columnDataList.size() > 0) {
					columnDataList = changeViewDataByFilter(attrList, columnDataList, companyId);
					json.put("rows", columnDataList);
				} else {
					hashMapError.put("jqGridError", "noData");
					resultHashMapList.add(hashMapError);
					json.put("rows", resultHashMapList);
				}
			} else {
				hashMapError.put("jqGridError", "true");
				resultHashMapList.add(hashMapError);
				json.put("rows", resultHashMapList);
			}
		} catch(Exception e) {
			hashMapError.put("jqGridError", "true");
			resultHashMapList.add(hashMapError);
			json.put("rows", resultHashMapList);
			logger.error(new StringBuilder("数据生成后查看列表获取失败:").append(e.toString()).toString());
		} finally {
			if(stmt!=null){
		       try{
		            stmt.close();
		        } catch (Exception e){
		            logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
		        }
		    }  
		    if(conn!=null){
		        try{
		        	conn.close();
		        } catch (Exception e){
		        	logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
		        }
		    }  
		}
		return json;
	}

	/**
	 * 获得视图数据列表
	 */
	public JSONObject queryTableViewColumnDataList(String companyId, String userId, String type, String viewId, String zsCount, int page, int rows) {
		JSONObject json = new JSONObject();
		List<HashMap<String, String>> resultHashMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMapError = new HashMap<String, String>();
		List<AttrConfigBean> attrList = this.getDAO().selectList("DataMapper.queryViewAttrConfig", viewId);
		int columnNum = attrList.size();
		AttrConfigBean attrConfigBean = null;
		StringBuffer fieldNames = new StringBuffer();
		String dataId = null;
		String attrId = null;
		String filterType = null;
		String dimId = null;
		String fieldName = null;
		String attrType = null;
		String expression = null;
		DBInfoBean connectDBInfo = getConnectDBInfo(viewId, "7");
		StringBuilder dimCondition = new StringBuilder();
		for (int i = 0; i < columnNum; i++) {
			attrConfigBean = attrList.get(i);
			String currDimId = attrConfigBean.getDimId();
			if (StringTools.isNotEmpty(currDimId)) {
				String[] dimCodeArray = dataViewModule.getDimAuthorityCodeArray(currDimId, userId);
				if (dimCodeArray != null && dimCodeArray.length > 0) {
					String currAttrId = attrConfigBean.getAttrId();
					String dbType = "";
					if ("5".equals(type)) {
						currAttrId = attrConfigBean.getFieldName();
						dbType = connectDBInfo.getDbType();
					}
					dimCondition.append(" and ").append(currAttrId).append(" in(");
					if (dbType.equalsIgnoreCase("spark") && "1".equals(attrConfigBean.getAttrType())) {
						for (String dimCode : dimCodeArray) {
							dimCondition.append(dimCode.replaceAll("[ABC]{1}$", ""));
							dimCondition.append(",");
						}
						dimCondition.setLength(dimCondition.length()-1);
					} else {
						String dimCodeStr = StringTools.arryToStr(dimCodeArray);
						dimCondition.append(dimCodeStr);
					}
					dimCondition.append(")");
				}
			}
			dataId = attrConfigBean.getDataId();
			attrId = attrConfigBean.getAttrId();
			fieldName = new StringBuilder(String.valueOf(dataId)).append(".").append(attrConfigBean.getFieldName()).toString();
			attrType = attrConfigBean.getAttrType();
			if ("2".equals(attrType)) {
				expression = attrConfigBean.getExpression();
				fieldNames.append(DBFactory.getInstance(connectDBInfo.getDbType()).getFormatDateFun(expression, fieldName));
			} else {
				fieldNames.append(fieldName);
			}
			fieldNames.append(" as ");
			fieldNames.append(attrId);
			if (i != columnNum - 1) {
				fieldNames.append(DataConstant.DATA_COMMA);
			}
			attrConfigBean.setColumnLabel(attrId.toLowerCase());
			filterType = attrConfigBean.getFilterType();
			dimId = attrConfigBean.getDimId();
			if (!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType)
					 && !"7".equals(filterType) && !"9".equals(filterType) 
					 && !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
				attrConfigBean.setFilterType(dimId);
			} else {
				attrConfigBean.setFilterType(filterType);
			}
		}
		List<TableViewConfigBean> dataIdList = this.getDAO().selectList("DataMapper.queryViewDataId", viewId);
		String tableSql = getTableSql(dataIdList);
		String joinSql = "";
		if (dataIdList.size() != 1) {
			joinSql = getJoinSql(dataIdList, viewId);
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		JSONObject columnDataObject = null;
		JSONArray columnDataList = new JSONArray();
		try {
			conn = StorageDBUtil.getIntance().getConnection(connectDBInfo);
			stmt = conn.createStatement();
			String querySql = new StringBuilder("select ").append(fieldNames.toString())
					.append(" from ").append(tableSql).toString();
			if (joinSql.length() > 0) {
				querySql = new StringBuilder(querySql).append(" where ").toString();
				querySql = new StringBuilder(querySql).append(joinSql).toString();
				if (dimCondition.length() > 0) {
					querySql = new StringBuilder(querySql).append(dimCondition).toString();
				}
			} else if (dimCondition.length() > 0) {
				querySql = new StringBuilder(querySql).append(" where 1=1").append(dimCondition).toString();
			}
			StringBuilder cntSql = new StringBuilder();
			cntSql.append("select count(*) from (").append(querySql).append(") t");
			rs = stmt.executeQuery(cntSql.toString());
			while (rs.next()) {
				zsCount = rs.getString(1);
			}
			json.put("total", zsCount);
			json.put("pagesize", rows);
			json.put("page", page);
			int cntNumInt = StringTools.convertIntoInt(zsCount, 1);
			int totalPages = cntNumInt / rows;
			if (cntNumInt % rows != 0) {
				totalPages++;
			}
			json.put("totalPages", totalPages);
			querySql = DBFactory.getInstance(connectDBInfo.getDbType()).getPageSql(querySql, page, rows);
			rs = stmt.executeQuery(querySql);
			String name = null;
			String value = null;
			ResultSetMetaData rsmd = rs.getMetaData();
			while (rs.next()) {
				columnDataObject = new JSONObject();
				for(int k=1; k<=columnNum; k++){
					name = rsmd.getColumnLabel(k).toLowerCase();
					if ("5".equals(type) && "biselfcolumn".equals(name)) {
						continue;
					}
					value = rs.getString(k);
					if (StringTools.isNotEmpty(value)) {
						value = xmlEncode(value);
						value = subZeroAndDot(value);
					}
					columnDataObject.put(name,value);
				}
				columnDataList.add(columnDataObject);
			}
			if (columnDataList.size() > 0) {
				columnDataList = changeViewDataByFilter(attrList, columnDataList, companyId);
				json.put("rows", columnDataList);
			} else {
				hashMapError.put("jqGridError", "noData");
				resultHashMapList.add(hashMapError);
				json.put("rows", resultHashMapList);
			}
		} catch(Exception e) {
			hashMapError.put("jqGridError", "true");
			resultHashMapList.add(hashMapError);
			json.put("rows", resultHashMapList);
			logger.error(new StringBuilder("数据生成后查看列表获取失败:").append(e.toString()).toString());
		} finally {
			if(stmt!=null){
		       try{
		            stmt.close();
		        } catch (Exception e){
		            logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
		        }
		    }  
		    if(conn!=null){
		        try{
		        	conn.close();
		        } catch (Exception e){
		        	logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
		        }
		    }  
		}
		return json;
	}
	
	private DBInfoBean getConnectDBInfo(String dataId, String type) {
		DBInfoBean dbInfo = null;
		if (StringTools.isNotEmpty(dataId)) {
			if ("5".equals(type)) {
				dbInfo = (DBInfoBean)this.getDAO().selectOne("DataViewMapper.getConnectDBInfo", dataId);
			} else if ("7".equals(type)) {
				dbInfo = (DBInfoBean)this.getDAO().selectOne("DataViewMapper.getViewConnectDBInfo", dataId);
			}
		}
		return dbInfo;
	}

	public String getTableSql(List<TableViewConfigBean> dataIdList) {
		StringBuilder tableSql = new StringBuilder();
		TableViewConfigBean tableView = null;
		for (int j = 0; j < dataIdList.size(); j++) {
			tableView = dataIdList.get(j);
			tableSql.append(tableView.getDataTable());
			tableSql.append(" ");
			tableSql.append(tableView.getDataId());
			tableSql.append(",");
		}
		tableSql.setLength(tableSql.length()-1);
		return tableSql.toString();
	}
    
	
}
