package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.bean.TableViewConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule {
	/**
	 * 适应DACP接口返回字段
	 * @Title: queryDacpConfigTableInfoByDirect 
	 * @param params
	 * @param stmt
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @param connectConfigBean
	 * @return ConnectConfigBean
	 */
	private ConnectConfigBean queryDacpConfigTableInfoByDirect( HashMap<String, String> params,Statement stmt,String dbType,String schemaName,String tableName,ConnectConfigBean connectConfigBean){
		try{
			int columnNum=0;
			List<String> commentsList=new ArrayList<String>();
			List<String> dataTypeList=new ArrayList<String>();
			List<String> dataLengthList=new ArrayList<String>();
			List<String> columnScaleList=new ArrayList<String>();
			List<String> columnNameList=new ArrayList<String>();
			String dacpUrl=DynamicParam.DACP_FIELD_URL+"getFieldByUserDbDataName?";
			String columnStr=getDacpData(dacpUrl,params);
			logger.info("DACP字段接口:"+columnStr);
			JSONObject resultObj=null;
			JSONArray columnArr=new JSONArray();
			if(StringTools.isNotEmpty(columnStr)){
				resultObj=JSONObject.parseObject(columnStr);
				if(resultObj.getIntValue("status")==0){//status==0
					String content = resultObj.getString("content");
					if(StringTools.isNotEmpty(content))
						columnArr = JSONArray.parseArray(content);
					else{
						connectConfigBean.setCheckFlag(false);
						connectConfigBean.setErrInfo("DACP字段接口字段内容为空，请确认DACP字段接口content!");
						logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
					}
				}else{
					connectConfigBean.setCheckFlag(false);
					connectConfigBean.setErrInfo("DACP字段接口返回失败，请确认DACP字段接口status!");
					logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
				}
			}else{
				connectConfigBean.setCheckFlag(false);
				connectConfigBean.setErrInfo("DACP字段接口返回值为空，请确认DACP字段接口!");
				logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
			}
			columnNum=columnArr.size();
			JSONObject colObj=null;
			if(columnNum>0){
				for(int i=0;i<columnNum;i++){
					colObj=columnArr.getJSONObject(i);
					if(StringTools.isNotEmpty(colObj.getString("colcnname"))){
						commentsList.add(colObj.getString("colcnname").trim());
					}else
						commentsList.add("");
					if(StringTools.isNotEmpty(colObj.getString("colname"))){
						columnNameList.add(colObj.getString("colname").trim());
					}else
						columnNameList.add("");
					
					if("spark".equalsIgnoreCase(dbType)){
						String dataTypeFull = colObj.getString("datatype").trim().toLowerCase();
						String dataType = null;
						int index = dataTypeFull.indexOf("(");
						int tindex = -1;
						String dataLength = "0";
						String dataScale = "0";
						if(-1 < index){
							dataType = dataTypeFull.substring(0, index);
							index = dataTypeFull.indexOf(",");
							if(-1 < index){
								tindex = dataTypeFull.indexOf("(");
								if(-1 < tindex){
									dataLength = dataTypeFull.substring(tindex+1, index);
								}
								tindex = dataTypeFull.indexOf(")");
								if(-1 < tindex){
									dataScale = dataTypeFull.substring(index+1, tindex);
								}
							}else{
								tindex = dataTypeFull.indexOf("(");
								index = dataTypeFull.indexOf(")");
								dataLength = dataTypeFull.substring(tindex+1, index);
							}
						}else{
							if("string".equalsIgnoreCase(dataTypeFull)){
								dataType = "VARCHAR";
								dataLength = "1000";
							}else{
								dataType = dataTypeFull;
							}
						}
						
						dataTypeList.add(dataType);
						dataLengthList.add(dataLength);
						columnScaleList.add(dataScale);
					}else{
						dataTypeList.add(colObj.getString("datatype").trim().toLowerCase());
						if(colObj.getInteger("length")!=null)
							dataLengthList.add(colObj.getInteger("length")+"");
						else
							dataLengthList.add("");
						if(colObj.getInteger("precision_val")!=null)
							columnScaleList.add(colObj.getInteger("precision_val")+"");
						else
							columnScaleList.add("");
					}
				}
				
				if(columnNum>500){
					connectConfigBean.setCheckFlag(false);	
					connectConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
					return connectConfigBean;
				}else{
					connectConfigBean.setCheckFlag(true);
					connectConfigBean.setCommentsList(commentsList);
					connectConfigBean.setDataTypeList(dataTypeList);
					connectConfigBean.setDataLengthList(dataLengthList);
					connectConfigBean.setColumnScaleList(columnScaleList);
					connectConfigBean.setColumnNameList(columnNameList);
					connectConfigBean.setColumnNum(columnNum);
					return connectConfigBean;
				}
			} else {
				connectConfigBean.setCheckFlag(false);	
				connectConfigBean.setErrInfo("没有解析出DACP字段接口中的字段信息!");
			}
		}catch (Exception e) {
			logger.error("DACP字段接口解析异常或数据库表查询失败！"+e.toString());
			connectConfigBean.setCheckFlag(false);	
			connectConfigBean.setErrInfo("DACP字段接口解析异常或数据库表查询失败!");
		}
		return connectConfigBean;
	}
	
	private TableConfigBean queryUserConfigTableInfo(Statement stmt,String dbType,
			String schemaName,String tableName,TableConfigBean tableConfigBean){
		int columnNum = 0;
		List<String> commentsList = new ArrayList<String> ();
		List<String> dataTypeList = new ArrayList<String> ();
		List<String> dataLengthList = new ArrayList<String> ();
		List<String> columnScaleList = new ArrayList<String> ();
		List<String> columnNameList = new ArrayList<String> ();
		try{
			String tableSql = getTablefieldSql(dbType, schemaName, tableName);
			ResultSet rs = stmt.executeQuery(tableSql);
			if(rs.next()){
				do {
					columnNum++;
					if(StringTools.isNotEmpty(rs.getString("comments"))){
						commentsList.add(rs.getString("comments").trim());
					}
					else{
						commentsList.add("");
					}
					dataTypeList.add(rs.getString("data_type").trim().toLowerCase());
					if(StringTools.isNotEmpty(rs.getString("data_length"))){
						dataLengthList.add(rs.getString("data_length").trim());
					}else{
						dataLengthList.add("");
					}
					if(StringTools.isNotEmpty(rs.getString("column_scale"))){
						columnScaleList.add(rs.getString("column_scale").trim());
					}else{
						columnScaleList.add("");
					}
					if(StringTools.isNotEmpty(rs.getString("column_name"))){
						columnNameList.add(rs.getString("column_name").trim());
					}else{
						columnNameList.add("");
					}
				} while (rs.next());
				if(columnNum>500){
					tableConfigBean.setCheckFlag(false);	
					tableConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
				}else{
					tableConfigBean=queryUserConfigData(stmt,dbType,schemaName,tableName,tableConfigBean);
					if(tableConfigBean.isCheckFlag()){
						tableConfigBean.setCheckFlag(true);
						tableConfigBean.setCommentsList(commentsList);
						tableConfigBean.setDataTypeList(dataTypeList);
						tableConfigBean.setDataLengthList(dataLengthList);
						tableConfigBean.setColumnScaleList(columnScaleList);
						tableConfigBean.setColumnNameList(columnNameList);
					}
				}
			} else {
				tableConfigBean.setCheckFlag(false);	
				tableConfigBean.setErrInfo("没有该数据库表信息,请确认!");
			}
		}catch (Exception e) {
			logger.error("error:", e);
			logger.error("数据库表查询失败！"+e.toString());
			tableConfigBean.setCheckFlag(false);	
			tableConfigBean.setErrInfo("数据库表查询失败!");
		}
		return tableConfigBean;
	}
	
	/**
	 * 根据dataId获取connectConfig对象
	 * @Title: getConnectConfigTable 
	 * @param dataId
	 * @return ConnectConfigBean
	 */
	public ConnectConfigBean getConnectConfigTable(String dataId){
		ConnectConfigBean connectConfigBean = (ConnectConfigBean)this.getDAO().selectOne("DataMapper.getConnectConfig", dataId);
		return connectConfigBean;
	}
	
	/**
	 * 根据dataId获取tableView对象
	 * @Title: getTableView 
	 * @param dataId
	 * @return TableViewConfigBean
	 */
	public TableViewConfigBean getTableView(String dataId){
		TableViewConfigBean tableView = (TableViewConfigBean)this.getDAO().selectOne("DataMapper.getTableView", dataId);
		return tableView;
	}
	

	/**
	 * 根据dataId获取ConnectAttr对象
	 * @Title: getConnectAttr 
	 * @param dataId
	 * @return List<AttrConfigBean>
	 */
	public List<AttrConfigBean> getConnectAttr(String dataId){
		List<AttrConfigBean> attrList = this.getDAO().selectList("DataMapper.getConnectAttr", dataId);
		int num = 0;
		for (AttrConfigBean attr : attrList) {
			num++;
			attr.setOrderId(num);
			attr.setColumnLabel(String.valueOf(num));
			
			if(!StringTools.isNotEmpty(attr.getAttrName())){
				attr.setAttrName(attr.getFieldName());
			}
		}
		return attrList;
	}
	
	private ConnectConfigBean queryUserConfigTableInfoDirect(Statement stmt,String dbType,
			String schemaName,String tableName,ConnectConfigBean connectConfigBean){
		try{
			int columnNum=0;
			List<String> commentsList=new ArrayList<String>();
			List<String> dataTypeList=new ArrayList<String>();
			List<String> dataLengthList=new ArrayList<String>();
			List<String> columnScaleList=new ArrayList<String>();
			List<String> columnNameList = new ArrayList<String> ();
			String tableSql=getTablefieldSql(dbType,schemaName,tableName);
			ResultSet rs = stmt.executeQuery(tableSql);
			
			List<AttrConfigBean> fieldList = new ArrayList<AttrConfigBean>();
			int columnExistFlag = 0;
			if(rs.next()){
				String column_name = null;
				String data_type_full = null;
				String data_type = null;
				String data_length = null;
				String column_scale = null;
				String column_memo = null;
				int index = -1;
				int tindex = -1;
				
				do {
					columnNum++;
					if("spark".equalsIgnoreCase(dbType)){
						data_length = "";
						column_scale = "";
						column_name = rs.getString(1).trim();
						for(AttrConfigBean tfieldBean : fieldList){
							if(column_name.equalsIgnoreCase(tfieldBean.getFieldName())){
								columnExistFlag = 1;
								break;
							}
						}
						if(1 == columnExistFlag){
							columnExistFlag = 0;
						}else{
							data_type_full = rs.getString(2).trim();
							logger.info("data_type_full" + data_type_full);
							index = data_type_full.indexOf("(");
							if(-1 < index){
								data_type = data_type_full.substring(0, index);
								index = data_type_full.indexOf(",");
								if(-1 < index){
									tindex = data_type_full.indexOf("(");
									if(-1 < tindex){
										data_length = data_type_full.substring(tindex+1, index);
									}
									tindex = data_type_full.indexOf(")");
									if(-1 < tindex){
										column_scale = data_type_full.substring(index+1, tindex);
									}
								}else{
									tindex = data_type_full.indexOf("(");
									index = data_type_full.indexOf(")");
									data_length = data_type_full.substring(tindex+1, index);
								}
							}else{
								if("string".equalsIgnoreCase(data_type_full)){
									data_type = "VARCHAR";
									data_length = "1000";
								}else{
									data_type = data_type_full;
								}
							}
							
							column_memo = rs.getString(3);
							if(StringTools.isNotEmpty(column_memo)){
								commentsList.add(column_memo);
							}else{
								commentsList.add(column_name);
							}
							columnNameList.add(column_name);
							dataTypeList.add(data_type);
							dataLengthList.add(data_length);
							columnScaleList.add(column_scale);
						}
					}else{
						if(StringTools.isNotEmpty(rs.getString("comments"))){
							commentsList.add(rs.getString("comments").trim());
						}
						else{
							commentsList.add(rs.getString("column_name").trim());
						}
						dataTypeList.add(rs.getString("data_type").trim().toLowerCase());
						if(StringTools.isNotEmpty(rs.getString("data_length"))){
							dataLengthList.add(rs.getString("data_length").trim());
						}else{
							dataLengthList.add("");
						}
						if(StringTools.isNotEmpty(rs.getString("column_scale"))){
							columnScaleList.add(rs.getString("column_scale").trim());
						}else{
							columnScaleList.add("");
						}
						if(StringTools.isNotEmpty(rs.getString("column_name"))){
							columnNameList.add(rs.getString("column_name").trim());
						}else{
							columnNameList.add("");
						}
					}
				} while (rs.next());
				
				if(columnNum > 500){
					connectConfigBean.setCheckFlag(false);	
					connectConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
				}else{
					connectConfigBean.setCheckFlag(true);
					connectConfigBean.setColumnNum(columnNum);
					connectConfigBean.setCommentsList(commentsList);
					connectConfigBean.setDataTypeList(dataTypeList);
					connectConfigBean.setDataLengthList(dataLengthList);
					connectConfigBean.setColumnScaleList(columnScaleList);
					connectConfigBean.setColumnNameList(columnNameList);
				}
			} else {
				connectConfigBean.setCheckFlag(false);	
				connectConfigBean.setErrInfo("没有该数据库表信息,请确认!");
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("error:", e);
			logger.error("数据库表查询失败！"+e.toString());
			connectConfigBean.setCheckFlag(false);	
			connectConfigBean.setErrInfo("数据库表查询失败!");
		}
		return connectConfigBean;
	}
	
	/**
	 * 获取补数用户侧配置表数据
	 * @Title: queryUserConfigData 
	 * @param stmt
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @param tableConfigBean
	 * @return TableConfigBean
	 */
	private TableConfigBean queryUserConfigData(Statement stmt,String dbType,
			String schemaName,String tableName,TableConfigBean tableConfigBean){
		int columnNum = 0; 
		int colCount = 0;
		String columnName = null;
		String valuesStr = null;
		StringBuffer valuesBuf = new StringBuffer();
		try{
			String querySql =  "select * from "+schemaName+DataConstant.DATA_PERIOD+tableName;
			querySql = getQueryTableData(dbType, querySql);
			ResultSet rs = stmt.executeQuery(querySql);
		    ResultSetMetaData rsmd = rs.getMetaData();
			colCount = rsmd.getColumnCount();
			//关于补数用户配置中的表无智能提取字段处理start//
			for(int i=1;i<=colCount;i++){
				columnName = rsmd.getColumnName(i).toLowerCase();
				if("biselfcolumn".equals(columnName)){
					columnNum++;
				}
			}
			//关于补数用户配置中的表无智能提取字段处理end//
			int lineNum = 0;
			String value = null;
			// 每行拼成 (值,值,...,行号)，行之间以逗号分隔
			while (rs.next()) {
				lineNum++;
				valuesBuf.append("(");
				for(int i=1;i<=colCount;i++){
					columnName = rsmd.getColumnName(i).toLowerCase();
					if(!"biselfcolumn".equals(columnName)){
						value = rs.getString(i);
						if(StringTools.isEmpty(value))
							valuesBuf.append("null");
						else{
							value = value.trim();
							valuesBuf.append("'");
							value = escapeSingleQuotes(value);
							valuesBuf.append(value);
							valuesBuf.append("'");
						}
						valuesBuf.append(DataConstant.DATA_COMMA);
					}
				}
				valuesBuf.append(lineNum);
				valuesBuf.append("),");
			}
			if(StringTools.isNotEmpty(valuesBuf.toString())){
				valuesStr = valuesBuf.substring(0,valuesBuf.length()-1);
				tableConfigBean.setValuesStr(valuesStr);
			}
			tableConfigBean.setColumnNum(colCount - columnNum);
			tableConfigBean.setCheckFlag(true);
			return tableConfigBean;
			
		}catch (Exception e) {
			tableConfigBean.setCheckFlag(false);
			logger.error("导入数据库表时获取用户配置数据库表数据失败:"+e.toString());
		}
		return tableConfigBean;
	}
	
	/**
	 * 单引号转义
	 * @Title: escapeSingleQuotes 
	 * @param value
	 * @return String
	 */
	private String escapeSingleQuotes(String value){
		if(value.indexOf("'")>-1)
     		value = value.replaceAll("'", "''");
     	return value;
	}
	
	
}
