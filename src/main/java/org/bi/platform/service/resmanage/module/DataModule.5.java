package org.bi.platform.service.resmanage.module;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.DBConfigUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule
{
	
    @SuppressWarnings("null")
	public TableConfigBean creatFromTable(String companyId, String userId,
			TableConfigBean tableConfigBean,String opType) {
		DBConfigBean dbInfo = null;
 		Connection conn = null;
 		Statement stmt = null;
 		Statement stmt2 = null;
 		String dataTable = tableConfigBean.getDataTable();
		if (dataTable.indexOf(DataConstant.DATA_PERIOD) < 0) {
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("\u6570\u636e\u5e93\u8868\u540d\u79f0\u68c0\u9a8c\u5931\u8d25,\u6570\u636e\u5e93\u8868\u540d\u79f0\u7f3a\u5c11\u6a21\u5f0f\u540d\uff01");
			return tableConfigBean;
		}else if(isIllegalTableName(dataTable)){
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("\u6570\u636e\u5e93\u8868\u540d\u79f0\u68c0\u9a8c\u5931\u8d25,\u6570\u636e\u5e93\u8868\u540d\u79f0\u5b58\u5728\u975e\u6cd5\u5b57\u7b26\uff01");	
			return tableConfigBean;
		}
 		List<DBConfigBean> dbList=(List<DBConfigBean>) getDAO().selectList("DBMapper.getDBInfo", tableConfigBean.getDbId());
		if(dbList!=null && dbList.size()>0){
			dbInfo = (DBConfigBean)dbList.get(0);
		}else{
			logger.error("\u83b7\u53d6\u7528\u6237\u914d\u7f6e\u6570\u636e\u5e93\u6e90\u5931\u8d25\uff01");
			tableConfigBean.setCheckFlag(false);
			return tableConfigBean;
		}
		String dbType = dbInfo.getDbType();
		String dbTableName = "";
		String dataId ="";
		String [] tableArr = dataTable.split(DataConstant.DATA_SPLIT_PERIOD);
		String schemaName = tableArr[0];
		String tableName = tableArr[1];
		Connection conn2 = null;
		try {
			
			conn = (new DBConfigUtil()).getConnection(dbInfo);
			if(conn != null){
				stmt = conn.createStatement();
				String splitType  = tableConfigBean.getSplitType();
				if(Integer.parseInt(splitType)>0){
					DBInfoBean dBInfoBean = new DBInfoBean();
					dBInfoBean.setDbDriver(dbInfo.getDbDriver());
					dBInfoBean.setDbUrl(dbInfo.getDbUrl());
					dBInfoBean.setDbUser(dbInfo.getDbUser());
					dBInfoBean.setDbPassword(dbInfo.getDbPassword());
					DBUtil dbUtil = DBFactory.getInstance(dbType);
					String maxValue = dbUtil.getMaxTableSplit(schemaName, tableName, "$", dBInfoBean, splitType);
					if(StringTools.isNotEmpty(maxValue)){
						tableName = tableName.replace("$", maxValue);
					}
				}
				tableConfigBean = queryUserConfigTableInfo(stmt,dbType,schemaName,tableName,tableConfigBean);
				if(tableConfigBean.isCheckFlag()){
					DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
					dataId = tableConfigBean.getDataId();
					if(dbInfoBean==null)	
					{
						logger.error("\u6ca1\u6709\u67e5\u8be2\u5230\u4f01\u4e1a\u6570\u636e\u5e93\uff01");
						tableConfigBean.setCheckFlag(false);
					}else{
						conn2 = StorageDBUtil.getIntance().getConnection(dbInfoBean);
						stmt2 = conn2.createStatement();
						//没有数据ID时生成新的数据ID
						if(StringTools.isEmpty(dataId)){
							dataId = UniqueCodeUtil.queryDataId(getDAO());
						}
						tableConfigBean.setDataId(dataId);
						dbTableName =	dataId + "_TMP";
						logger.info("dbTableName=" + dbTableName);
						String dbSchemaName = dbInfoBean.getDbSchema();
						logger.info("dbSchemaName=" + dbSchemaName);
						tableConfigBean.setTableName(dbSchemaName+DataConstant.DATA_PERIOD+dbTableName);
						logger.info("tableName" + dbSchemaName+DataConstant.DATA_PERIOD+dbTableName);
						//创建临时表
						tableConfigBean = createTmpTableByTable(tableConfigBean);
						tableConfigBean = createTmpTableFormTabel(stmt2, dbSchemaName, dbTableName, tableConfigBean);
					}
						
				}
			}else{
				logger.error("\u6570\u636e\u5e93\u8fde\u63a5\u83b7\u53d6\u5931\u8d25\uff01");
				tableConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			logger.error("error:", e);
			logger.error("\u5bfc\u5165\u6570\u636e\u5e93\u8868\u5f02\u5e38:"+e.toString());
			tableConfigBean.setCheckFlag(false);
		}finally{
	    	if(stmt != null){
	    		try {
	    			stmt.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Statement\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
	    	if(conn != null){
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Connection\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
	    	if(stmt2 != null){
	    		try {
	    			stmt2.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Statement\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
	    	if(conn2 != null){
	    		try {
	    			conn2.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Connection\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
    	}
		
		return tableConfigBean;
	}
   

	/**
	 * 直接访问数据库复制表
	 */
    @SuppressWarnings("null")
	public ConnectConfigBean creatFromTableDirect(String companyId, String userId,
    		ConnectConfigBean connectConfigBean, String opType,boolean interfaceTag) {
		DBConfigBean dbInfo = null;
 		Connection conn = null;
 		Statement stmt = null;
 		Connection conn2 = null;
 		Statement stmt2 = null;
 		String dataTable = connectConfigBean.getDataTable();
		if (dataTable.indexOf(DataConstant.DATA_PERIOD) < 0) {
			connectConfigBean.setCheckFlag(false);
			connectConfigBean.setErrInfo("\u6570\u636e\u5e93\u8868\u540d\u79f0\u68c0\u9a8c\u5931\u8d25,\u6570\u636e\u5e93\u8868\u540d\u79f0\u7f3a\u5c11\u6a21\u5f0f\u540d\uff01");
			return connectConfigBean;
		}else if(isIllegalTableName(dataTable)){
			connectConfigBean.setCheckFlag(false);
			connectConfigBean.setErrInfo("\u6570\u636e\u5e93\u8868\u540d\u79f0\u68c0\u9a8c\u5931\u8d25,\u6570\u636e\u5e93\u8868\u540d\u79f0\u5b58\u5728\u975e\u6cd5\u5b57\u7b26\uff01");	
			return connectConfigBean;
		}
 		List<DBConfigBean> dbList=(List<DBConfigBean>) getDAO().selectList("DBMapper.getDBInfo", connectConfigBean.getDbId());
 		logger.error("dbList="+dbList);
		if(dbList!=null && dbList.size()>0){
			dbInfo = (DBConfigBean)dbList.get(0);
		}else{
			logger.error("\u83b7\u53d6\u7528\u6237\u914d\u7f6e\u6570\u636e\u5e93\u6e90\u5931\u8d25\uff01");
			connectConfigBean.setCheckFlag(false);
			return connectConfigBean;
		}
		String dbType = dbInfo.getDbType();
		String [] tableArr = dataTable.split(DataConstant.DATA_SPLIT_PERIOD);
		String schemaName = tableArr[0];
		String tableName = tableArr[1];
		HashMap<String, String> dacpParams = new HashMap<String, String>();
		dacpParams.put("userName", userId);
		dacpParams.put("dbName", dbInfo.getDbName());
		dacpParams.put("dataname", tableName);
		try {
			conn = new DBConfigUtil().getConnection(dbInfo);
			logger.error("conn=" + conn);
			if(conn != null){
				stmt = conn.createStatement();
				String tables_storage = connectConfigBean.getTablesStorage();
				String storage_sql = connectConfigBean.getStorageSql();
				if(!"0".equals(tables_storage)){
					DBInfoBean dBInfoBean = new DBInfoBean();
					dBInfoBean.setDbDriver(dbInfo.getDbDriver());
					dBInfoBean.setDbUrl(dbInfo.getDbUrl());
					dBInfoBean.setDbUser(dbInfo.getDbUser());
					dBInfoBean.setDbPassword(dbInfo.getDbPassword());
					DBFactory.getInstance(dbType);
					List storageList = DBUtil.excuteSqlToArray(dBInfoBean, storage_sql);
					if(storageList==null||storageList.size()<1){
						connectConfigBean.setErrInfo("\u60a8\u8f93\u5165\u7684\u5206\u8868\u5b57\u6bb5\u5173\u8054SQL\u6709\u8bef\uff0c\u65e0\u6cd5\u67e5\u8be2\u51fa\u9700\u8981\u7684\u6570\u636e\uff01");
						connectConfigBean.setCheckFlag(false);
						return connectConfigBean;
					}
					String [] rowArray = (String [])storageList.get(0);
					if(rowArray != null&&rowArray.length>0){
						tableName = tableName.replace("$", rowArray[0]);
					}

				}
				if(interfaceTag){
					connectConfigBean = queryDacpConfigTableInfoByDirect(dacpParams, stmt, dbType, schemaName, tableName, connectConfigBean);
				}else{
					connectConfigBean = queryUserConfigTableInfoDirect(stmt,dbType,schemaName,tableName,connectConfigBean);
				}
				if("A".equals(tables_storage)){
					
					List tableFieldList = connectConfigBean.getColumnNameList();
					boolean isExist = false;
					for(int i = 0 ; i < tableFieldList.size() ; i++){
						String tableField = tableFieldList.get(i).toString();
						if(connectConfigBean.getStorageField().equalsIgnoreCase(tableField)){
							isExist = true;
						}
					}
					if(!isExist){
						connectConfigBean.setErrInfo("\u60a8\u8f93\u5165\u7684\u5206\u8868\u5b58\u50a8\u5b57\u6bb5\u3010"+connectConfigBean.getStorageField()+"\u3011\u5728\u6570\u636e\u8868\u4e2d\u4e0d\u5b58\u5728\uff01");
						connectConfigBean.setCheckFlag(false);
						return connectConfigBean;
					}
					
				}
				String dataId2 = connectConfigBean.getDataId();
				if(StringTools.isEmpty(dataId2)){
					dataId2 = UniqueCodeUtil.queryDataId(getDAO());
				}
				connectConfigBean.setDataId(dataId2);
				connectConfigBean = createTmpTableByTableDirect(connectConfigBean);
			}else{
				connectConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error:", e);
			connectConfigBean.setCheckFlag(false);
		}finally{
	    	if(stmt != null){
	    		try {
	    			stmt.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Statement\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
	    	if(conn != null){
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Connection\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
	    	if(stmt2 != null){
	    		try {
	    			stmt2.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Statement\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
	    	if(conn2 != null){
	    		try {
	    			conn2.close();
				} catch (Exception e) {
					logger.error("\u6570\u636e\u5e93Connection\u5173\u95ed\u5f02\u5e38:"+e.toString());
				}
	    	}
    	}
		
		return connectConfigBean;
	}

    
	}
