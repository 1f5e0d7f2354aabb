package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.SQLException;
import java.util.List;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.DateUtil;
import org.bi.util.ManageDBUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.SqlHelper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataModule extends BaseModule{

	
	private String getTempFieldName(String dataId, List<AttrConfigBean> attrList){
		AttrConfigBean attrConfigBean=null;
		//查询的是原始属性格式
		List<AttrConfigBean> list = getDAO().selectList("DataMapper.queryNotCustomAttrConfig", dataId);
		int listSize = list.size();
		String fieldName = null;
		String attrId = null;
		String[] idArr = new String[listSize];
		String[] fieldNameArr = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			attrConfigBean = list.get(i);
			attrId = attrConfigBean.getAttrId();
			fieldName = attrConfigBean.getFieldName();
			idArr[i] = attrId;
			fieldNameArr[i] = fieldName;
		}
		
		int columnNum = attrList.size();
		//columnNameList存放查询时使用的列别名
		List<String> columnNameList = ColumnUtil.getColumnNameList(columnNum);
		
		StringBuffer fieldNames = new StringBuffer();
		String attrClass = null;
		
		for (int i = 0; i < columnNum; i++) {
			attrConfigBean = attrList.get(i);
			fieldName = attrConfigBean.getFieldName();
			attrId = attrConfigBean.getAttrId();
			attrClass = attrConfigBean.getAttrClass();
			
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)){//自定义
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
			}
			
			fieldNames.append(fieldName);
			
			fieldNames.append(" as ");
			fieldNames.append(columnNameList.get(i));
			if(i != columnNum-1){
				fieldNames.append(DataConstant.DATA_COMMA);
			}
		}
		return fieldNames.toString();
	}
	//将字段表达式中的属性编码替换为带左右标记的字段名
	private String changeFieldNameByIdToName(String fieldName, String[] attrIdArr, String[] fieldNameArr, int listSize) {
		for (int i = 0; i < listSize; i++) {
			if(StringTools.isNotEmpty(attrIdArr[i])){
				fieldName = fieldName.replaceAll(attrIdArr[i], 
						DataConstant.DATA_FILENAME_REPLACEALL_LEFT+fieldNameArr[i]+DataConstant.DATA_FILENAME_REPLACEALL_RIGHT);
			}
		}
		return fieldName;
	}
	
	//将字段表达式中的属性编码替换为列标签引用
	private String changeFieldNameToFuncLabel(String fieldName, String[] attrIdArr, String[] columnLabelArr, int listSize) {
		for (int i = 0; i < listSize; i++) {
			if(StringTools.isNotEmpty(attrIdArr[i])){
				fieldName = fieldName.replaceAll(attrIdArr[i], DataConstant.DATA_REPLACEALL_REFERENCE+columnLabelArr[i]);
			}
		}
		return fieldName;
	}
	//将带左右标记的字段名替换回属性编码，并去掉剩余的左右标记
	private String changeFieldNameByNameToId(String fieldName, String[] fieldNameArr, String[] attrIdArr, int listSize) {
		for (int i = 0; i < listSize; i++) {
			if(StringTools.isNotEmpty(fieldNameArr[i])){
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT+fieldNameArr[i]+DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, 
						attrIdArr[i]);
			}
		}
		fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
		fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
		return fieldName;
	}
	
	/**
	 * 
	 * @Description 保存编辑文件数据
	 * @param fileConfigBean
	 *            文件信息
	 * @param attrData 属性数据
	 * @param userId 当前用户Id
	 * @param companyId
	 *            当前登录人公司编码
	 * @return
	 */
	@Transactional(rollbackFor=Exception.class)
	public JSONObject saveEditFileData(FileConfigBean fileConfigBean, String attrData, String userId, String companyId)
			throws SQLException {
		JSONObject json = new JSONObject();
		
		String dataId = fileConfigBean.getDataId();
		String importStateType = fileConfigBean.getImportStateType();
		String fileSuffix = fileConfigBean.getFileSuffix();
		
		FileConfigBean fileBean = getFileInfo(dataId);
		String importState = null;
		if (fileBean != null) {
			importState = fileBean.getImportState();
			if ("2".equals(importState)) {
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			} else {
				logger.info("数据编码:" + dataId + ",modType:" + fileConfigBean.getModType());
				// 当前时间
				String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
				fileConfigBean.setAdminId(userId);
				fileConfigBean.setAdminTime(dateTime);
				// 若修改了维度或指标类型则需要判断该数据是否被使用,若正在使用则不能修改维度或指标类型
				if (DataConstant.DATA_ONE.equals(importStateType) || "7".equals(importState)
						|| DataConstant.DATA_FOUR.equals(importStateType)) {
					if (DataConstant.DATA_FOUR.equals(importStateType)) {
						boolean useFlag = queryUseData(dataId);
						if (useFlag) {
							json.put("resFlag", "fail");
							json.put("msg", "您切换了指标类型，由于该数据已经被使用到数据连接或者制作报表中了，故无法保存数据！");
							return json;
						}
					}
					fileConfigBean.setImportState(DataConstant.DATA_ONE);
				} else {
					fileConfigBean.setImportState(importState);
				}

				if (StringTools.isEmpty(fileConfigBean.getClassifyId())) {
					fileConfigBean.setClassifyId(null);
				}
				if (StringTools.isEmpty(fileSuffix)) {
					fileConfigBean.setFileSuffix(fileBean.getFileSuffix());
				}
				getDAO().update("DataMapper.updateFileConfig", fileConfigBean);
				JSONArray jsonArray = JSONArray.parseArray(attrData);
				editAttrInfo(dataId, jsonArray, userId, dateTime, "1");
				json.put("resFlag", "success");
				json.put("msg", "修改保存数据成功！");
			}
		} else {
			json.put("resFlag", "fail");
			json.put("msg", "该文件信息可能已被删除,无法修改该文件信息！");
		}
		return json;
	}

	/**
	 * 
	 * @Description 查询文件维度或指标是否被使用
	 * @param dataId 数据编码
	 * @return
	 */
	public boolean queryUseData(String dataId) {
		List<FileConfigBean> list = getDAO().selectList("DataMapper.queryUseDataByDataId", dataId);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	// 保存编辑的数据库源表信息(直接连接)
	@Transactional(rollbackFor=Exception.class)
	public JSONObject saveEditTableDataDirect(ConnectConfigBean connectConfigBean, String attrData, String userId)
			throws SQLException {
		JSONObject json = new JSONObject();

		String dataId = connectConfigBean.getDataId();
		ConnectConfigBean tableBean = getTableInfoDirect(dataId);
		if (tableBean != null) {
			String classifyId = connectConfigBean.getClassifyId();
			if (StringTools.isEmpty(classifyId)) {
				connectConfigBean.setClassifyId(tableBean.getClassifyId());
			}
			
			String tableType = connectConfigBean.getTableType();
			if (StringTools.isEmpty(tableType)) {
				connectConfigBean.setTableType(tableBean.getTableType());
			}
			
			String tablesStorage = connectConfigBean.getTablesStorage();
			if (StringTools.isEmpty(tablesStorage)) {
				connectConfigBean.setTablesStorage(tableBean.getTablesStorage());
			}
			
			String storageField = connectConfigBean.getStorageField();
			if (StringTools.isEmpty(storageField)) {
				connectConfigBean.setStorageField(tableBean.getStorageField());
			}
			
			String storageSql = connectConfigBean.getStorageSql();
			if (StringTools.isEmpty(storageSql)) {
				connectConfigBean.setStorageSql(tableBean.getStorageSql());
			}
			
			String tableTime = connectConfigBean.getTableTime();
			if (StringTools.isEmpty(tableTime)) {
				connectConfigBean.setTableTime(tableBean.getTableTime());
			}

			String EtlDbId = connectConfigBean.getEtlDbId();
			if (StringTools.isEmpty(EtlDbId)) {
				connectConfigBean.setEtlDbId(tableBean.getEtlDbId());
			}

			String tableTimeSql = connectConfigBean.getTableTimeSql();
			if (StringTools.isEmpty(tableTimeSql)) {
				connectConfigBean.setTableTimeSql(tableBean.getTableTimeSql());
			}
			
			String delFlag = connectConfigBean.getDelFlag();
			if (StringTools.isEmpty(delFlag)) {
				connectConfigBean.setDelFlag(tableBean.getDelFlag());
			}

			connectConfigBean.setTableAlias(tableBean.getTableAlias());
			connectConfigBean.setCreateId(tableBean.getCreateId());
			connectConfigBean.setCreateTime(tableBean.getCreateTime());
			
			String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
			connectConfigBean.setAdminId(userId);
			connectConfigBean.setAdminTime(dateTime);
			
			connectConfigBean.setModifyFlag(DataConstant.DATA_ONE);
			getDAO().update("DataMapper.updateConnectTableConfig", connectConfigBean);
			JSONArray jsonArray = JSONArray.parseArray(attrData);
			String importType = "2";
			editAttrInfoDirect(dataId, jsonArray, userId, dateTime, importType);
			json.put("resFlag", "success");
			json.put("msg", "修改保存数据成功！");
		} else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法修改该数据信息！");
		}
		return json;
	}

	// 保存编辑的数据库源表信息(ETL导入)
	@Transactional(rollbackFor=Exception.class)
	public JSONObject saveEditTableData(TableConfigBean tableConfigBean, String attrData, String userId)
			throws SQLException {
		JSONObject json = new JSONObject();
		
		String dataId = tableConfigBean.getDataId();
		String importStateType = tableConfigBean.getImportStateType();
		TableConfigBean tableBean = getTableInfo(dataId);
		
		String importState = null;
		if (tableBean != null) {
			importState = tableBean.getImportState();
			if ("2".equals(importState)) {
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			} else {
				tableConfigBean.setImportState(importState);
				String updatePeriod = tableConfigBean.getUpdatePeriod();
				String storageType = tableConfigBean.getStorageType();
				if (StringTools.isEmpty(storageType)) {
					tableConfigBean.setStorageType(tableBean.getStorageType());
				}

				if ("I".equals(updatePeriod)) {
					tableConfigBean.setImportState(DataConstant.DATA_ZERO);
					tableConfigBean.setNextUpdateTime("-1");
				}

				String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
				tableConfigBean.setAdminId(userId);
				tableConfigBean.setAdminTime(dateTime);
				// 若修改了维度或指标类型则需要判断该数据是否被使用,若正在使用则不能修改维度或指标类型
				if (DataConstant.DATA_ONE.equals(importStateType) || "7".equals(importState)
						|| DataConstant.DATA_FOUR.equals(importStateType)) {
					if (DataConstant.DATA_FOUR.equals(importStateType)) {
						boolean useFlag = queryUseData(dataId);
						if (useFlag) {
							json.put("resFlag", "fail");
							json.put("msg", "您切换了指标类型，由于该数据已经被使用到数据连接或者制作报表中了，故无法保存数据！");
							return json;
						}
					}
					tableConfigBean.setImportState(DataConstant.DATA_ONE);
				} else {
					tableConfigBean.setImportState(importState);
				}

				if (StringTools.isEmpty(tableConfigBean.getClassifyId())) {
					tableConfigBean.setClassifyId(null);
				}
				getDAO().update("DataMapper.updateTableConfig", tableConfigBean);
				JSONArray jsonArray = JSONArray.parseArray(attrData);
				
				String importType = "2";
				String interfaceFlag = tableBean.getInterfaceFlag();
				if(DataConstant.DATA_ONE.equals(interfaceFlag)){
					importType = "6";
				}
				
				editAttrInfo(dataId, jsonArray, userId, dateTime, importType);
				json.put("resFlag", "success");
				json.put("msg", "修改保存数据成功！");
			}
		} else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法修改该数据信息！");
		}
		return json;
	}
	
	//重新生成设置(ETL导入)
	@Transactional(rollbackFor = Exception.class)
	public JSONObject reGenerate(String dataId){
		JSONObject json = new JSONObject();
		String importState=null;
		
		//根据数据编码查询数据库源表信息
		TableConfigBean tableConfigBean = getTableInfo(dataId);
		
		if(tableConfigBean != null) {
			importState = tableConfigBean.getImportState();
			if("2".equals(importState)) {
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			}else {
				//判断数据源是否被删除
				String dataBaseName = getDBName(tableConfigBean.getDbId());
				if(StringTools.isEmpty(dataBaseName)){
					json.put("resFlag", "fail");
					json.put("msg", "重新生成设置失败，数据库源已被删除！");
					
				}else{
					//恢复数据
					getDAO().update("DataMapper.updateReGenerate", dataId);
					json.put("resFlag", "success");
					json.put("msg", "数据重新生成设置成功！");
				}
			}
		}else {
			json.put("resFlag", "fail");
			json.put("msg", "无该导入数据库表信息！");
		}
		
		return json;
	}

	// 根据数据编码删除数据(文件导入)
	@Transactional(rollbackFor = Exception.class)
	public JSONObject delFileData(String companyId, String dataId) {
		JSONObject json = new JSONObject();
		String importState=null;
		// 根据数据编码查询文件属性信息
		FileConfigBean fileConfigBean = getFileInfo(dataId);
		if(fileConfigBean != null) {
			importState = fileConfigBean.getImportState();
			if("2".equals(importState)) {
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			}else {
				//删除表
				if("9".equals(fileConfigBean.getImportState())) {
					delCompanyTable(companyId, dataId, false);	
				} else {
					delCompanyTable(companyId, dataId, true);
				}
				getDAO().update("DataMapper.updateFileDelFlag", dataId);
				// 删除共享用户的共享列表
				getDAO().delete("DataMapper.deleteDataShare", dataId);

				json.put("resFlag", "success");
				json.put("msg", "数据删除成功！");

				// 删除成功后重新计算公司已使用空间
				ManageDBUtil.updateCompanyUsedSpace(companyId, getDAO());
			}
		}else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
		}
		return json;
	}

	// 根据数据编码删除数据(ETL导入)
	@Transactional(rollbackFor = Exception.class)
	public JSONObject delTabelData(String companyId, String dataId) {
		JSONObject json = new JSONObject();
		String importState=null;
		
		//根据数据编码查询数据库源表信息
		TableConfigBean tableConfigBean = getTableInfo(dataId);
		
		if(tableConfigBean != null) {
			importState = tableConfigBean.getImportState();
			if("2".equals(importState)) {
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			}else {
				//删除表
				boolean delFlag = false;
				if("9".equals(tableConfigBean.getImportState())) {
					delFlag = delCompanyTable(companyId, dataId, false);
				} else {
					delFlag = delCompanyTable(companyId, dataId, true);
				}
				if(delFlag){
					getDAO().update("DataMapper.updateTableDelFlag", dataId);
					// 删除共享用户的共享列表
					getDAO().delete("DataMapper.deleteDataShare", dataId);

					json.put("resFlag", "success");
					json.put("msg", "数据删除成功！");

					// 删除成功后重新计算公司已使用空间
					ManageDBUtil.updateCompanyUsedSpace(companyId, getDAO());
				} else {
					json.put("resFlag", "fail");
					json.put("msg", "数据删除失败！");					
				}
			}
		}else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
		}
		
		return json;
	}

	@Transactional(rollbackFor = Exception.class)
	public JSONObject delConnectTabelData(String dataId) {
		JSONObject json = new JSONObject();

		//根据数据编码查询连接表信息
		ConnectConfigBean connectConfig = getConnectConfigTable(dataId);
		if(connectConfig != null) {
			try {
				logger.info(SqlHelper.getNamespaceSql(getDAO(), "DataMapper.updateConnTableDelFlag", dataId));
				getDAO().update("DataMapper.updateConnTableDelFlag", dataId);
				logger.info(SqlHelper.getNamespaceSql(getDAO(), "DataMapper.updateViewTableDelFlag", dataId));
				getDAO().update("DataMapper.updateViewTableDelFlag", dataId);
			} catch (Exception e) {
				logger.error(e);
			}

			json.put("resFlag", "success");
			json.put("msg", "数据删除成功！");
		}else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
		}

		return json;
	}

}
