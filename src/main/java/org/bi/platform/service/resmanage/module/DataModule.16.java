package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.DacpParamBean;
import org.bi.platform.service.resmanage.bean.DataLinkBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataModule extends BaseModule{
 	
	private TableConfigBean queryDacpConfigTableInfo(HashMap<String, String> params,Statement stmt, String dbType,
			String schemaName, String tableName, TableConfigBean tableConfigBean) {
		try {
			//查询指标配置表
			int columnNum = 0;
			List<String> commentsList = new ArrayList<String>();
			List<String> dataTypeList = new ArrayList<String>();
			List<String> dataLengthList = new ArrayList<String>();
			List<String> columnScaleList = new ArrayList<String>();
			List<String> columnNameList = new ArrayList<String>();
			//从DACP接口取字段
			
			String columnStr = getDacpData(DynamicParam.DACP_FIELD_URL+"getFieldByUserDbDataName?",params);
			logger.info("DACP字段接口:"+columnStr);
			JSONObject resultObj = null;
			JSONArray columnArr = new JSONArray();
			if(StringTools.isNotEmpty(columnStr)){
				//将字段列表字符串转换为JSON对象
				resultObj = JSONObject.parseObject(columnStr);
				int status = resultObj.getIntValue("status");
				if(status == 0){
					String content = resultObj.getString("content");
					if(StringTools.isNotEmpty(content)){
						columnArr = JSONArray.parseArray(content);
					}else{
						tableConfigBean.setCheckFlag(false);
						tableConfigBean.setErrInfo("DACP字段接口字段内容为空，请确认DACP字段接口content!");
						logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
					}
				}else{
					tableConfigBean.setCheckFlag(false);
					tableConfigBean.setErrInfo("DACP字段接口返回失败，请确认DACP字段接口status!");
					logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
				}
			}else{
				tableConfigBean.setCheckFlag(false);
				tableConfigBean.setErrInfo("DACP字段接口返回值为空，请确认DACP字段接口!");
				logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
			}
			columnNum = columnArr.size();
			JSONObject colObj = null;
			if (columnNum > 0) {
				for(int i=0;i<columnNum;i++){
					colObj = columnArr.getJSONObject(i);
					//添加字段中文说明列表
					if(StringTools.isNotEmpty(colObj.getString("colcnname"))){
						commentsList.add(colObj.getString("colcnname").trim());
					}else{
						commentsList.add("");
					}
					//添加字段类型列表
					dataTypeList.add(colObj.getString("datatype").trim().toLowerCase());
					//添加字段长度列表
					if(colObj.getInteger("length") != null){
						dataLengthList.add(colObj.getInteger("length")+"");
					}else{
						dataLengthList.add("");
					}
					//添加字段小数位数列表
					if(colObj.getInteger("precision_val") != null){
						columnScaleList.add(colObj.getInteger("precision_val")+"");
					}else{
						columnScaleList.add("");
					}
					//添加字段英文名称列表
					if(StringTools.isNotEmpty(colObj.getString("colname"))){
						columnNameList.add(colObj.getString("colname").trim());
					}else{
						columnNameList.add("");
					}					
				}
				//对查询得到的字段数量进行判断，不能超过阈值500列
				if(columnNum > 500){
					tableConfigBean.setCheckFlag(false);
					tableConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
					return tableConfigBean;
				}else{
					//按照表名，查询表配置信息			
					tableConfigBean = queryUserConfigData(stmt, dbType,schemaName,tableName,tableConfigBean);
					if(tableConfigBean.isCheckFlag()){
						tableConfigBean.setCheckFlag(true);
						tableConfigBean.setCommentsList(commentsList);
						tableConfigBean.setDataTypeList(dataTypeList);
						tableConfigBean.setDataLengthList(dataLengthList);
						tableConfigBean.setColumnScaleList(columnScaleList);
						tableConfigBean.setColumnNameList(columnNameList);
					}					
					return tableConfigBean;
				}
			} else {
				tableConfigBean.setCheckFlag(false);
				tableConfigBean.setErrInfo("没有解析出DACP字段接口中的字段信息!");
				return tableConfigBean;
			}
		} catch (Exception e) {
			logger.error("DACP字段接口解析异常或数据库表查询失败！"+e.toString());
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("DACP字段接口解析异常或数据库表查询失败!");
			return tableConfigBean;
		}
	}
	
	/**
	 * 修改时从指标配置表读取DACP表的字段信息
	 * @param stmt
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @param tableConfigBean
	 * @return
	 */
	private TableConfigBean queryEditDacpTableInfo(Statement stmt, String dbType, String schemaName,String tableName, TableConfigBean tableConfigBean) {
		try {
			int columnNum = 0;
			List<String> commentsList = new ArrayList<String>();
			List<String> dataTypeList = new ArrayList<String>();
			List<String> dataLengthList = new ArrayList<String>();
			List<String> columnScaleList = new ArrayList<String>();
			List<String> columnNameList = new ArrayList<String>();
			List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryNotCustomAttrConfig",tableConfigBean.getDataId());
			AttrConfigBean attrConfigBean = null;
			String attrName = null;
			String columnType = null;
			Integer colLength = 0;
			Integer colScale = 0;
			String fieldName = null;
			columnNum = attrList.size();
			for(int i=0;i<columnNum;i++){
				attrConfigBean = attrList.get(i);
				//添加字段中文说明列表
				attrName = attrConfigBean.getAttrClass();
				if(StringTools.isNotEmpty(attrName)){
					commentsList.add(attrName.trim());
				}else{
					commentsList.add("");
				}
				//添加字段类型列表
				columnType = attrConfigBean.getColumnType();
				if(columnType.indexOf('(')>0){
					columnType = columnType.substring(0,columnType.indexOf('('));
				}
				dataTypeList.add(columnType.trim().toLowerCase());
				//添加字段长度列表
				colLength = attrConfigBean.getColLength();
				if(colLength != null){
					dataLengthList.add(colLength+"");
				}else{
					dataLengthList.add("");
				}
				//添加字段小数位数列表
				colScale = attrConfigBean.getColScale();
				if(colScale != null){
					columnScaleList.add(colScale+"");
				}else{
					columnScaleList.add("");
				}
				//添加字段英文名称列表
				fieldName = attrConfigBean.getFieldName();
				if(StringTools.isNotEmpty(fieldName)){
					columnNameList.add(fieldName.trim());
				}else{
					columnNameList.add("");
				}
			}
			//对查询得到的字段数量进行判断，不能超过阈值500列
			if(columnNum > 500){
				tableConfigBean.setCheckFlag(false);
				tableConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
				return tableConfigBean;
			}else{
				//按照表名，查询表配置信息			
				tableConfigBean = queryUserConfigData(stmt, dbType,schemaName,tableName,tableConfigBean);
				if(tableConfigBean.isCheckFlag()){
					tableConfigBean.setCheckFlag(true);
					tableConfigBean.setCommentsList(commentsList);
					tableConfigBean.setDataTypeList(dataTypeList);
					tableConfigBean.setDataLengthList(dataLengthList);
					tableConfigBean.setColumnScaleList(columnScaleList);
					tableConfigBean.setColumnNameList(columnNameList);
				}					
				return tableConfigBean;
			}
		} catch (Exception e) {
			logger.error("DACP修改时读取指标配置表信息或查询前10条数据失败！"+e.toString());
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("DACP修改时读取指标配置表信息或查询前10条数据失败!");
			return tableConfigBean;
		}
	}
	
	
    @Transactional(rollbackFor=Exception.class)
	public void saveDacpTableInfo(TableConfigBean tableConfigBean,String attrData,String userId, String companyId) throws SQLException{
    	//查询选定公司对应的数据库id
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		String dataTable = tableConfigBean.getDataTable();
		if(dataTable.indexOf("%city%")>0){
			//说明dataTable中包含%city%
			saveDacpCityTableInfo(tableConfigBean, attrData, userId, companyId,dbInfoBean.getDbId());
		}	else{
			//说明dataTable中不包含%city%
			String dataId = tableConfigBean.getDataId();
			//当前时间
			String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
			//重新设置导入状态
			tableConfigBean.setDataId(dataId);
			tableConfigBean.setImportState(DataConstant.DATA_ZERO);
			//存储类型为空时赋默认值
			String storageType = tableConfigBean.getStorageType();
			if(StringTools.isEmpty(storageType)){
				tableConfigBean.setStorageType(DataConstant.DATA_ONE);
			}			
			tableConfigBean.setStorageSpace(0);
			tableConfigBean.setStorageDBId(dbInfoBean.getDbId());
			if(StringTools.isEmpty(tableConfigBean.getClassifyId())){
				tableConfigBean.setClassifyId(null);
			}
			tableConfigBean.setLastUpdateTime(dateTime);
			tableConfigBean.setDelFlag(DataConstant.DATA_ZERO);
			tableConfigBean.setModifyFlag(DataConstant.DATA_ZERO);
			tableConfigBean.setCreateId(userId);
			tableConfigBean.setCreateTime(dateTime);
			tableConfigBean.setAdminId(userId);
			tableConfigBean.setAdminTime(dateTime);			
			//将表信息保存到配置表中
			getDAO().insert("DataMapper.addTableConfigByDacp", tableConfigBean);
			
			//保存完基础数据信息后之后，将上面的属性信息保存到指标配置表中
			JSONArray jsonArray = JSONArray.parseArray(attrData); 
			addAttrInfo(dataId, jsonArray, userId, dateTime,"6");
			
		}
		
	}
    
    /** 往表配置表、属性配置表中插入DACP接口返回的多城市表维护信息
	 * @param tableConfigBean 
	 * @param attrData
	 * @param userId
	 * @param companyId
	 * @param storageDbId
	 * @throws SQLException
	 */
	public void saveDacpCityTableInfo(TableConfigBean tableConfigBean,String attrData,String userId, String companyId,String storageDbId)throws SQLException {
		String dataTable = tableConfigBean.getDataTable();
		String dataName = tableConfigBean.getDataName();
		//当前时间
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		String storageType = tableConfigBean.getStorageType();
		String splitType = tableConfigBean.getSplitType();
		String updatePeriod = tableConfigBean.getUpdatePeriod();
		String tableDesc = tableConfigBean.getTableDesc();
		String nextUpdateTime = tableConfigBean.getNextUpdateTime();
		/*分类标识*/
		String classifyId = tableConfigBean.getClassifyId();
		String dbId = tableConfigBean.getDbId();
		
		String dataId = null;
		//保存表配置信息
		List<TableConfigBean> tableList = new ArrayList<TableConfigBean>();
		//查询接口参数
		List<DacpParamBean> dacpParamList = queryDacpParam("CITY");
		DacpParamBean dacpParam = null;
		String paramKey = null;
		String paramValue = null;
		List<String> dataIdList = null;
		int paramCount = 0;
		TableConfigBean resultBean = null;
		if(dacpParamList != null && dacpParamList.size()>0){
			paramCount = dacpParamList.size();
			dataIdList = UniqueCodeUtil.queryDataIdList(getDAO(), paramCount);
			for(int i=0;i<dacpParamList.size();i++){
				resultBean = new TableConfigBean();
				dacpParam = dacpParamList.get(i);
				paramKey = dacpParam.getParamKey();
				paramValue = dacpParam.getParamValue();
				
				resultBean.setDataTable(dataTable.replace("%city%", paramKey));
				resultBean.setDataName(dataName+"_"+paramValue);
				//dataId
				dataId = dataIdList.get(i);
				resultBean.setDataId(dataId);
				//dbId
				resultBean.setDbId(dbId);
				resultBean.setSplitType(splitType);
				resultBean.setUpdatePeriod(updatePeriod);
				resultBean.setTableDesc(tableDesc);
				resultBean.setNextUpdateTime(nextUpdateTime);
				//重新设置导入状态
				resultBean.setImportState(DataConstant.DATA_ZERO);
				if(StringTools.isEmpty(storageType)){
					resultBean.setStorageType(DataConstant.DATA_ONE);
				}else{
					resultBean.setStorageType(storageType);
				}
				resultBean.setStorageSpace(0);
				//设置存储库id 
				resultBean.setStorageDBId(storageDbId);
				if(StringTools.isEmpty(classifyId)){
					resultBean.setClassifyId(null);
				}else{
					resultBean.setClassifyId(classifyId);
				}
				resultBean.setLastUpdateTime(dateTime);
				resultBean.setDelFlag(DataConstant.DATA_ZERO);
				resultBean.setModifyFlag(DataConstant.DATA_ZERO);
				resultBean.setCreateId(userId);
				resultBean.setCreateTime(dateTime);
				resultBean.setAdminId(userId);
				resultBean.setAdminTime(dateTime);
				tableList.add(resultBean);
			}
			//保存表配置信息
			if(tableList != null && tableList.size()>0){
				//批量插入到基础数据配置表
				TableConfigBean configBean = new TableConfigBean();
				configBean.setInsertList(tableList);
				getDAO().insert("DataMapper.insertTableCofig", configBean);
				//保存完基础数据信息后之后，将上面的属性信息保存到指标配置表中
				JSONArray jsonArray = JSONArray.parseArray(attrData); 
				for(int j=0;j<paramCount;j++){
					addAttrInfo(dataIdList.get(j), jsonArray, userId, dateTime,"6");
				}
			}
			
		}
		
	}
	
	/**
	 * 封装方法、将所有的dataid封装到map
	 * @param userSessionBean
	 * @return
	 */
	public Map<String, String> getAllDataIdMap(UserSessionBean userSessionBean) {
		//定义dataId的临时集合
		Map<String,String> dataIdMap = new HashMap<String,String>();
		//设置dataId的变量
		String fileDataId = null;
		String tableDataId = null;
		String dataLinkDataId = null;
		FileConfigBean tempFileBean = null;
		TableConfigBean tempTableBean = null;
		DataLinkBean dataLinkBean = null;
		//查询文件、表、数据链接信息
		List<FileConfigBean> fileList = queryFileDataList(userSessionBean, null, true);
		List<TableConfigBean> tableList = queryTableDataList(userSessionBean, null, true);			
		List<DataLinkBean> dataLinkBeanList = getDataLinkBeanList(userSessionBean, null, true);
		//往dataId临时集合中存入所有的dataId
		for(int i=0;i<fileList.size();i++){
			tempFileBean = fileList.get(i);
			fileDataId = tempFileBean.getDataId();
			if(!dataIdMap.containsKey(fileDataId)){
				dataIdMap.put(fileDataId, fileDataId);
			}
		}
		for(int j=0;j<tableList.size();j++){
			tempTableBean = tableList.get(j);
			tableDataId = tempTableBean.getDataId();
			if(!dataIdMap.containsKey(tableDataId)){
				dataIdMap.put(tableDataId, tableDataId);
			}
		}
		for(int k=0;k<dataLinkBeanList.size();k++){
			dataLinkBean = dataLinkBeanList.get(k);
			dataLinkDataId = dataLinkBean.getDataId();
			if(!dataIdMap.containsKey(dataLinkDataId)){
				dataIdMap.put(dataLinkDataId, dataLinkDataId);
			}
		}
		//返回dataId的集合
		return dataIdMap;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public DBConfigBean addSingleDBInfo(String userName, String dbName) throws Exception {
		DBConfigBean dbConfigBean = querySingleDBExist(userName, dbName);
		if(dbConfigBean == null){
			HashMap<String, String> params = new HashMap<>();
			params.put("userName", userName);
			params.put("dbName", dbName);
			logger.info("DACP_DB_URL_SINGLE="+DynamicParam.DACP_DB_URL_SINGLE);
			String result = getDacpData(DynamicParam.DACP_DB_URL_SINGLE+"?",params);
			logger.info("SINGLE_DB="+result);
			JSONObject resultObj = null;
			if(StringTools.isNotEmpty(result)){
				//将返回字符串转换为JSON对象
				resultObj = JSONObject.parseObject(result);
				logger.info("status="+resultObj.getIntValue("status"));
				if(resultObj.getIntValue("status") == 0){
					String dbArrayStr = resultObj.getString("content");
					logger.info(("dbArrayStr"+dbArrayStr));
					if(StringTools.isNotEmpty(dbArrayStr)){
						JSONArray dbArray = JSONArray.parseArray(dbArrayStr);
						JSONObject dbObj = dbArray.getJSONObject(0);
						dbConfigBean = new DBConfigBean();
						dbConfigBean.setDbName(dbObj.getString("dbName"));
						dbConfigBean.setDbDriver(dbObj.getString("driverClassName"));
						dbConfigBean.setDbUser(dbObj.getString("userName"));
						dbConfigBean.setDbPassword(getDecryptedValue(dbObj.getString("password")));
						String dbType = dbObj.getString("alias");
						if("hive".equalsIgnoreCase(dbType)){
							dbConfigBean.setDbType("spark");
						}else{
							dbConfigBean.setDbType(dbType);
						}						
						
						dbConfigBean.setDbUrl(dbObj.getString("url"));
						dbConfigBean.setDbDesc(dbObj.getString("dbName"));
						//当前时间
						String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
						String interfaceFlag = "2";
						String dbId = UniqueCodeUtil.queryDBId(getDAO());
						dbConfigBean.setAdminId(userName);
						dbConfigBean.setAdminTime(dateTime);
						dbConfigBean.setCreateId(userName);
						dbConfigBean.setCreateTime(dateTime);
						dbConfigBean.setInterfaceFlag(interfaceFlag);
						dbConfigBean.setDbId(dbId);
						dbConfigBean.setDbAlias(null);
						dbConfigBean.setDbSchema(null);
						dbConfigBean.setDbSpace(null);
						logger.info("dbConfigBean="+dbConfigBean.toString());
						logger.info("PASS begin");
						getDAO().insert("DBMapper.addDB", dbConfigBean);
						logger.info("PASS end");
						logger.info("PASS dbId："+dbId);
					}
				}
			}
		}
		return dbConfigBean;
	}
	
	
	
}
