package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.CaliberBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.DimBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule
{
    
    /**
     * 从文件导入数据，创建临时表
     * @param stmt
     * @param fileConfigBean
     * @return FileConfigBean
     */
    private FileConfigBean createTmpTableFormFile(Statement stmt, FileConfigBean fileConfigBean)
    {
    	
    	try
    	{
    		String createSql = fileConfigBean.getCreateSql();
    		String valuesStr = fileConfigBean.getValuesStr();
    		String tableName = fileConfigBean.getTableName();
    		String dataId = fileConfigBean.getDataId();
    		String sql ="drop table if exists "+tableName;
    		stmt.execute(sql);
    		String columnNames = fileConfigBean.getColumnNames();

    		//添加行号字段
    		createSql = createSql + ",row_num integer";
    		sql = "create table "+tableName+"("+createSql+")";
    		logger.info("开始为"+dataId+"创建临时表!");
    		stmt.execute(sql);
    		logger.info(""+dataId+"临时表创建成功！");
    		
    		//添加行号字段
    		columnNames = columnNames + ",row_num";
    		sql = "insert into "+tableName+"("+columnNames+") values "+valuesStr;
    		logger.info("开始为"+dataId+"临时表插入数据！");
    		stmt.execute(sql);
    		logger.info(""+dataId+"临时表数据插入成功！");
    		
    		fileConfigBean.setCheckFlag(true);
    	}
    	catch (Exception e)
    	{
    		logger.error("error:", e);
            logger.error("文件导入数据临时表创建失败:" + e.toString());
            fileConfigBean.setCheckFlag(false);
            fileConfigBean.setErrInfo("文件导入失败！");
    	}
    	return fileConfigBean;
    }
    
    /**
     * 根据文件或数据表配置生成字段属性列表
     * @param columnNum
     * @param columnNameList
     * @param fileConfigBean
     * @param tableConfigBean
     * @param companyId
     * @return List<AttrConfigBean>
     */
    public List<AttrConfigBean> getColumnInfo(int columnNum, List<String> columnNameList, FileConfigBean fileConfigBean,
        TableConfigBean tableConfigBean, String companyId)
    {
    	String[] attrTypeArr = null;
    	int[] attrLengthArr = null;
    	int[] attrScaleArr = null;
    	String[] attrTitleArr = null;
    	String[] attrFieldArr = null;
    	String[] columnTypeArr = null;
    	String[] attrFilterArr = null;
    	
    	//取属性字段名及属性别名、属性类型、数据来源字段名
    	if (tableConfigBean == null)
    	{
    		attrTypeArr = fileConfigBean.getTypeArr();
    		attrLengthArr = fileConfigBean.getLengthArr();
    		attrScaleArr = fileConfigBean.getScaleArr();
    		attrTitleArr = fileConfigBean.getTitleArr();
    		attrFieldArr = fileConfigBean.getFieldArr();
    		columnTypeArr = fileConfigBean.getColumnTypeArr();
    		attrFilterArr = fileConfigBean.getFilterArr();
    	}
    	else
    	{
    		attrTypeArr = tableConfigBean.getTypeArr();
    		attrLengthArr = tableConfigBean.getLengthArr();
    		attrScaleArr = tableConfigBean.getScaleArr();
    		attrTitleArr = tableConfigBean.getTitleArr();
    		attrFieldArr = tableConfigBean.getFieldArr();
    		columnTypeArr = tableConfigBean.getColumnTypeArr();
    		attrFilterArr = tableConfigBean.getFilterArr();
    	}
    	
    	List<AttrConfigBean> attrList = new ArrayList<AttrConfigBean>();
    	AttrConfigBean attrConfigBean = null;
    	String filterType = null;
    	String filterTypeName = null;
    	
    	for (int i = 1; i <= columnNum; i++)
		{
			attrConfigBean = new AttrConfigBean();
			attrConfigBean.setOrderId(i);
			attrConfigBean.setColumnLabel(columnNameList.get(i - 1));
			if (attrTitleArr != null && attrTitleArr.length > 0)
			{
				attrConfigBean.setAttrName(attrTitleArr[i - 1]);
			}
			else
			{
				attrConfigBean.setAttrName("");
			}
			attrConfigBean.setGroupId("");
			attrConfigBean.setAttrType(attrTypeArr[i - 1]);
			attrConfigBean.setOriginAttrType(attrTypeArr[i - 1]);
			attrConfigBean.setFieldName(attrFieldArr[i - 1]);
			attrConfigBean.setColumnType(columnTypeArr[i - 1]);
			attrConfigBean.setOriginColumnType(columnTypeArr[i - 1]);
			
			//筛选类型及其名称
			filterType = attrFilterArr[i - 1].toString();
			attrConfigBean.setFilterType(filterType);
			attrConfigBean.setOriginFilterType(filterType);
			filterTypeName = getFilterTypeName(filterType, companyId);
			attrConfigBean.setColumnFilterTypeName(filterTypeName);
			
			attrConfigBean.setAttrClass(Constant.DATA_ATTR_CLASS_COMMON);
			
			//字段长度、小数位长度
			attrConfigBean.setColLength(attrLengthArr[i - 1]);
			attrConfigBean.setOriginColLength(attrLengthArr[i - 1]);
			attrConfigBean.setColScale(attrScaleArr[i - 1]);
			attrConfigBean.setOriginColScale(attrScaleArr[i - 1]);
			
			//是否有效字段
            attrConfigBean.setIsUsed(DataConstant.DATA_USED);
			attrList.add(attrConfigBean);
		}
    	return attrList;
    }
    
    /**
     * 根据数据库直连配置生成字段属性列表
     * @param columnNum
     * @param columnNameList
     * @param connectConfigBean
     * @param companyId
     * @return List<AttrConfigBean>
     */
    public List<AttrConfigBean> getColumnInfoDirect(int columnNum, List<String> columnNameList,
        ConnectConfigBean connectConfigBean, String companyId)
    {
    	String[] attrTypeArr = null;
    	int[] attrLengthArr = null;
    	int[] attrScaleArr = null;
    	String[] attrTitleArr = null;
    	String[] attrFieldArr = null;
    	String[] columnTypeArr = null;
    	String[] attrFilterArr = null;
    	
    	//取属性字段名及属性别名、属性类型、数据来源字段名
    	attrTypeArr = connectConfigBean.getTypeArr();
		attrLengthArr = connectConfigBean.getLengthArr();
		attrScaleArr = connectConfigBean.getScaleArr();
		attrTitleArr = connectConfigBean.getTitleArr();
		attrFieldArr = connectConfigBean.getFieldArr();
		columnTypeArr = connectConfigBean.getColumnTypeArr();
		attrFilterArr = connectConfigBean.getFilterArr();
    	
    	List<AttrConfigBean> attrList = new ArrayList<AttrConfigBean>();
    	AttrConfigBean attrConfigBean = null;
    	String filterType = null;
    	String filterTypeName = null;
    	
    	for (int i = 1; i <= columnNum; i++)
		{
			attrConfigBean = new AttrConfigBean();
			attrConfigBean.setOrderId(i);
			attrConfigBean.setColumnLabel(columnNameList.get(i - 1));
			if (attrTitleArr != null && attrTitleArr.length > 0)
			{
				attrConfigBean.setAttrName(attrTitleArr[i - 1]);
			}
			else
			{
				attrConfigBean.setAttrName("");
			}
			attrConfigBean.setGroupId("");
			attrConfigBean.setAttrType(attrTypeArr[i - 1]);
			attrConfigBean.setOriginAttrType(attrTypeArr[i - 1]);
			attrConfigBean.setFieldName(attrFieldArr[i - 1]);
			attrConfigBean.setColumnType(columnTypeArr[i - 1]);
			attrConfigBean.setOriginColumnType(columnTypeArr[i - 1]);
			
			//筛选类型及其名称
			filterType = attrFilterArr[i - 1].toString();
			attrConfigBean.setFilterType(filterType);
			attrConfigBean.setOriginFilterType(filterType);
			filterTypeName = getFilterTypeName(filterType, companyId);
			attrConfigBean.setColumnFilterTypeName(filterTypeName);
			
			attrConfigBean.setAttrClass(Constant.DATA_ATTR_CLASS_COMMON);
			
			//字段长度、小数位长度
			attrConfigBean.setColLength(attrLengthArr[i - 1]);
			attrConfigBean.setOriginColLength(attrLengthArr[i - 1]);
			attrConfigBean.setColScale(attrScaleArr[i - 1]);
			attrConfigBean.setOriginColScale(attrScaleArr[i - 1]);
			
			//是否有效字段
			attrConfigBean.setIsUsed(DataConstant.DATA_USED);
			attrList.add(attrConfigBean);
		}
    	return attrList;
    }
    
    /**
     * 查询临时表数据并根据字段属性重组数据
     * @param companyId
     * @param tableName
     * @param attrList
     * @param dataId
     * @param opType
     * @return JSONObject
     */
    public JSONObject getColumnData(String companyId, String tableName,
        List<AttrConfigBean> attrList, String dataId, String opType)
    {
    	JSONObject json = new JSONObject();
    	DBInfoBean dbInfoBean = null;
    	AttrConfigBean attrConfigBean = null;
    	String fieldName = null;
    	String attrClass = null;
    	StringBuffer fieldNames = new StringBuffer();
    	
    	Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        int columnCount = 0;
        JSONArray resArr = new JSONArray();
        JSONObject resObject = null;
        
        try
        {
            //从平台库获取公司对应的库连接信息
        	dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
        	
        	if (dbInfoBean != null)
        	{
        		//拼接查询字段
            	for (int i = 0; i < attrList.size(); i++)
            	{
            		attrConfigBean = attrList.get(i);
            		fieldName = attrConfigBean.getFieldName();
            		attrClass = attrConfigBean.getAttrClass();
            		if (StringTools.isNotEmpty(fieldName))
            		{
            			//自定义字段去掉字段名前后缀
            			if (Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass))
            			{
            			    fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
                            fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
	            			fieldNames.append(fieldName);
		            		fieldNames.append(" as ");
		            		fieldNames.append(attrConfigBean.getColumnLabel());
		            		if (i != attrList.size() - 1)
		            		{
		            			fieldNames.append(DataConstant.DATA_COMMA);
		            		}
            			}
            			else
            			{
            				fieldNames.append(fieldName);
            				fieldNames.append(" as ");
            				fieldNames.append(attrConfigBean.getColumnLabel());
            				if (i != attrList.size() - 1)
            				{
            					fieldNames.append(DataConstant.DATA_COMMA);
            				}
            			}
            		}
            	}
        		conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
                stmt = conn.createStatement();
            	String sql = "select "+fieldNames+" from "+tableName+" order by row_num asc";
            	logger.info("querysql ="+sql);
            	rs = stmt.executeQuery(sql);
            	
            	//取主表列名信息
            	rsmd = rs.getMetaData();
            	columnCount = rsmd.getColumnCount();
            	
            	String name = null;
            	String value = null;
            	while(rs.next())
            	{
            		resObject = new JSONObject();
            		for(int j=1;j<=columnCount;j++)
            		{
	            		name = rsmd.getColumnLabel(j).toUpperCase();
	            		value = rs.getString(rsmd.getColumnLabel(j));
	            		//xml格式化
	            		if (StringTools.isNotEmpty(value))
	            		{
	            		    value = xmlEncode(value);
	            		}
	            		resObject.put(name, value);
            		}
            		resArr.add(resObject);
            	}
        	}
        	
        	if (DataConstant.DATA_EDIT.equals(opType) || DataConstant.DATA_APPEND.equals(opType))
        	{
        		//通过已设置的字段属性来重新组装数据
        		resArr = changeColumnDataByFilter(attrList, resArr, companyId, dataId);
        	}
        	else
        	{
        		//通过对象字段类型来重新组装数据
        		resArr = changeColumnDataByTime(attrList, resArr);
        	}
        	json.put("resFlag", "success");
        	json.put("resArr", resArr);
        }
        catch (Exception e)
        {
        	json.put("resFlag", "fail");
            e.printStackTrace();
            logger.error("error:", e);
            logger.error("获取列数据异常:" + e.toString());
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception e)
                {
                    logger.error("数据库Statement关闭异常:" + e.toString());
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                    logger.error("数据库Connection关闭异常:" + e.toString());
                }
            }
        }
    	return json;
    }
    
    private String xmlEncode(String value)
    {
        value = value.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        return value;
    }
    
    /**
     * 对时间类筛选类型的字段，按筛选类型转换列数据
     * @param attrList
     * @param columnDataList
     * @return JSONArray
     */
    private JSONArray changeColumnDataByTime(List<AttrConfigBean> attrList, JSONArray columnDataList)
    {
        AttrConfigBean attrConfigBean = null;
        int columnNum = attrList.size();
        String filterType = null;
        String columnLabel = null;
        for (int i = 0; i < columnNum; i++)
        {
            attrConfigBean = attrList.get(i);
            filterType = attrConfigBean.getFilterType();
            columnLabel = attrConfigBean.getColumnLabel();
            if ("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType)
                || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType))
            {
                columnDataList = changeCommonFilter(filterType, columnLabel, columnDataList);
            }
        }
        return columnDataList;
    }
    
    public JSONArray getDimData(String proIdList, String dimName)
    {
        DimBean dim = new DimBean();
        dim.setProIdList(proIdList);
        if (StringTools.isNotEmpty(dimName))
        {
            dim.setDimName("%" + dimName + "%");
        }
        
        List<DimBean> dataList = getDAO().selectList("DataMapper.queryDim", dim);
        
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        for (DimBean dimBean : dataList)
        {
            jsonObject = new JSONObject();
            jsonObject.put("name", dimBean.getDimName());
            jsonObject.put("value", dimBean.getDimId());
            jsonArray.add(jsonObject);
        }
        
        return jsonArray;
    }
    
    public List<DimBean> getTableDimData(String dbId,String dimName)
    {
        DimBean dim = new DimBean();
        dim.setDbId(dbId);
        if (StringTools.isNotEmpty(dimName))
        {
            dim.setDimName("%" + dimName + "%");
        }
        
        List<DimBean> dataList = getDAO().selectList("DataMapper.queryTableDim", dim);
                
        return dataList;
    }
    
    public List<CaliberBean> getAttrCaliberData(String dbId,String caliberName)
    {
        CaliberBean caliberbean=new CaliberBean();
        if (StringTools.isNotEmpty(caliberName))
        {
        	caliberbean.setCaliberName("%" + caliberName + "%");
        }
        caliberbean.setDbId(dbId);
        
        List<CaliberBean> dataList = getDAO().selectList("DataMapper.queryAttrCaliber", caliberbean);
                
        return dataList;
    }

}
