package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

/**
 * 资源管理数据查询申请模型程序.
 *
 *
 */
@Service
public class DataModule extends BaseModule {
	
	/**
	 *取得查询资源的元数据信息 .
	 * 
	 * @param userName
	 * @param dbName
	 * @param dataName
	 * @param dbConfigBean
	 * @return 元数schemaName、中文名等信息
	 * @throws Exception
	 */
	public Map<String, String> getSingleDataTableInfo(String userName,String dbName,
			String dataName,DBConfigBean dbConfigBean)
			throws Exception {

		Map<String, String> resultMap = new HashMap<String, String>();
		// 调用DACP数据查询接口传递参数信息
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("dbName", dbName);
        params.put("dataName", dataName);        
        //请求DACP数据查询接口
        logger.info("DACP_TABLE_URLSINGLE="+DynamicParam.DACP_TABLE_URL_SINGLE);
		String result = this.getDacpData(DynamicParam.DACP_TABLE_URL_SINGLE
				+ "?", params);
		logger.info("SINGLE_TABLE="+result);
		if (StringTools.isNotEmpty(result)) {
			JSONObject resultObj = JSONObject.parseObject(result);
			//判断查询结果状态,0:成功
			logger.info("status="+resultObj.getIntValue("status"));
			if (resultObj.getIntValue("status") == 0) {
				String tableArrayStr = resultObj.getString("content");
				if(StringTools.isNotEmpty(tableArrayStr)){
					JSONArray tableArray = JSONArray.parseArray(tableArrayStr);
					JSONObject tableObj = tableArray.getJSONObject(0);
					logger.info("PASS dataCnName"+tableObj.getString("dataCnName"));
					logger.info("PASS schemaName"+tableObj.getString("schemaName"));
					resultMap.put("dataCnName", tableObj.getString("dataCnName"));
					String dbType = dbConfigBean.getDbType();
					if("spark".equalsIgnoreCase(dbType)){
						String dbUrl = dbConfigBean.getDbUrl();
						String[] strList = dbUrl.split(";"); 
						String dataBase = null;
						String schemaName = null;
						if(strList != null && strList.length > 0){
							dataBase = strList[0];
							schemaName = dataBase.substring(dataBase
									.lastIndexOf('/') + 1,
									dataBase.length());
						}
						resultMap.put("schemaName",schemaName);	
					}else{
						resultMap.put("schemaName", tableObj.getString("schemaName"));
					}
				}
			}
		}
		
	    return resultMap;
	}
	
	/**
	 * 按照用户名及数据库名称查询库
	 * 
	 * @param userName
	 * @param dbName
	 */
	@SuppressWarnings("unchecked")
	private DBConfigBean querySingleDBExist(String userName,String dbName) {
		DBConfigBean resBean = null;
		DBConfigBean dbBean = new DBConfigBean();
		dbBean.setCreateId(userName);
		dbBean.setDbName(dbName);
		List<DBConfigBean> dbList = getDAO().selectList("DataMapper.querySingleDBExist", dbBean);
		if(dbList != null && dbList.size()>0){
			resBean = dbList.get(0);
		}
		return resBean;
	}
}
