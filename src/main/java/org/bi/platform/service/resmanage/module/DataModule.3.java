package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.DateUtil;
import org.bi.util.FormatUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule {

	private JSONObject handleFunc(String funcTxt , JSONArray attrData){
		JSONObject json = new JSONObject();
		String columnLabel = null;
		int columnNum = attrData.size();
		AttrConfigBean attrConfigBean = null;
		String colName = null;
		String longColName = null;
		String attrClass = null;
		String fieldName = null;
		String columnType = null;
		String filterType = null;
		int colLength = 0;
		int colScale = 0;
		int columnLength = funcTxt.length();
		boolean	flag = true; 

		boolean	filterFlag = false;
		int	length= 0;
		int hasIndex = -1;
		String reg = "\\$[A-Z][A-Z]$"; //正则表达式 判断是否是$AA格式
		
		for(int i = 0 ; i < columnNum ; i++){
			attrConfigBean = JSONObject.toJavaObject(attrData.getJSONObject(i), AttrConfigBean.class);
			length = funcTxt.length();
			columnLabel = attrConfigBean.getColumnLabel();
			attrClass = attrConfigBean.getAttrClass();
			fieldName = attrConfigBean.getFieldName();
			columnType = attrConfigBean.getColumnType();
			colLength = attrConfigBean.getColLength();
			colScale = attrConfigBean.getColScale();
			filterType = attrConfigBean.getFilterType();
			// 自定义列 将列名放在括号内
			if( Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass) ){  
				if( StringTools.isEmpty(fieldName) ){
					fieldName = "";
				}else{
					fieldName = "(" + fieldName + ")";
				}
			}
			colName = DataConstant.DATA_COLUMN_REFERENCE + columnLabel ;
			hasIndex = funcTxt.indexOf(colName);

			if(hasIndex > -1){ //funcText中包含该列
				if(hasIndex + 3 <= length){
					longColName = funcTxt.substring(hasIndex, hasIndex + 3);
					if(longColName.matches(reg)){ //是否两位字母引用列格式($AA)
						if(columnLabel.equals(funcTxt.substring(hasIndex + 1, hasIndex + 3))){
							if(DataConstant.DATA_COLUMN_TYPE_TEXT.equalsIgnoreCase(columnType)){
								flag = false;
								break;
							}
							//维度判断
							if(filterType.startsWith("DIM")){
								flag = false;
								filterFlag = true;
								json.put("msg","您输入的函数中引用列"+columnLabel+"已切换成维度,维度不可以参加运算,请重新输入函数！");
								break;
							}
							funcTxt = funcTxt.replace(longColName, (DataConstant.DATA_FILENAME_LEFT_IDENTIFICATION + fieldName +
									DataConstant.DATA_FILENAME_RIGHT_IDENTIFICATION));
							columnLength = columnLength + colLength + colScale;
						}
					}else{
						if(DataConstant.DATA_COLUMN_TYPE_TEXT.equalsIgnoreCase(columnType)){
							flag = false;
							break;
						}
						//维度判断
						if(filterType.startsWith("DIM")){
							flag = false;
							filterFlag = true;
							json.put("msg","您输入的函数中引用列"+columnLabel+"已切换成维度,维度不可以参加运算,请重新输入函数！");
							break;
						}
						funcTxt = funcTxt.replace(colName, (DataConstant.DATA_FILENAME_LEFT_IDENTIFICATION + fieldName + DataConstant.DATA_FILENAME_RIGHT_IDENTIFICATION));
						columnLength = columnLength + colLength + colScale;
					}
				}else if( (hasIndex+2) == length ){
					if(DataConstant.DATA_COLUMN_TYPE_TEXT.equalsIgnoreCase(columnType)){ 
						flag = false;
						break;
					}
					//维度判断
					if(filterType.startsWith("DIM")){
						flag = false;
						filterFlag = true;
						json.put("msg","您输入的函数中引用列"+columnLabel+"已切换成维度,维度不可以参加运算,请重新输入函数！");
						break;
					}
					funcTxt = funcTxt.replace(colName, (DataConstant.DATA_FILENAME_LEFT_IDENTIFICATION + fieldName + DataConstant.DATA_FILENAME_RIGHT_IDENTIFICATION));
					columnLength = columnLength + colLength + colScale;
				}
				
				
			}
		}
		
		if(flag){
			json.put("resFlag", "success");
			json.put("funcTxt", funcTxt);
			json.put("columnLength", columnLength + 25);
		}else{
			if(filterFlag){
				json.put("resFlag", "filterFail");
			}else{
				json.put("resFlag", "fail");
			}
		}
		return json;
	}
	
	public JSONObject processFunc(String companyId , String dataId , int columnIndex , String funcTxt , JSONArray attrData ,JSONArray columnData){
		JSONObject json = new JSONObject();

		JSONObject funcObject = handleFunc(funcTxt,attrData);

		
		if(DataConstant.DATA_SUCCESS.equals(funcObject.getString("resFlag"))){
			funcTxt = funcObject.getString("funcTxt");
			int columnLength = funcObject.getIntValue("columnLength");
			String funcName = funcTxt;
			AttrConfigBean attrConfigBean = null;
			StringBuffer fieldNames = new StringBuffer();
			DBInfoBean dbInfoBean = null;
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String sql = null;
			ResultSetMetaData rsmd = null;
			int rowNum = 0;
			
			String fieldName = null;
			String columnLabel = null;
			String attrClass = null;
			String attrType = null;
			String originAttrType = null;
			StringBuffer names = new StringBuffer(); 
			String changeSql = null;
			boolean flag = false;
			
			try{
				dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
				if(dbInfoBean != null){

					for(int i = 0 ; i < attrData.size() ; i++){
						attrConfigBean = JSONObject.toJavaObject(attrData.getJSONObject(i), AttrConfigBean.class);
						fieldName = attrConfigBean.getFieldName();
						columnLabel = attrConfigBean.getColumnLabel();
						attrClass = attrConfigBean.getAttrClass();
						attrType = attrConfigBean.getAttrType();
						originAttrType = attrConfigBean.getOriginAttrType();
						if(Constant.DATA_ATTR_CLASS_COMMON.equals(attrClass)){
							if( ("2".equals(originAttrType) && "1".equals(attrType)) || ("3".equals(originAttrType) && "1".equals(attrType)) ){ //转换成数字再进行处理
								flag = true;
								names.append(fieldName.toUpperCase()+"::NUMERIC");
							}else if( ("1".equals(originAttrType) && "2".equals(attrType)) || ("1".equals(originAttrType) && "3".equals(attrType)) ){ //数字到文本
								flag = true;
								names.append(fieldName.toUpperCase()+"::VARCHAR");
							}else{
								names.append(fieldName.toUpperCase());
							}
							
							names.append(" as ");
							names.append(fieldName.toUpperCase());
							names.append(DataConstant.DATA_COMMA);
						}
						
						if(i == (columnIndex - 1)){
							funcTxt = funcTxt.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
							funcTxt = funcTxt.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
							fieldNames.append(funcTxt);
							fieldNames.append(" as ");
							fieldNames.append(columnLabel);
						}
					}

					conn =  StorageDBUtil.getIntance().getConnection(dbInfoBean);
					stmt = conn.createStatement();
				
					String tableName = dbInfoBean.getDbSchema() + 
									   DataConstant.DATA_PERIOD + dataId + "_TMP";
					if(flag){ //列类型有变更时先在子查询中转换类型
						changeSql =" (select "+names+" row_num from "+tableName+") as t";
						sql = "select "+ fieldNames + " from " + changeSql +" order by row_num asc";
					}else{
						sql = "select "+ fieldNames + " from " + tableName + " order by row_num asc";
					}
					rs = stmt.executeQuery(sql);
					rsmd = rs.getMetaData();
					
					int typeNum = rsmd.getColumnType(1);
					if(typeNum == 5 || typeNum == 6 || (typeNum >= 2 && typeNum <= 8)){
						json.put("attrType", "1");
						json.put("originAttrType", "1");
						json.put("columnType", "decimal(40,3)");
						json.put("originColumnType", "decimal(40,3)");
						json.put("filterType", "2");
						json.put("originFilterType", "2");
						json.put("colLength", 40);
						json.put("originColLength", 40);
						json.put("colScale", 3);
						json.put("originColScale", 3);
						json.put("columnFilterTypeName", "数值");
					}else{
						json.put("attrType", "3");
						json.put("originAttrType", "3");
						json.put("filterType", "9");
						json.put("originFilterType", "9");
						json.put("columnFilterTypeName", "字符");
						if(columnLength < 4000){
							json.put("columnType", "varchar(" + columnLength + ")");
							json.put("originColumnType", "varchar(" + columnLength + ")");
							json.put("colLength", columnLength);
							json.put("originColLength", columnLength);
						}else{
							json.put("columnType", "text");
							json.put("originColumnType", "text");
							json.put("colLength", 0);
							json.put("originColLength", 0);
						}
						json.put("colScale", 0);
						json.put("originColScale", 0);
					}
					JSONObject dataObject = null;
					String name = null;
					String value = null;
					while(rs.next()){ 
						rowNum++;
						dataObject = columnData.getJSONObject(rowNum - 1);
						name = rsmd.getColumnLabel(1).toUpperCase();
						value = rs.getString(rsmd.getColumnLabel(1));
						if(typeNum == 5 || typeNum == 6 || (typeNum >= 2 && typeNum <= 8)){
							value = subZeroAndDot(value);
						}
						dataObject.put(name, value);
					}
					json.put("resFlag", "success");
					json.put("fileName", funcName);
					json.put("columnDatas", columnData);
				}else{
					json.put("resFlag", "fail");
				}
			}catch(Exception e){
				this.logger.error("error:", e);
				this.logger.error("函数生成数据异常:"+e.toString());
				json.put("resFlag", "fail");
			}finally{
				if(stmt != null){
					try {
						stmt.close();
					} catch (Exception e) {
						this.logger.error("数据库Statement关闭异常:"+e.toString());
					}
				}
				
				if(conn != null){
					try {
						conn.close();
					} catch (Exception e) {
						this.logger.error("数据库Connection关闭异常:"+e.toString());
					} 
				}
			}
		}else{
			json = funcObject;
		}
		
		return json;
	}
	
	
	public JSONObject fileChangeType(JSONObject  changeData,JSONArray columnData,String companyId){
		JSONObject json = new JSONObject();
		JSONObject dataObject = null;
		String value = null;
		boolean flag = true;
		int length = changeData.getIntValue("colLength");
		int scale = changeData.getIntValue("colScale");
		String dataType = changeData.getString("selectValue");
		String columnName = changeData.getString("columnLabel");
		String dataId = changeData.getString("dataId");
		String fieldName = changeData.getString("fieldName");

		
		String[] keyArr = null;


		keyArr = queryChangeDimData(fieldName,dataId,companyId); 


		
		for(int i = 0 ; i < columnData.size() ; i++){
			dataObject = columnData.getJSONObject(i);
			value = keyArr[i];
			if(StringTools.isNotEmpty(value)){
				if("2".equals(dataType)){ //数值
					if(!Pattern.matches("^-?\\d*(\\.)?\\d*$", value)){
						flag = false;
						break;
					}
					dataObject.put(columnName, value);
				}else if("4".equals(dataType)){ //日期 年月
					if(DateUtil.judgeTimeField(value) <= 0){
						flag = false;
						break;
					}
					 value = DateUtil.getFormatStrTime(value);
					 value = value.substring(0, 7);
					 dataObject.put(columnName, value);
				}else if("6".equals(dataType)){ //日期 年月日
					if(DateUtil.judgeTimeField(value) <= 0){
						flag = false;
						break;
					}
					 value = DateUtil.getFormatStrTime(value);
					 value = value.substring(0, 10);
					 dataObject.put(columnName, value);
				}else if("7".equals(dataType)){ //日期 年月日时分秒
					if(DateUtil.judgeTimeField(value) <= 0){
						flag = false;
						break;
					}

					 value = DateUtil.getFormatStrTime(value);
					 value = value.substring(0, 19);
					 dataObject.put(columnName, value);
				}else if("9".equals(dataType)){ //字符
					dataObject.put(columnName, value);
				}else if("A".equals(dataType) || "B".equals(dataType) || "C".equals(dataType)){ //地址
					value = FormatUtil.changeAddress(dataType, value);
					dataObject.put(columnName, value);
				}
			}
		}
		
		if(flag){
			json.put("resFlag", "success");
			if("2".equals(dataType)){
				json.put("attrType", "1");
				json.put("colLength", length);
				json.put("colScale", scale);
				json.put("columnType", "decimal("+length+","+scale+")");
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			}else if("4".equals(dataType) || "6".equals(dataType) || "7".equals(dataType)){ 
				json.put("attrType", "2");
				
				if(length < 25){
					length = 25;
				}
				
				json.put("colLength", length);
				json.put("colScale", scale);
				json.put("columnType", "varchar("+length+")");
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			}else {
				json.put("attrType", "3");
				json.put("colLength", length + scale);
				json.put("colScale", scale);
				json.put("columnType", "varchar("+(length + scale)+")");
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			}
			json.put("columnDatas", columnData);
		}else{
			json.put("resFlag", "fail");
		}
		return json;
	}
	
	
}
