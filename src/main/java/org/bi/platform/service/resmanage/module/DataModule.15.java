package org.bi.platform.service.resmanage.module;
import com.alibaba.fastjson.util.Base64;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.DacpParamBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.DBConfigUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule{
	
	/**
	 * 
	 * @desc  获取用户所用的数据库
	 * @param userSessionBean
	 * @param interfaceFlag 
	 * @return
	 */
	public List<DBConfigBean> getUserDB(UserSessionBean userSessionBean, String interfaceFlag) {
		String[] jobIdArray = userSessionBean.getJobIdArray();
		String jobId = jobIdArray[0];
		List<DBConfigBean> resList = null;
		String companyId = userSessionBean.getCompanyId();
		String userId = userSessionBean.getUserID();
		StringBuilder sb = new StringBuilder();
		List<String> pmProlist = userSessionBean.getPmProjectIdList();
		if (pmProlist != null) {
			for (String proId : pmProlist) {
				sb.append("'").append(proId).append("'").append(",");
			}
		}
		if(1 < sb.length()){
			sb.deleteCharAt(sb.length()-1);
		}
		
		DBConfigBean dbBean = new DBConfigBean();
		dbBean.setProIdList(sb.toString());

		if (StringTools.isNotEmpty(interfaceFlag) && Constant.INTERFACE_FLAG_DACP.equals(interfaceFlag)) {
			dbBean.setInterfaceFlag(Constant.INTERFACE_FLAG_DACP);
		}else if (StringTools.isNotEmpty(interfaceFlag) && Constant.INTERFACE_FLAG_CONNECT.equals(interfaceFlag)) {
			dbBean.setInterfaceFlag(Constant.INTERFACE_FLAG_CONNECT);
		}else {
			dbBean.setInterfaceFlag(Constant.INTERFACE_FLAG_COMMON);

		}
		if ("A".equals(jobId)) {

			dbBean.setCompanyId(companyId);
			resList = getDAO().selectList("DBMapper.queryDBListForSuper", dbBean);
		} else {
			dbBean.setUserID(userId);
			resList = getDAO().selectList("DBMapper.queryDBListForOther", dbBean);
		}
		return resList;
	}
	/**
	 * 
	 * @desc 获取ETL数据库
	 * @param userSessionBean
	 * @param etlDbId
	 * @return
	 */
	public List<DBConfigBean> getEtlDB(UserSessionBean userSessionBean, String etlDbId) {
		String[] jobIdArray = userSessionBean.getJobIdArray();
		String jobId = jobIdArray[0];
		List<DBConfigBean> resList = null;
		String companyId = userSessionBean.getCompanyId();
		String userId = userSessionBean.getUserID();
		StringBuilder sb = new StringBuilder();
		List<String> pmProlist = userSessionBean.getPmProjectIdList();
		if (pmProlist != null) {
			for (String proId : pmProlist) {
				sb.append("'").append(proId).append("'").append(",");
			}
		}
		if(1 < sb.length()){
			sb.deleteCharAt(sb.length()-1);
		}
		
		DBConfigBean dbBean = new DBConfigBean();
		dbBean.setProIdList(sb.toString());
		if (StringTools.isNotEmpty(etlDbId)) {			
			dbBean.setDbId(etlDbId);
		}
		dbBean.setInterfaceFlag(null);
		if ("A".equals(jobId)) {

			dbBean.setCompanyId(companyId);
			resList = getDAO().selectList("DBMapper.queryDBListForSuper", dbBean);
		} else {
			dbBean.setUserID(userId);
			resList = getDAO().selectList("DBMapper.queryDBListForOther", dbBean);
		}
		return resList;
	}
	
	/**
	 * 
	 * @desc 执行SQL，返回结果第一行第一列的值（如最大分表标记），失败时返回error
	 * @param dbConfig
	 * @param sql
	 * @return
	 */
	public String excuteTableTimeSqlForDB(DBConfigBean dbConfig, String sql) {
		String tableTime = null;
		DBConfigUtil dbConfigUtil = new DBConfigUtil();
		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		try {
			conn = dbConfigUtil.getConnection(dbConfig);
			if (conn != null) {
				stmt = conn.createStatement();
				ResultSet result = stmt.executeQuery(sql);
				if (result.next()) {
					Object colunmValue = result.getObject(1);
					tableTime = colunmValue.toString();
				}
			} else {
				logger.error("数据库连接失败!");
				tableTime = "error";
			}
		} catch (Exception e) {
			logger.error(e.toString());
			tableTime = "error";
		}finally { // 关闭数据库连接
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
		return tableTime;
	}
	
	/**
	 * 
	 * @desc 对key进行补位，key为空或不足8位时返回默认key
	 * @param key
	 * @param minLen
	 * @return
	 */
	public String fillChar(String key, int minLen) {
		if (key == null || key.length() < 8) {
			return "DES_KEY_PLACEHOLDER";
		}
		int leng = key.length();
		if (leng < minLen) {
			for (int i = leng; i < minLen; i++) {
				key = key + "m";
			}
			return key;
		}
		return key;
	}
	
	/**
	 * 
	 * @desc 解密经过DES加密和Base64编码的密码
	 * @param encryptedPassword
	 * @return
	 */
	@SuppressWarnings("restriction")
	public String getDecryptedValue(String encryptedPassword) {
		String decryptedValue = "";
		try{
			// Create DESKeySpec object
			DESKeySpec dks = new DESKeySpec(fillChar("",8).getBytes("UTF-8"));
			// Create SecretKeyFactory object
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Generate the secret key
			SecretKey securekey = keyFactory.generateSecret(dks);
			// Create Cipher object
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, securekey, new SecureRandom());
			byte[] decordedValue = Base64.decodeFast(encryptedPassword);
			byte[] decValue = cipher.doFinal(decordedValue);
			decryptedValue = new String(decValue);
			
		}catch (Exception e){
			e.printStackTrace();
			logger.error("error:",e);
		}
		return decryptedValue;
	}
	
	/**
	 * 执行http请求，获取接口数据
	 * */
	public String getDacpData(String urlStr,HashMap<String,String> params){
		StringBuilder paramStr= new StringBuilder();
		InputStream ins=null;
		StringBuilder result = new StringBuilder();
		InputStreamReader reader=null;
		try {
			int i=0;
			for (String key : params.keySet()) {  
				if(i==0){
					paramStr.append(key+"=" + params.get(key));
				}else{
					paramStr.append("&" + key + "=" + params.get(key));
				}
				i++;
			}  
			urlStr=urlStr+paramStr.toString();
			logger.info("dacpUrl="+urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("accept", "*/*");
			urlConn.setRequestMethod("GET");
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(10000);
			urlConn.connect();
			ins = urlConn.getInputStream();
			reader = new InputStreamReader(ins,"UTF-8");
			 char[] buf=new char[1024];   
			 int length=0;   
			 while((length=reader.read(buf))!=-1){   
				  result.append(new String(buf,0,length));   
			 }   
			ins.close();
			urlConn.disconnect();
			logger.info("result2="+ result.toString());
		} catch (Exception e) {
			logger.info(e);
			logger.error("dacp请求获取数据库表异常：", e);
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("error:",e);
				}
			}
			if(ins!=null){
				try {
					ins.close();
				} catch (IOException e) {
					logger.error("文件输入流关闭异常：", e);
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * 先创建数据接口，然后获得数据接口的字段信息、补充字段信息，最后创建一个用于采数的临时表
	 * @param companyId 企业编码
	 * @param userId 用户编码
	 * @param tableConfigBean 表配置信息
	 * @param opType add：新增；edit:修改
	 * @return
	 */
	public TableConfigBean creatDacpTable(String companyId,String userId,TableConfigBean tableConfigBean,String opType){
		DBConfigBean dbInfo =null;
		String dataTable = tableConfigBean.getDataTable();
		if(dataTable.indexOf(DataConstant.DATA_PERIOD)<0){
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称缺少模式名！");
			return tableConfigBean;
		}
		if(isIllegalTableName(dataTable)){
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称存在非法字符！");
			return tableConfigBean;
		}
		
		List<DBConfigBean> dbList = this.getDAO().selectList("DBMapper.getDBInfo", tableConfigBean.getDbId());
		if(dbList != null && dbList.size() > 0){
			dbInfo = dbList.get(0);
		}else{
			logger.error("获取用户配置数据库源失败！");
			tableConfigBean.setCheckFlag(false);
			return tableConfigBean;
		}
		String dbType = dbInfo.getDbType();
		String[] tableArr = dataTable.split(DataConstant.DATA_SPLIT_PERIOD);
		String schemaName = tableArr[0];
		String tableName = tableArr[1]; // dataname
		
		//组成dacp请求参数
		HashMap<String,String> dacpParams = new HashMap<String,String>();
		dacpParams.put("userName", userId);
		dacpParams.put("dbName", dbInfo.getDbName());
		dacpParams.put("dataname", tableName);
		
		DBConfigUtil dbConfigUtil = new DBConfigUtil();
		Connection conn = null; //源数据库连接
		Statement stmt = null;  // SQL执行 库
		Connection dbConn = null; // 企业数据库连接
		Statement dbStmt = null;  // 企业数据库SQL执行
		
		try {
			conn = dbConfigUtil.getConnection(dbInfo);
			if (conn != null) {
				stmt = conn.createStatement();
				//替换表名称
				String splitType = tableConfigBean.getSplitType();
				tableName = replaceTableName(splitType, tableName);
				tableConfigBean.setDataTable(schemaName+DataConstant.DATA_PERIOD+tableName);
				
				//如果是分表处理，获得最大分表 处理
				if(Integer.parseInt(splitType) > 0){
					DBUtil dbUtil = DBFactory.getInstance(dbType);
					DBInfoBean dBInfoBean = new DBInfoBean();
					dBInfoBean.setDbDriver(dbInfo.getDbDriver());
					dBInfoBean.setDbUrl(dbInfo.getDbUrl());
					dBInfoBean.setDbUser(dbInfo.getDbUser());
					dBInfoBean.setDbPassword(dbInfo.getDbPassword());
					//处理特殊的分表类型，处理地市，比如:%city%
					if(tableName.indexOf("%city%") > 0){
						List<DacpParamBean> dacpParamList = queryDacpParam("CITY");
						if(dacpParamList != null && dacpParamList.size() > 0){
							tableName = tableName.replace("%city%",dacpParamList.get(0).getParamKey());
						}else{
							logger.error("存在地市标记，但是在config_dacp_param表中没有查询到参数编码");
						}
					}
					
					// 获得分表的最大时间
					String maxValue = dbUtil.getMaxTableSplit(schemaName,tableName, "$" , dBInfoBean, splitType);
					if(StringTools.isNotEmpty(maxValue)){
						tableName = tableName.replace("$", maxValue);
					}else{
						logger.error("没有找到最大分表标记！");
					}
				}
				
				//解析库表结构信息
				if(DataConstant.DATA_ADD.equals(opType)){
					tableConfigBean = queryDacpConfigTableInfo(dacpParams,stmt,dbType,schemaName,tableName,tableConfigBean);
				}else if(DataConstant.DATA_EDIT.equals(opType)){
					tableConfigBean = queryEditDacpTableInfo(stmt,dbType,schemaName,tableName,tableConfigBean);
				}
				if(tableConfigBean.isCheckFlag()){
					//根据dacp返回的数据库表信息，获得临时表创建语句，数据库连接使用企业数据库连接
					DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
					String dataId = tableConfigBean.getDataId();
					if(dbInfoBean != null){
						dbConn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
						dbStmt = dbConn.createStatement();
						if(StringTools.isEmpty(dataId)){
							dataId = UniqueCodeUtil.queryDataId(getDAO());
						}
						tableConfigBean.setDataId(dataId);
						//以数据项编码+_TMP作为采集过来的临时表名称
						String dbTableName = dataId + "_TMP";
						String dbSchemaName = dbInfoBean.getDbSchema();
						tableConfigBean.setTableName(dbSchemaName + DataConstant.DATA_PERIOD+ dbTableName);
						tableConfigBean = createTmpTableByTable(tableConfigBean);
						//创建临时表
						tableConfigBean = createTmpTableFormTabel(dbStmt,dbSchemaName,dbTableName,tableConfigBean);
						
					}else{
						logger.error("没有查询到企业数据库！");
						tableConfigBean.setCheckFlag(false);
						return tableConfigBean;
					}
				}
			} else {
				logger.error("数据库连接失败！");
				tableConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error:",e);
			logger.error("导入数据库表异常:" + e.toString());
			tableConfigBean.setCheckFlag(false);
		}finally { // 关闭数据库连接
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

			if (dbStmt != null) {
				try {
					dbStmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:" + e.toString());
				}
			}
			if (dbConn != null) {
				try {
					dbConn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:" + e.toString());
				}
			}
		}
		return tableConfigBean;
	}
	
	
	private String replaceTableName(String splitType,String tableName){
		int nameLength = tableName.length();
		if("1".equals(splitType)){
			if(nameLength >= 12 && "CITY".equals(tableName.substring(nameLength-12, nameLength-8))){
				tableName = tableName.replace("CITY", "%city%");
			}
			tableName = tableName.replace("YYYYMMDD", "$");
		}else if ("4".equals(splitType)) {
			if (nameLength >= 10 && "CITY".equals(tableName.substring(nameLength-10, nameLength-6))) {
				tableName = tableName.replace("CITY", "%city%");
			}
			tableName = tableName.replace("YYYYMM", "$");
		}else if ("0".equals(splitType)){
			//表名以CITY结尾时，将CITY替换为%city%
			if (tableName.lastIndexOf("CITY") > 0 && nameLength >= 4 && "CITY".equals(tableName.substring(nameLength-4, nameLength))) {
				tableName = tableName.replace("CITY", "%city%");
			}
		}
		return tableName;
	}
	
	
	/**
	 * 查询dacp的字段码值项
	 * @param paramId
	 * @return
	 */
	private List<DacpParamBean> queryDacpParam(String paramId){
		if (StringTools.isEmpty(paramId)) {
			return null;
		}
		List<DacpParamBean> parmaList = this.getDAO().selectList("DataMapper.queryDacpParam",paramId);
		return parmaList;
		
	}

}
