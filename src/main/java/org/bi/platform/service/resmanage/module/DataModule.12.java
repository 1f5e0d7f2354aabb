package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.service.openapi.bean.ApiTableBean;
import org.bi.platform.service.openapi.bean.ParamInfoBean;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.bean.TableViewConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.ManageDBUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service public class DataModule extends BaseModule {

  /**
   * 删除报表视图
   */
  @Transactional(rollbackFor = Exception.class) public JSONObject delTableView(String dataId) {
    JSONObject json = new JSONObject();
    TableViewConfigBean tableView = getTableView(dataId);

    if (tableView != null) {
      //修改是否已删除标志
      getDAO().update("DataMapper.updateTableViewDelFlag", dataId);
      //删除已授权的数据
      getDAO().delete("DataMapper.deleteDataShare", dataId);
      json.put("resFlag", "success");
      json.put("msg", "视图删除成功！");
    } else {
      json.put("resFlag", "fail");
      json.put("msg", "该视图信息可能已被删除,无法查询该视图信息！");
    }

    return json;
  }

  /**
   * 删除开放数据
   *
   * @param companyId
   * @param dataId
   */
  @Transactional(rollbackFor = Exception.class)
  public JSONObject delOpenApiData(String companyId, String dataId) {
    JSONObject json = new JSONObject();
    String importState = null;
    //获取开放数据信息
    ApiTableBean apiTableBean = getOpenApiInfo(dataId);

    if (apiTableBean != null) {
      importState = apiTableBean.getImportState();
      if ("2".equals(importState)) {
        json.put("resFlag", "fail");
        json.put("msg", "当前数据正在导入,请稍后再试！");
      } else {
        boolean delFlag = delCompanyTable(companyId, dataId, false);

        if (delFlag) {
          //修改是否已删除标志
          getDAO().update("DataMapper.updateOpenApiDelFlag", dataId);
          //删除已授权的数据
          getDAO().delete("DataMapper.deleteDataShare", dataId);

          json.put("resFlag", "success");
          json.put("msg", "数据删除成功！");
          //重新设置使用空间
          ManageDBUtil.updateCompanyUsedSpace(companyId, getDAO());
        } else {
          json.put("resFlag", "fail");
          json.put("msg", "数据删除失败！");
        }
      }
    } else {
      json.put("resFlag", "fail");
      json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
    }

    return json;
  }

  /**
   * 删除企业数据库中的数据表
   *
   * @param companyId
   * @param dataId
   * @param temp 为true时同时删除对应的临时表
   */
  private boolean delCompanyTable(String companyId, String dataId, Boolean temp) {
    DBInfoBean dbInfo = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);

    if (temp) {
      delTable(dataId, dbInfo);
      dataId = dataId + "_TMP";
    }

    boolean resFlag = delTable(dataId, dbInfo);

    return resFlag;
  }

  /**
   * 删除数据表
   */
  private boolean delTable(String dataId, DBInfoBean dBInfoBean) {
    boolean resFlag = false;

    if (dBInfoBean == null || StringTools.isEmpty(dataId)) {
      return resFlag;
    }
    boolean retVal = false;

    StorageDBUtil storageDBUtil = null;
    Connection conn = null;
    Statement stmt = null;
    DBUtil dBUtil = null;
    String dbType = null;
    String sql = null;

    try {
      dbType = dBInfoBean.getDbType();
      dBUtil = DBFactory.getInstance(dbType);
      storageDBUtil = StorageDBUtil.getIntance();
      conn = storageDBUtil.getConnection(dBInfoBean);
      stmt = conn.createStatement();
      String owner = dBInfoBean.getDbSchema();
      String tableName = dataId;
      tableName = tableName.toLowerCase();
      retVal = dBUtil.isExistTable(owner, tableName, dbType, conn);
      if (retVal) {
        sql = dBUtil.getDropTableSql(owner, tableName);
        stmt.executeUpdate(sql);
      }
      resFlag = true;
    } catch (Exception e) {
      logger.error("删除企业数据库表失败:" + e.toString());
      resFlag = false;
    } finally {
      storageDBUtil = null;
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception e) {
          logger.error("数据库Statement关闭异常:" + e.toString());
        }
        stmt = null;
      }

      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          logger.error("数据库Connection关闭异常:" + e.toString());
        }
        conn = null;
      }
    }

    return resFlag;
  }

  /**
   * 查询视图数据，包括文件上传、数据表、数据接口、连接创建的视图及报表视图
   *
   * @param companyId
   * @param type
   * @param dataId
   */
  public JSONObject queryViewData(String companyId, String type, String dataId) {
    JSONObject json = new JSONObject();
    String importState = null;

    if ("1".equals(type)) {//excel
      FileConfigBean fileConfigBean = (FileConfigBean) getDAO()
          .selectOne("DataMapper.queryFileConfigWithCreateInfo", dataId);
      if (fileConfigBean != null) {
        importState = fileConfigBean.getImportState();
        if ("2".equals(importState)) {
          json.put("resFlag", "fail");
          json.put("msg", "当前数据正在导入,请稍后再试！");
        } else {
          json = getViewDataColModel(dataId);
          json.put("configBean", fileConfigBean);
          json.put("resFlag", "success");
        }
      } else {
        json.put("resFlag", "fail");
        json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
      }
    } else if ("2".equals(type)) {//数据表
      TableConfigBean tableConfigBean = (TableConfigBean) getDAO()
          .selectOne("DataMapper.queryTableConfigWithCreateInfo", dataId);
      if (tableConfigBean != null) {
        importState = tableConfigBean.getImportState();
        if ("2".equals(importState)) {
          json.put("resFlag", "fail");
          json.put("msg", "当前数据正在导入,请稍后再试！");
        } else {
          String dbId = tableConfigBean.getDbId();
          String dbName = getDBName(dbId);

          tableConfigBean.setDbName(dbName);
          String splitType = tableConfigBean.getSplitType();
          String updatePeriod = tableConfigBean.getUpdatePeriod();
          String storageType = tableConfigBean.getStorageType();
          String nextUpdateTime = tableConfigBean.getNextUpdateTime();
          if ("I".equals(updatePeriod)) {
            tableConfigBean.setNextUpdateTime("无");
            tableConfigBean.setStorageType("无");
          } else if ("S".equals(updatePeriod)) {
            if (DataConstant.DATA_MINUS_ONE.equals(nextUpdateTime)) {
              tableConfigBean.setNextUpdateTime("无");
            }
            tableConfigBean.setStorageType("无");
          } else {
            String storageName = getStorageTypeName(storageType);
            tableConfigBean.setStorageType(storageName);
          }
          String splitName = getSplitTypeName(splitType);

          tableConfigBean.setSplitType(splitName);

          String updatePeriodName = getUpdatePeriodName(updatePeriod);
          tableConfigBean.setUpdatePeriod(updatePeriodName);

          String splitPostfix = tableConfigBean.getSplitPostfix();
          if (StringTools.isNotEmpty(splitPostfix)) {
            String dataTable = tableConfigBean.getDataTable();
            dataTable = dataTable.replace("$", splitPostfix);
            tableConfigBean.setDataTable(dataTable);
          }

          json = getViewDataColModel(dataId);
          json.put("configBean", tableConfigBean);
          json.put("resFlag", "success");
        }
      } else {
        json.put("resFlag", "fail");
        json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
      }
    } else if ("4".equals(type)) {//数据接口
      ApiTableBean apiTableBean = (ApiTableBean) getDAO()
          .selectOne("DataMapper.queryApiWithCreateInfo", dataId);

      if (apiTableBean != null) {
        importState = apiTableBean.getImportState();
        if ("2".equals(importState)) {
          json.put("resFlag", "fail");
          json.put("msg", "当前数据正在导入,请稍后再试！");
        } else {
          String serviceApiId = apiTableBean.getServiceApiId();
          List<ParamInfoBean> paramList = getDAO()
              .selectList("DataMapper.queryApiParams", serviceApiId);

          ParamInfoBean paramInfo = null;
          StringBuffer paramBuf = new StringBuffer();
          String paramName = null;
          String paramRuleData = null;

          if (paramList != null && paramList.size() > 0) {
            for (int i = 0; i < paramList.size(); i++) {
              paramInfo = paramList.get(i);
              paramName = paramInfo.getParamName();
              paramRuleData = paramInfo.getParamRuleData();
              paramBuf.append(paramName);
              paramBuf.append(":");
              paramBuf.append(paramRuleData);
              if (i != (paramList.size() - 1)) {
                paramBuf.append(",");
              }
            }

            apiTableBean.setParamStr(paramBuf.toString());
          } else {
            apiTableBean.setParamStr("无");
          }

          String updatePeriod = apiTableBean.getUpdatePeriod();
          String storageType = apiTableBean.getStorageType();
          String nextUpdateTime = apiTableBean.getNextUpdateTime();
          if ("I".equals(updatePeriod)) {
            apiTableBean.setNextUpdateTime("无");
            apiTableBean.setStorageType("无");
          } else if ("S".equals(updatePeriod)) {
            if (DataConstant.DATA_MINUS_ONE.equals(nextUpdateTime)) {
              apiTableBean.setNextUpdateTime("无");
            }
            apiTableBean.setStorageType("无");
          } else {
            String storageName = getStorageTypeName(storageType);
            apiTableBean.setStorageType(storageName);
          }

          String updatePeriodName = getUpdatePeriodName(updatePeriod);
          apiTableBean.setUpdatePeriod(updatePeriodName);

          json = getViewDataColModel(dataId);
          json.put("configBean", apiTableBean);
          json.put("resFlag", "success");
        }
      } else {
        json.put("resFlag", "fail");
        json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
      }
    } else if ("5".equals(type)) {//连接创建的视图
      ConnectConfigBean connectConfigBean = (ConnectConfigBean) getDAO()
          .selectOne("DataMapper.queryConnectWithCreateInfo", dataId);

      if (connectConfigBean != null) {
        String dbId = connectConfigBean.getDbId();
        String dbName = getDBName(dbId);

        connectConfigBean.setDbName(dbName);

        String tableType = connectConfigBean.getTableType();
        String tableTypeName = getTableTypeName(tableType);

        connectConfigBean.setTableType(tableTypeName);

        String tablesStorage = connectConfigBean.getTablesStorage();
        String tablesStorageName = getTablesStorageName(tablesStorage);

        connectConfigBean.setTablesStorage(tablesStorageName);

        json = getViewDataColModel(dataId);
        json.put("configBean", connectConfigBean);
        json.put("resFlag", "success");
      } else {
        json.put("resFlag", "fail");
        json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
      }
    } else if ("7".equals(type)) {//报表视图
      TableViewConfigBean tableView = getTableView(dataId);
      if (tableView == null) {
        json.put("resFlag", "fail");
        json.put("msg", "该视图信息可能已被删除,无法查询该视图信息！");
        return json;
      }
      String dbId = tableView.getDbId();
      String dbName = getDBName(dbId);

      tableView.setDbName(dbName);

      //查询主表及解释表
      StringBuilder tableName=new StringBuilder();
      StringBuilder joinName=new StringBuilder();
      TableViewConfigBean nameBean = null;
      List<TableViewConfigBean> tableNameList = getAllViewTableName(dataId);
      for(int i = 0;i<tableNameList.size();i++){
        nameBean=tableNameList.get(i);
        tableName.append(nameBean.getDataName());
        tableName.append(",");
      }
      //去掉末尾的逗号
      if (tableName.length() > 0) {
        tableName.setLength(tableName.length()-1);
      }
      List<TableViewConfigBean> joinNameList = getAllViewJoinName(dataId);
      for(int j = 0;j<joinNameList.size();j++){
        nameBean=joinNameList.get(j);
        joinName.append(nameBean.getAttrFieldId());
        joinName.append(",");
      }
      if (joinName.length() > 0) {
        joinName.setLength(joinName.length()-1);
      }
      tableView.setViewTable(tableName.toString());
      tableView.setViewJoin(joinName.toString());
      json = getTableViewDataColModel(dataId);
      json.put("configBean", tableView);
      json.put("resFlag", "success");
    } else {
      json.put("resFlag", "fail");
      json.put("msg", "查询数据信息失败！");
    }

    return json;
  }

  private List<TableViewConfigBean> getAllViewTableName(String viewId){
    List<TableViewConfigBean> list =  getDAO().selectList("DataMapper.getAllViewTableName", viewId);
    return list;
  }

  private List<TableViewConfigBean> getAllViewJoinName(String viewId){
    List<TableViewConfigBean> list = getDAO().selectList("DataMapper.getAllViewJoinName", viewId);
    return list;
  }

  private String getStorageTypeName(String storageType) {
    String storageName = "";
    if (DataConstant.DATA_ONE.equals(storageType)) {
      storageName = "存入前删除历史数据";
    } else {
      storageName = "存入前保留历史数据";
    }

    return storageName;
  }

  private String getTableTypeName(String tableType) {
    String tableTypeName = "";
    if ("1".equals(tableType)) {
      tableTypeName = "月表";
    } else if ("2".equals(tableType)) {
      tableTypeName = "日表";
    } else {
      tableTypeName = "其他";
    }

    return tableTypeName;
  }

  private String getTablesStorageName(String tablesStorage) {
    String tablesStorageName = "";
    if ("1".equals(tablesStorage)) {
      tablesStorageName = "按地市分表";
    } else if ("2".equals(tablesStorage)) {
      tablesStorageName = "按其它信息分表";
    } else if ("A".equals(tablesStorage)) {
      tablesStorageName = "按其它字段分表";
    } else {
      tablesStorageName = "不是分表";
    }

    return tablesStorageName;
  }

  private String getSplitTypeName(String splitType) {
    String splitName = "";
    if (DataConstant.DATA_ZERO.equals(splitType)) {
      splitName = "不分表";
    } else if (DataConstant.DATA_ONE.equals(splitType)) {
      splitName = "按日期";
    } else if (DataConstant.DATA_TWO.equals(splitType)) {
      splitName = "按数字";
    } else if (DataConstant.DATA_THREE.equals(splitType)) {
      splitName = "按字母";
    } else if (DataConstant.DATA_FOUR.equals(splitType)) {
      splitName = "按月份";
    }

    return splitName;
  }

  private String getUpdatePeriodName(String updatePeriod) {
    String updatePeriodName = "";
    if ("I".equals(updatePeriod)) {
      updatePeriodName = "立即更新";
    } else if ("S".equals(updatePeriod)) {
      updatePeriodName = "只更新一次";
    } else if ("D".equals(updatePeriod)) {
      updatePeriodName = "每日更新";
    } else if ("W".equals(updatePeriod)) {
      updatePeriodName = "每周更新";
    } else if ("M".equals(updatePeriod)) {
      updatePeriodName = "每月更新";
    }

    return updatePeriodName;
  }

  private JSONObject getViewDataColModel(String dataId) {
    JSONObject json = new JSONObject();
    AttrConfigBean attrConfigBean = null;
    JSONObject colModelObject = null;
    JSONArray colModelList = new JSONArray();

    List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryUsedAttrConfig", dataId);

    int columnNum = attrList.size();
    for (int i = 0; i < columnNum; i++) {
      attrConfigBean = attrList.get(i);

      if (DataConstant.DATA_USED.equals(attrConfigBean.getIsUsed())) {
        colModelObject = new JSONObject();

        colModelObject.put("label", attrConfigBean.getAttrName());
        colModelObject.put("name", attrConfigBean.getAttrId().toLowerCase());
        colModelObject.put("filter", attrConfigBean.getFilterType());

        colModelList.add(colModelObject);
      }
    }

    json.put("colModelList", colModelList);
    return json;
  }
  private JSONObject getTableViewDataColModel(String viewId) {
    JSONObject json = new JSONObject();
    AttrConfigBean attrConfigBean = null;
    JSONObject colModelObject = null;
    JSONArray colModelList = new JSONArray();

    List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryViewAttrConfig", viewId);

    int columnNum = attrList.size();
    for (int i = 0; i < columnNum; i++) {
      attrConfigBean = attrList.get(i);
        colModelObject = new JSONObject();

        colModelObject.put("label", attrConfigBean.getAttrName());
        colModelObject.put("name", attrConfigBean.getAttrId().toLowerCase());
        colModelObject.put("filter", attrConfigBean.getFilterType());

        colModelList.add(colModelObject);
    }

    json.put("colModelList", colModelList);
    return json;
  }


}
