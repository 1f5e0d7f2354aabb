package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.AttrConfigOriginBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.Constant;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.MybatisDao;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;
import org.springframework.stereotype.Service;

@Service
public class DataModule extends BaseModule {

	/**
	 * 数据配置，保存表头信息
	 */
	private void addAttrInfo(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		AttrConfigBean attrConfigBean = null;
		AttrConfigOriginBean attrConfigOriginBean = null;
		AttrConfigBean attrBean = new AttrConfigBean();
		AttrConfigOriginBean attrOriginBean = new AttrConfigOriginBean();
		String attrId = null;
		String filterType = null;
		String attrClass = null;
		String fieldName = null;
		
		List<AttrConfigBean> insertList = new ArrayList<AttrConfigBean>();
		List<AttrConfigOriginBean> originInsertList = new ArrayList<AttrConfigOriginBean>();
		List<String> notCustomIdList = new ArrayList<String>();
		List<String> notCustomNameList = new ArrayList<String>();
		List<String> customIdList = new ArrayList<String>();
		List<String> customNameList = new ArrayList<String>();
		boolean customFlag = false;
		String originColumnType = null;
		int originColLength = 0;
		int originColScale = 0;
		int columnNum = jsonArray.size();
		
		List<String> idList = new ArrayList<String>();
		idList = UniqueCodeUtil.queryAttrIdList(getDAO(), columnNum);
		for(int i = 0; i < columnNum; i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			attrId = idList.get(i);
			
			attrConfigBean.setDataId(dataId);
			attrConfigBean.setImportType(importType);
			attrConfigBean.setAttrId(attrId);
			filterType = attrConfigBean.getFilterType();
			if(!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType) && !"7".equals(filterType)
					&& !"9".equals(filterType) && !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
				attrConfigBean.setFilterType("1");
				attrConfigBean.setDimId(filterType);
			} else {
				attrConfigBean.setFilterType(filterType);
				attrConfigBean.setDimId("");
			}
			attrConfigBean.setAdminId(userId);
			attrConfigBean.setAdminTime(dateTime);
			insertList.add(attrConfigBean);
			attrClass = attrConfigBean.getAttrClass();
			fieldName = attrConfigBean.getFieldName();
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)) {
				customFlag = true;
				customIdList.add(attrId);
				customNameList.add(fieldName);
			} else {
				notCustomIdList.add(attrId);
				notCustomNameList.add(fieldName);
			}
			if("4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType)
					|| "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)) {
				originColumnType = attrConfigBean.getOriginColumnType();
				originColLength = attrConfigBean.getOriginColLength();
				originColScale = attrConfigBean.getOriginColScale();
				attrConfigOriginBean = new AttrConfigOriginBean();
				attrConfigOriginBean.setDataId(dataId);
				attrConfigOriginBean.setAttrId(attrId);
				attrConfigOriginBean.setColumnType(originColumnType);
				attrConfigOriginBean.setColLength(originColLength);
				attrConfigOriginBean.setColScale(originColScale);
				attrConfigOriginBean.setChangeFlag(DataConstant.DATA_ONE);
				attrConfigOriginBean.setFormatFlag(DataConstant.DATA_ONE);
				attrConfigOriginBean.setAdminId(userId);
				attrConfigOriginBean.setAdminTime(dateTime);
				originInsertList.add(attrConfigOriginBean);
				if("A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)) {
					attrConfigBean.setColumnType(originColumnType);
					attrConfigBean.setColLength(originColLength);
					attrConfigBean.setColScale(originColScale);
				} else {
					attrConfigBean.setColumnType("varchar(25)");
					attrConfigBean.setColLength(25);
					attrConfigBean.setColScale(0);
				}
				
			}
		}
		attrBean.setInsertList(insertList);
		attrOriginBean.setInsertList(originInsertList);
		getDAO().insert("DataMapper.addAllAttrConfig", attrBean);
		if(originInsertList != null && originInsertList.size() > 0) {
			getDAO().insert("DataMapper.addAllAttrConfigOrigin", attrOriginBean);
		}
		if(customFlag) {
			changeColumnField(notCustomIdList, notCustomNameList, customIdList, customNameList);
		}
	}

	/**
	 * 作业直接导入，保存表头选项
	 */
	private void addAttrInfoDirect(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		AttrConfigBean attrConfigBean = null;
		AttrConfigBean attrBean = new AttrConfigBean();
		String attrId = null;
		
		List<AttrConfigBean> insertList = new ArrayList<AttrConfigBean>();
		int columnNum = jsonArray.size();
		
		List<String> idList = new ArrayList<String>();
		idList = UniqueCodeUtil.queryAttrIdList(getDAO(), columnNum);
		for(int i = 0; i < columnNum; i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			attrId = idList.get(i);
			
			attrConfigBean.setDataId(dataId);
			attrConfigBean.setImportType(importType);
			attrConfigBean.setAttrId(attrId);
			attrConfigBean.setAdminId(userId);
			attrConfigBean.setAdminTime(dateTime);
			insertList.add(attrConfigBean);
		}
		attrBean.setInsertList(insertList);
		SQLHelp.printSql(MybatisDao.getDAO(), "DataMapper.addAllAttrConfig", attrBean);
		getDAO().insert("DataMapper.addAllAttrConfig", attrBean);
	}

	/**
	 * 自定义字段的字段名按非自定义字段名转换为ID后更新
	 */
	private void changeColumnField(List<String> notCustomIdList, List<String> notCustomNameList, List<String> customIdList,
			List<String> customNameList) {
		String[] attrIdArr = listToStringArr(notCustomIdList);
		String[] fieldNameArr = listToStringArr(notCustomNameList);
		int listSize = attrIdArr.length;
		int size = customIdList.size();
		String fieldName = null;
		String attrId = null;
		AttrConfigBean attrBean = null;
		for(int i = 0; i < size; i++) {
			attrBean = new AttrConfigBean();
			attrId = customIdList.get(i);
			fieldName = customNameList.get(i);
			fieldName = changeFieldNameByNameToId(fieldName, fieldNameArr, attrIdArr, listSize);
			attrBean.setAttrId(attrId);
			attrBean.setFieldName(fieldName);
			getDAO().delete("DataMapper.updateField", attrBean);
		}
	}
	
	/**
	 * 数据配置，编辑表头信息
	 * @throws SQLException 
	 */
	private void editAttrInfo(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		AttrConfigBean attrConfigBean = null;
		AttrConfigOriginBean attrConfigOriginBean = null;
		String attrId = null;
		String filterType = null;
		String originFilterType = null;
		String attrClass = null;
		
		int columnNum = jsonArray.size();
		List<String> nowIdList = new ArrayList<String>();
		List<String> nowNameList = new ArrayList<String>();
		for(int i = 0; i < columnNum; i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			
			filterType = attrConfigBean.getFilterType();
			originFilterType = attrConfigBean.getOriginFilterType();
			if(!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType) && !"7".equals(filterType)
					&& !"9".equals(filterType) && !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
				attrConfigBean.setFilterType("1");
				attrConfigBean.setDimId(filterType);
			} else {
				attrConfigBean.setFilterType(filterType);
				attrConfigBean.setDimId("");
			}
			attrConfigBean.setAdminId(userId);
			attrConfigBean.setAdminTime(dateTime);
			attrId = attrConfigBean.getAttrId();
			if(StringTools.isNotEmpty(attrId)) {
				attrConfigBean.setDataId(dataId);
				attrConfigOriginBean = (AttrConfigOriginBean) getDAO().selectOne("DataMapper.queryAttrOriginByAttrId", attrConfigBean);
				if(attrConfigOriginBean != null) {
					if(!"4".equals(originFilterType) && !"6".equals(originFilterType) && !"7".equals(originFilterType)
							&& !"A".equals(originFilterType) && !"B".equals(originFilterType) && !"C".equals(originFilterType)) {
						if("4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType)
								|| "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)) {
							attrConfigOriginBean.setChangeFlag(DataConstant.DATA_ONE);
							attrConfigOriginBean.setFormatFlag(DataConstant.DATA_ONE);
							attrConfigOriginBean.setAdminId(userId);
							attrConfigOriginBean.setAdminTime(dateTime);
							if(!"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
								attrConfigBean.setColumnType("varchar(25)");
								attrConfigBean.setColLength(25);
								attrConfigBean.setColScale(0);
							}
						}
					} else {
						if(!"4".equals(filterType) && !"6".equals(filterType) && !"7".equals(filterType)
								&& !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
							attrConfigOriginBean.setChangeFlag(DataConstant.DATA_ONE);
							attrConfigOriginBean.setFormatFlag(DataConstant.DATA_ZERO);
							attrConfigOriginBean.setAdminId(userId);
							attrConfigOriginBean.setAdminTime(dateTime);
							attrConfigBean.setColumnType(attrConfigOriginBean.getColumnType());
							attrConfigBean.setColLength(attrConfigOriginBean.getColLength());
							attrConfigBean.setColScale(attrConfigOriginBean.getColScale());
						} else {
							attrConfigOriginBean.setChangeFlag(DataConstant.DATA_ONE);
							attrConfigOriginBean.setFormatFlag(DataConstant.DATA_ONE);
							attrConfigOriginBean.setAdminId(userId);
							attrConfigOriginBean.setAdminTime(dateTime);
						}
					}
					getDAO().update("DataMapper.updateAttrOrigin", attrConfigOriginBean);
				} else {
					if("4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType)
							|| "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)) {
						if(!"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
							attrConfigBean.setColumnType("varchar(25)");
							attrConfigBean.setColLength(25);
							attrConfigBean.setColScale(0);
						}
						addAttrConfigOrigin(attrConfigBean);
					}
				}
				getDAO().update("DataMapper.updateAttrConfig", attrConfigBean);
			} else {
				attrId = UniqueCodeUtil.queryAttrId(getDAO());
				attrConfigBean.setAttrId(attrId);
				attrConfigBean.setDataId(dataId);
				attrConfigBean.setImportType(importType);
				getDAO().insert("DataMapper.addAttrConfig", attrConfigBean);
				
				if("4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType)) {
					attrConfigBean.setColumnType("varchar(25)");
					attrConfigBean.setColLength(25);
					attrConfigBean.setColScale(0);
					addAttrConfigOrigin(attrConfigBean);
				}
			}
			attrClass = attrConfigBean.getAttrClass();
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)) {
				nowIdList.add(attrConfigBean.getAttrId());
				nowNameList.add(attrConfigBean.getFieldName());
			}
		}
		editCustomColumn(dataId, nowIdList, nowNameList);
	}

	/**
	 * 作业直接导入，编辑表头选项
	 * @throws SQLException 
	 */
	private void editAttrInfoDirect(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		AttrConfigBean attrConfigBean = null;
		
		int columnNum = jsonArray.size();
		for(int i = 0; i < columnNum; i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			
			attrConfigBean.setAdminId(userId);
			attrConfigBean.setAdminTime(dateTime);
			getDAO().update("DataMapper.updateAttrConfig", attrConfigBean);
		}
	}
	
	private void addAttrConfigOrigin(AttrConfigBean attrConfigBean) {
		String dataId = attrConfigBean.getDataId();
		String attrId = attrConfigBean.getAttrId();
		String userId = attrConfigBean.getAdminId();
		String dateTime = attrConfigBean.getAdminTime();
		String originColumnType = attrConfigBean.getOriginColumnType();
		int originColLength = attrConfigBean.getOriginColLength();
		int originColScale = attrConfigBean.getOriginColScale();
		AttrConfigOriginBean attrConfigOriginBean = new AttrConfigOriginBean();
		attrConfigOriginBean.setDataId(dataId);
		attrConfigOriginBean.setAttrId(attrId);
		attrConfigOriginBean.setColumnType(originColumnType);
		attrConfigOriginBean.setColLength(originColLength);
		attrConfigOriginBean.setColScale(originColScale);
		attrConfigOriginBean.setChangeFlag(DataConstant.DATA_ONE);
		attrConfigOriginBean.setFormatFlag(DataConstant.DATA_ONE);
		attrConfigOriginBean.setAdminId(userId);
		attrConfigOriginBean.setAdminTime(dateTime);
		getDAO().insert("DataMapper.addAttrConfigOrigin", attrConfigOriginBean);
	}
	
	/**
	 * 作业导入自定义字段处理
	 */
	private void editCustomColumn(String dataId, List<String> nowIdList, List<String> nowNameList) {
		String nowIds = StringTools.listToStr(nowIdList, DataConstant.DATA_COMMA);
		AttrConfigBean attrConfigBean = new AttrConfigBean();
		attrConfigBean.setDataId(dataId);
		attrConfigBean.setAttrIds(nowIds);
		List<AttrConfigBean> list = getDAO().selectList("DataMapper.queryUsedAttrByAttrIds", attrConfigBean);
		if(list != null && list.size() > 0) {
			AttrConfigBean attrBean = null;
			String attrId = null;
			for(int i = 0; i < list.size(); i++) {
				attrBean = list.get(i);
				attrId = attrBean.getAttrId();
				getDAO().update("DataMapper.updateFieldNotUsed", attrId);
			} 
		}
		if(nowIdList != null && nowIdList.size() > 0) {
			List<String> notCustomIdList = new ArrayList<String>();
			List<String> notCustomNameList = new ArrayList<String>();
			List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryNotCustomAttrConfig", dataId);
			AttrConfigBean attrBean = null;
			for(int i = 0; i < attrList.size(); i++) {
				attrBean = attrList.get(i);
				notCustomIdList.add(attrBean.getAttrId());
				notCustomNameList.add(attrBean.getFieldName());
			}
			String[] notCustomIdArr = listToStringArr(notCustomIdList);
			String[] notCustomNameArr = listToStringArr(notCustomNameList);
			String fieldName = null;
			AttrConfigBean bean = null;
			for(int i = 0; i < nowIdList.size(); i++) {
				fieldName = changeFieldNameByNameToId(nowNameList.get(i), notCustomNameArr, notCustomIdArr, notCustomIdList.size());
				bean = new AttrConfigBean();
				bean.setAttrId(nowIdList.get(i));
				bean.setFieldName(fieldName);
				getDAO().update("DataMapper.updateField", bean);
			}
		}
	}
	
	private String[] listToStringArr(List<String> list) {
		int size = list.size();
		String[] arr = new String[size];
		for(int i = 0; i < size; i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}
	
	/**
	 * 编辑作业文件校验
	 */
	public FileConfigBean checkEditFile(FileConfigBean fileConfigBean, String dataId, String companyId) {
		StringBuffer errInfo = new StringBuffer();
		int errNum = 0;
		int columnNum = fileConfigBean.getColumnNum();
		String[] typeArr = fileConfigBean.getTypeArr();
		int[] lengthArr = fileConfigBean.getLengthArr();
		int[] scaleArr = fileConfigBean.getScaleArr();
		List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryNotCustomAttrConfig", dataId);
		int attrSize = attrList.size();
		if(columnNum == attrSize) {
			String curType = null;
			String type = null;
			int curLength = 0;
			int length = 0;
			int curScale = 0;
			int scale = 0;
			for(int i = 0; i < attrSize; i++) {
				curType = typeArr[i];
				type = attrList.get(i).getAttrType();
				if(!curType.equals(type)
						&& !("1".equals(curType) && "3".equals(type))
						&& !("2".equals(curType) && "3".equals(type))
						&& !("2".equals(curType) && "1".equals(type))) {
					errNum = errNum + 1;
					errInfo.append("当前修改文件第").append(i + 1).append("列类型为").append(getTypeName(curType)).append("!");
					errInfo.append("原文件类型为").append(getTypeName(type)).append("!");
					break;
				}
				curLength = lengthArr[i];
				length = attrList.get(i).getColLength();
				if(curLength > length) {
					errNum = errNum + 1;
					errInfo.append("当前修改文件第").append(i + 1).append("列长度为").append(curLength).append("!");
					errInfo.append("原文件长度为").append(length).append("!");
					break;
				}
				curScale = scaleArr[i];
				scale = attrList.get(i).getColScale();
				if(curScale > scale) {
					errNum = errNum + 1;
					errInfo.append("当前修改文件第").append(i + 1).append("列数据精度为").append(curScale).append("!");
					errInfo.append("原文件精度为").append(scale).append("!");
					break;
				}
			}
		} else {
			errNum = errNum + 1;
			errInfo.append("当前修改文件实际存在").append(columnNum).append("列数据!");
			errInfo.append("按原文件格式应该有").append(attrSize).append("列数据!");
		}
		if(errNum == 0) {
			fileConfigBean.setCheckFlag(true);
		} else {
			fileConfigBean.setCheckFlag(false);
			fileConfigBean.setErrInfo(errInfo.toString());
		}
		return fileConfigBean;
	}
	
	/**
	 * 根据类型代码获取类型名称
	 */
	private String getTypeName(String value) {
		String name = null;
		if("2".equals(value)) {
			name = "日期型";
		} else if("1".equals(value)) {
			name = "数值型";
		} else {
			name = "字符型";
		}
		return name;
	}
	
	/**
	 * 根据筛选类型代码获取名称，其余代码按维度ID查询维度名称
	 */
	private String getFilterTypeName(String value, String companyId) {
		String name = null;
		if("2".equals(value)) {
			name = "数值";
		} else if("4".equals(value)) {
			name = "月份";
		} else if("6".equals(value)) {
			name = "日期";
		} else if("7".equals(value)) {
			name = "时间";
		} else if("9".equals(value)) {
			name = "字符";
		} else if("A".equals(value)) {
			name = "省份";
		} else if("B".equals(value)) {
			name = "地市";
		} else if("C".equals(value)) {
			name = "区县";
		} else {
			name = queryDimNameByID(value, companyId);
		}
		return name;
	}
}
