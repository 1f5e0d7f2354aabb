package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ClassifyBean;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.DateUtil;
import org.bi.util.FormatUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule {

	/**
	 * 功能描述 根据文件信息获取列信息列表
	 * @param  dataId
	 * @param  companyId
	 * @param  changeTitleType
	 * @param  fileConfigBean
	 * @return List<AttrConfigBean>
	 */
	public List<AttrConfigBean> queryColumnInfoByFile(String dataId,String companyId,String changeTitleType,FileConfigBean fileConfigBean){
		List<AttrConfigBean> resList = new ArrayList<AttrConfigBean>();
		List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryAllAttrConfig",dataId);
		int columnNum = attrList.size();
		AttrConfigBean attrConfigBean = null;
		String fieldName = null;
		String funcLabel = null;
		String attrId = null;
		String attrClass = null;
		String[] idArr = new String[columnNum];
		String[] fieldNameArr = new String[columnNum];
		
		String[] titleArr = null;
		List<String> titleList = new ArrayList<String>(); 
		if(DataConstant.DATA_ONE.equals(changeTitleType)){
			titleArr = fileConfigBean.getTitleArr();
			for(int i = 0; i < titleArr.length; i++){
				titleList.add(titleArr[i]);
			}
		}
		
		for(int i = 0; i < columnNum; i++){
			attrConfigBean = attrList.get(i);
			attrId = attrConfigBean.getAttrId();
			fieldName = attrConfigBean.getFieldName();
			attrClass = attrConfigBean.getAttrClass();
			idArr[i] = attrId;
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)){
				fieldNameArr[i] = "";
			}
			else{
				fieldNameArr[i] = fieldName;
				if(DataConstant.DATA_ONE.equals(changeTitleType)){
					attrConfigBean.setAttrName(titleList.get(0));
					titleList.remove(0);
				}
			}
		}
		
		List<String> columnNameList = ColumnUtil.getColumnNameList(columnNum);
		String[] nameArr = listToStringArr(columnNameList);
		String filterType = null;
		String dimId = null;
		String attrType = null;
		String columnFilterTypeName = null;
		String columnType = null;
		
		for(int i = 0; i < columnNum; i++){
			attrConfigBean = attrList.get(i);
			attrConfigBean.setColumnLabel(columnNameList.get(i));
			
			//固定的过滤类型直接保留，其余类型按维度处理，过滤类型取维度id。
			filterType = attrConfigBean.getFilterType();
			dimId = attrConfigBean.getDimId();
			attrClass = attrConfigBean.getAttrClass();
			if("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType) || "9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)){
				attrConfigBean.setFilterType(filterType);
			}
			else{
				attrConfigBean.setFilterType(dimId);
			}
			
			//根据类型获取类型的名称信息。
			filterType = attrConfigBean.getFilterType();
			columnFilterTypeName = getFilterTypeName(filterType,companyId);
			
			if(StringTools.isEmpty(columnFilterTypeName)){
				columnType = attrConfigBean.getColumnType();
				if(columnType.startsWith("decimal")){
					attrConfigBean.setFilterType("2");
					attrConfigBean.setColumnFilterTypeName("数值");
				}
				else{
					attrConfigBean.setFilterType("9");
					attrConfigBean.setColumnFilterTypeName("字符");
				}
			}
			else{
				attrConfigBean.setColumnFilterTypeName(columnFilterTypeName);
			}
			
			attrType = attrConfigBean.getAttrType();
			attrConfigBean.setOriginAttrType(attrType);
			
			//针对自定义属性，需要将其公式进行转换，标识及名称信息
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)){
				fieldName = attrConfigBean.getFieldName();
				//将公式中的属性id转换成对应的列标识
				funcLabel = changeFieldNameToFuncLabel(fieldName,idArr,nameArr,columnNum);
				attrConfigBean.setFuncLabel(funcLabel);
				
				fieldName = changeFieldNameByIdToName(fieldName,idArr,fieldNameArr,columnNum);
				attrConfigBean.setFieldName(fieldName);
			}	
			
			//设置原过滤配置类型
			attrConfigBean.setOriginFilterType(filterType);
			
			//设置原有的列属性   长度和精度
			attrConfigBean.setOriginColumnType(attrConfigBean.getColumnType());
			attrConfigBean.setOriginColLength(attrConfigBean.getColLength());
			attrConfigBean.setOriginColScale(attrConfigBean.getColScale());
			resList.add(attrConfigBean);
		}
		
		return resList;
	}
	
	
	
	/**
	 * 功能描述 根据配置好的数据id获取列信息列表
	 * @param  dataId
	 * @param  companyId
	 * @return List<AttrConfigBean>
	 */
	public List<AttrConfigBean> queryColumnInfoByDataId(String dataId,String companyId){
		List<AttrConfigBean> resList = new ArrayList<AttrConfigBean>();
		List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryAllAttrConfig",dataId);
		int columnNum = attrList.size();
		AttrConfigBean attrConfigBean = null;
		String fieldName = null;
		String funcLabel = null;
		String attrId = null;
		String attrClass = null;
		String[] idArr = new String[columnNum];
		String[] fieldNameArr = new String[columnNum];
		
		for(int i = 0; i < columnNum; i++){
			attrConfigBean = attrList.get(i);
			attrId = attrConfigBean.getAttrId();
			fieldName = attrConfigBean.getFieldName();
			attrClass = attrConfigBean.getAttrClass();
			idArr[i] = attrId;
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)){
				fieldNameArr[i] = "";
			}
			else{
				fieldNameArr[i] = fieldName;
			}
		}
		
		List<String> columnNameList = ColumnUtil.getColumnNameList(columnNum);
		String[] nameArr = listToStringArr(columnNameList);
		String filterType = null;
		String dimId = null;
		String attrType = null;
		String columnFilterTypeName = null;
		String columnType = null;
		
		for(int i = 0; i < columnNum; i++){
			attrConfigBean = attrList.get(i);
			attrConfigBean.setColumnLabel(columnNameList.get(i));
			
			//固定的过滤类型直接保留，其余类型按维度处理，过滤类型取维度id。
			filterType = attrConfigBean.getFilterType();
			dimId = attrConfigBean.getDimId();
			attrClass = attrConfigBean.getAttrClass();
			if("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType) || "9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)){
				attrConfigBean.setFilterType(filterType);
			}
			else{
				attrConfigBean.setFilterType(dimId);
			}
			
			//根据类型获取类型的名称信息。
			filterType = attrConfigBean.getFilterType();
			columnFilterTypeName = getFilterTypeName(filterType,companyId);
			
			if(StringTools.isEmpty(columnFilterTypeName)){
				columnType = attrConfigBean.getColumnType();
				if(columnType.startsWith("decimal")){
					attrConfigBean.setFilterType("2");
					attrConfigBean.setColumnFilterTypeName("数值");
				}
				else{
					attrConfigBean.setFilterType("9");
					attrConfigBean.setColumnFilterTypeName("字符");
				}
			}
			else{
				attrConfigBean.setColumnFilterTypeName(columnFilterTypeName);
			}
			
			attrType = attrConfigBean.getAttrType();
			attrConfigBean.setOriginAttrType(attrType);
			
			//针对自定义属性，需要将其公式进行转换，标识及名称信息
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)){
				fieldName = attrConfigBean.getFieldName();
				//将公式中的属性id转换成对应的列标识
				funcLabel = changeFieldNameToFuncLabel(fieldName,idArr,nameArr,columnNum);
				attrConfigBean.setFuncLabel(funcLabel);
				
				fieldName = changeFieldNameByIdToName(fieldName,idArr,fieldNameArr,columnNum);
				attrConfigBean.setFieldName(fieldName);
			}	
			
			//设置原过滤配置类型
			attrConfigBean.setOriginFilterType(filterType);
			
			//设置原有的列属性   长度和精度
			attrConfigBean.setOriginColumnType(attrConfigBean.getColumnType());
			attrConfigBean.setOriginColLength(attrConfigBean.getColLength());
			attrConfigBean.setOriginColScale(attrConfigBean.getColScale());
			resList.add(attrConfigBean);
		}
		
		return resList;
	}
	
	/**
	 * 功能描述 根据数据id获取编辑界面需要显示的信息
	 * @param  proIdList
	 * @param  companyId
	 * @param  dataId
	 * @param  userId
	 * @return JSONObject
	 */
	public JSONObject getTableEditData(String proIdList,String companyId,String dataId,String userId){
		JSONObject json = new JSONObject();
		String importState =  null;
		boolean flag = true;
		
		TableConfigBean tableConfigBean = getTableInfo(dataId);
		if(tableConfigBean != null){
			importState = tableConfigBean.getImportState();
			if("2".equals(importState)){
				json.put("resFlag","fail");
				json.put("msg","当前数据正在导入,请稍后再试！");
			}
			else{
				String dbId = tableConfigBean.getDbId();
				DBConfigBean dbConfigBean = (DBConfigBean) getDAO().selectOne("DBMapper.getDBInfo",dbId);
				if(dbConfigBean != null){
					//这些导入状态需要重新创建临时表
					if("9".equals(importState) || "7".equals(importState) || "A".equals(importState)){
						flag = createTableTmpTable(companyId,dataId,userId,importState);
					}
					if(flag){
						json = queryColumnInfoAndData(companyId,dataId,true);
						if(DataConstant.DATA_SUCCESS.equals(json.get("resFlag"))){
							List<ClassifyBean> classifyList = null;
							JSONArray dimList = getDimData(proIdList,null);
							
							//获取原attr信息，并生成footerDatas，用于描述信息展示，并传递该信息到前台。
							List<AttrConfigBean> attrList = (List<AttrConfigBean>) json.get("attrDatas");
							JSONArray footerDataList = getFooterData(attrList,"2");
							classifyList = queryClassifyList(null,proIdList);
							
							json.put("footerDatas", footerDataList);
							json.put("dimDatas",dimList);
							json.put("dbName",dbConfigBean.getDbName());
							json.put("tableConfigBean",tableConfigBean);
							json.put("resFlag","success");
							json.put("classifyList",classifyList);
						}
						else{
							json.put("resFlag","fail");
							json.put("msg","数据获取失败！");
						}
					}
					else{
						json.put("resFlag","fail");
						json.put("msg","数据获取失败！");
					}
				}
				else{
					json.put("resFlag","fail");
					json.put("msg","源数据库已被删除，无法修改数据！");
				}
			}
		}
		else{
			json.put("resFlag","fail");
			json.put("msg","该数据信息可能已被删除,无法查询该数据信息！");
		}
		
		return json;
	}
	
	
	
	/** 
	 * 功能描述 更改原列数据的过滤显示类型
	 * @param  attrList
	 * @param  columnDataList
	 * @param  companyId
	 * @param  dataId
	 * @return JSONArray
	 */
	private JSONArray changeColumnDataByFilter(List<AttrConfigBean> attrList,JSONArray columnDataList,String companyId,String dataId){
		AttrConfigBean attrConfigBean = null;
		int columnNum = attrList.size();
		String filterType = null;
		String fieldName = null;
		String columnLabel = null;
		String[] keyArr = null;
		
		for(int i = 0; i < columnNum; i++){
			attrConfigBean = attrList.get(i);
			filterType = attrConfigBean.getFilterType();
			columnLabel = attrConfigBean.getColumnLabel();
			
			//固定的过滤类型按通用规则处理，其余类型按维度转换。
			if("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType) || "9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)){
				columnDataList = changeCommonFilter(filterType,columnLabel,columnDataList);
			}
			else{
				fieldName = attrConfigBean.getFieldName();
				keyArr = queryChangeDimData(fieldName,dataId,companyId);
				columnDataList = changeDim(columnLabel,columnDataList,companyId,filterType,keyArr);
			}
		}
		
		return columnDataList;
	}
	
	
	/** 
	 * 功能描述 处理日期、小数、地址
	 * @param  filterType
	 * @param  columnLabel
	 * @param  columnDataList
	 * @return JSONArray
	 */
	private JSONArray changeCommonFilter(String filterType,String columnLabel,JSONArray columnDataList){
		JSONObject dataObject = null;
		String value = null;
		
		for(int i = 0; i < columnDataList.size(); i++){
			dataObject = (JSONObject)columnDataList.getJSONObject(i);
			value = dataObject.getString(columnLabel);
			if(StringTools.isNotEmpty(value)){
				value = getCommonFilterValue(filterType,value);
				dataObject.put(columnLabel, value);
			}
		}
		
		return columnDataList;
	}
	
	
	/**
	 * 功能描述 根据类型获取处理过的时间、小数
	 * @param  filterType
	 * @param  str
	 * @return String
	 */
	private String getCommonFilterValue(String filterType,String str){
		//根据过滤类型，判别是否是日期格式化数据。如果能判别为时间数据，则取成标准格式，并进行格式化，否则直接显示。
		if("4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType)){
			if(DateUtil.judgeTimeField(str) > 0){
				str = DateUtil.getFormatStrTime(str);
				if("4".equals(filterType)){
					str = DateUtil.formatDateTime(str, "yyyy-MM");
				}
				else if("6".equals(filterType)){
					str = DateUtil.formatDateTime(str, "yyyy-MM-dd");
				}
				else if("7".equals(filterType)){
					str = DateUtil.formatDateTime(str, "yyyy-MM-dd HH:mm:ss");
				}
			}
		}
		else if("2".equals(filterType)){
			//处理小数点后面的0
			str = subZeroAndDot(str);
		}
		else if("A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)){
			str = FormatUtil.changeAddress(filterType,str);
		}
		
		return str;
	}
	
	
	/**
	 * 功能描述 去掉小数点后面的0
	 * @param  s
	 * @return String
	 */
	private String subZeroAndDot(String s){
		if(s.indexOf(DataConstant.DATA_PERIOD) > 0){
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}
	
	
	
	/** 
	 * 功能描述 获取列id信息
	 * @param  attrList
	 * @return String
	 */
	private String getAttrIds(List<AttrConfigBean> attrList){
		AttrConfigBean attrConfigBean = null;
		int columnNum = attrList.size();
		List<String> columnNameList = ColumnUtil.getColumnNameList(columnNum);
		String attrId = null;
		StringBuffer attrIds = new StringBuffer();
		
		for(int i = 0; i < columnNum; i++){
			attrConfigBean = attrList.get(i);
			attrId = attrConfigBean.getAttrId();
			attrIds.append(attrId);
			attrIds.append(" as ");
			attrIds.append(columnNameList.get(i));
			if(i != columnNum - 1){
				attrIds.append(DataConstant.DATA_COMMA);
			}			
		}
		
		return attrIds.toString();
	}
	
	
	
	/**
	 * 功能描述 查询列信息和列数据信息
	 * @param  companyId
	 * @param  dataId
	 * @param  temp
	 * @return JSONObject
	 */
	public JSONObject queryColumnInfoAndData(String companyId,String dataId,boolean temp){
		JSONObject json = new JSONObject();
		List<AttrConfigBean> attrList = queryColumnInfoByDataId(dataId,companyId);
		int columnNum = attrList.size();
		List<String> columnNameList = ColumnUtil.getColumnNameList(columnNum);
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String querySql = null;
		String fieldNames = null;
		JSONObject columnDataObject = null;
		String name = null;
		String value = null;
		JSONArray columnDataList = new JSONArray();
		
		try{
			conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
			stmt = conn.createStatement();
			if(temp){
				fieldNames = getTempFieldName(dataId,attrList);
				querySql = new StringBuilder("select ").append(fieldNames.toString()).append(" from ").append(dbInfoBean.getDbSchema()).append(DataConstant.DATA_PERIOD).append(dataId).append("_TMP").append(" order by row_num asc").toString();
			}
			else{
				fieldNames = getAttrIds(attrList);
				querySql = new StringBuilder("select ").append(fieldNames).append(" from ").append(dbInfoBean.getDbSchema()).append(DataConstant.DATA_PERIOD).append(dataId).append(" limit 10").toString();
			}
			
			rs = stmt.executeQuery(querySql);
			while(rs.next()){
				columnDataObject = new JSONObject();
				for(int i = 1; i <= columnNum; i++){
					name = columnNameList.get(i - 1);
					value = rs.getString(i);
					if(StringTools.isNotEmpty(value)){
						value = xmlEncode(value);
					}
					
					columnDataObject.put(name, value);
				}
				columnDataList.add(columnDataObject);
			}
			
			//根据过滤类型转换列数据
			columnDataList = changeColumnDataByFilter(attrList,columnDataList,companyId,dataId);
			json.put("resFlag", "success");
			json.put("columnNum", columnNum);
			json.put("attrDatas",attrList);
			json.put("columnDatas",columnDataList);
		}
		catch(Exception e){
			json.put("resFlag", "fail");
			logger.error(new StringBuilder("查询列信息和列数据信息失败:").append(e.toString()).toString());
			
		}finally{
			if(stmt != null){
				try{
					stmt.close();
				}catch(Exception e){
					logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
				}
			}
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
				}
			}
		}
		
		return json;
	}
	

	
	/**
	 * 功能描述 根据列过滤显示类型，获取footerDataList中的desc显示信息
	 * @param  attrList
	 * @param  type
	 * @return JSONArray
	 */
	public JSONArray getFooterData(List<AttrConfigBean> attrList,String type){
		JSONArray footerDataList = new JSONArray();
		JSONObject footerDataObject = null;
		StringBuffer strBuf = new StringBuffer();
		AttrConfigBean attrConfigBean = null;
		String columnLabel = null;
		String attrName = null;
		String feildName = null;
		int columnNum = attrList.size();
		
		for(int i = 0; i < columnNum; i++){
			strBuf = new StringBuffer();
			footerDataObject = new JSONObject();
			attrConfigBean = (AttrConfigBean) attrList.get(i);
			columnLabel = attrConfigBean.getColumnLabel();
			attrName = attrConfigBean.getAttrName();
			feildName = attrConfigBean.getFieldName();
			
			if("2".equals(type)){
				strBuf.append("名称: ").append(feildName).append("<br>");
			}
			if(StringTools.isNotEmpty(attrName)){
				strBuf.append("描述: ").append(attrName);
			}
			
			footerDataObject.put("name", columnLabel);
			footerDataObject.put("desc", strBuf.toString());
			footerDataList.add(footerDataObject);
		}
		
		return footerDataList;
	}
	

}
