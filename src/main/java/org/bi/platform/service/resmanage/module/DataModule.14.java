package org.bi.platform.service.resmanage.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import org.bi.platform.bean.UserBean;
import org.bi.platform.service.resmanage.bean.AreaBean;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.ClassifyBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.DataLinkBean;
import org.bi.platform.service.resmanage.bean.DataShare;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.GroupConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.bean.TableViewConfigBean;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.RestUserBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.SqlHelper;
import org.bi.webbace.util.mybatis.paginator.domain.PageBounds;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;
import org.bi.webbace.util.restful.RestfulUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Service
public class DataModule extends BaseModule {

    @Autowired
    private RestTemplate template;

    public String getJoinSql(List<TableViewConfigBean> dataIdList, String viewId) {
        StringBuilder joinSql = new StringBuilder();
        List<TableViewConfigBean> joinList = this.getDAO().selectList("DataMapper.queryViewJoinList", viewId);
        TableViewConfigBean tableView = null;
        TableViewConfigBean joinView = null;
        String attrFieldId = null;
        String joinDataId = null;
        for (int k = 0; k < joinList.size(); k++) {
            if (k != 0) {
                joinSql.append(" and ");
            }
            joinView = joinList.get(k);
            attrFieldId = joinView.getAttrFieldId();
            for (int j = 0; j < dataIdList.size(); j++) {
                tableView = dataIdList.get(j);
                joinDataId = tableView.getDataId();
                if (j != 0 && j % 2 == 0) {
                    joinSql.append(" = ");
                }
                if (j % 2 == 0) {
                    joinSql.append(joinDataId + "." + attrFieldId);
                    if (j > 0 && j != dataIdList.size() - 1) {
                        joinSql.append(" and ");
                        joinSql.append(joinDataId + "." + attrFieldId);
                    }
                } else {
                    joinSql.append(" = ");
                    joinSql.append(joinDataId + "." + attrFieldId);
                    if (j != dataIdList.size() - 1) {
                        joinSql.append(" and ");
                        joinSql.append(joinDataId + "." + attrFieldId);
                    }
                }
            }
        }
        return joinSql.toString();
    }

    /* 按过滤类型转换视图数据：维度列替换为维度值，类型2去掉多余的0与小数点 */
    private JSONArray changeViewDataByFilter(List<AttrConfigBean> attrList, JSONArray columnDataList, String companyId) {
        AttrConfigBean attrConfigBean = null;
        int columnNum = attrList.size();
        String filterType = null;
        String columnLabel = null;
        String[] keyArr = null;
        JSONObject dataObject = null;
        String str = null;
        for (int i = 0; i < columnNum; i++) {
            attrConfigBean = attrList.get(i);
            filterType = attrConfigBean.getFilterType();
            columnLabel = attrConfigBean.getColumnLabel();
            if (!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType) && !"7".equals(filterType)
                    && !"9".equals(filterType) && !"A".equals(filterType) && !"B".equals(filterType)
                    && !"C".equals(filterType)) {
                keyArr = new String[columnDataList.size()];
                for (int j = 0; j < columnDataList.size(); j++) {
                    dataObject = columnDataList.getJSONObject(j);
                    keyArr[j] = dataObject.getString(columnLabel);
                }
                columnDataList = changeDim(columnLabel, columnDataList, companyId, filterType, keyArr);
            } else if ("2".equals(filterType)) {
                for (int j = 0; j < columnDataList.size(); j++) {
                    dataObject = columnDataList.getJSONObject(j);
                    str = dataObject.getString(columnLabel);
                    if (StringTools.isNotEmpty(str)) {
                        str = subZeroAndDot(str);
                    }
                    dataObject.put(columnLabel, str);
                }
            }
        }
        return columnDataList;
    }

    public List<GroupConfigBean> queryGroup(String groupName, String dbId) {
        List<GroupConfigBean> dataList = null;
        GroupConfigBean groupConfigBean = new GroupConfigBean();
        groupConfigBean.setDbId(dbId);
        if (StringTools.isEmpty(groupName)) {
            dataList = this.getDAO().selectList("DataMapper.queryGroup", groupConfigBean);
        } else {
            groupConfigBean.setGroupName(groupName);
            dataList = this.getDAO().selectList("DataMapper.queryGroupName", groupConfigBean);
        }
        return dataList;
    }

    private String getGroupNameByID(String groupId) {
        String groupName = "";
        if (StringTools.isNotEmpty(groupId)) {
            List<GroupConfigBean> dataList = this.getDAO().selectList("DataMapper.queryGroupNameByID", groupId);
            if (dataList != null && dataList.size() > 0) {
                GroupConfigBean groupConfigBean = dataList.get(0);
                groupName = groupConfigBean.getGroupName();
            }
        }
        return groupName;
    }

    public String getDBName(String dbId) {
        String dbName = null;
        DBConfigBean dbConfigBean = (DBConfigBean) this.getDAO().selectOne("DBMapper.getDBInfo", dbId);
        if (dbConfigBean != null) {
            dbName = dbConfigBean.getDbName();
        }
        return dbName;
    }

    public List<DataLinkBean> getDataLinkBeanList(UserSessionBean userSessionBean, String dataName,
                                                  boolean succcessFlag) {
        List<DataLinkBean> dataLinkBeanList = null;
        DataLinkBean dataLinkBean = new DataLinkBean();
        String jobId = userSessionBean.getJobIdArray()[0];
        dataLinkBean.setDataName(StringTools.isEmpty(dataName) ? "" : "%" + dataName + "%");
        dataLinkBean.setCompanyId(userSessionBean.getCompanyId());
        if (succcessFlag) {
            dataLinkBean.setRunState("9");
        }
        if ("A".equals(jobId)) {
            dataLinkBeanList = this.getDAO().selectList("DataLinkMapper.queryDataLinkList", dataLinkBean);
        } else if ("B".equals(jobId) || "C".equals(jobId)) {
            dataLinkBean.setCreateId(userSessionBean.getUserID());
            dataLinkBeanList = this.getDAO().selectList("DataLinkMapper.queryDataLinkList", dataLinkBean);
            /*----------- 获取被共享权限的连接 ---------------*/
            List<DataLinkBean> tmpList = getDataLinkBeanListForShare(userSessionBean, dataName);
            dataLinkBeanList.addAll(tmpList);
            /*----------- end  获取被共享权限的连接 ---------------*/
        }
        return dataLinkBeanList;
    }

    /* 获取为被共享的连接*/
    private List<DataLinkBean> getDataLinkBeanListForShare(UserSessionBean userSessionBean, String dataName) {
        List<DataLinkBean> dataLinkBeanList = null;
        DataLinkBean dataLinkBean = new DataLinkBean();
        dataLinkBean.setDataName(StringTools.isEmpty(dataName) ? "" : "%" + dataName + "%");
        dataLinkBean.setCreateId(userSessionBean.getUserID());
        dataLinkBeanList = this.getDAO().selectList("DataLinkMapper.queryDataLinkListForShare", dataLinkBean);
        return dataLinkBeanList;
    }

    public JSONObject getAllDataJObj(UserSessionBean userSessionBean, String dataName) {
        JSONObject jsonObject = new JSONObject();
        List<FileConfigBean> fileList = this.queryFileDataList(userSessionBean, dataName, true);
        List<TableConfigBean> tableList = this.queryTableDataList(userSessionBean, dataName, true);
        List<DataLinkBean> dataLinkBeanList = getDataLinkBeanList(userSessionBean, dataName, true);
        jsonObject.put("importList", fileList);
        jsonObject.put("dbList", tableList);
        jsonObject.put("linkList", dataLinkBeanList);
        return jsonObject;
    }

    public JSONObject ajaxQueryDataState(FileConfigBean fileConfigBean) {
        JSONObject jsonObject = new JSONObject();
        String dataType = null;
        if ("1".equals(fileConfigBean.getDataType())) {
            dataType = (String) this.getDAO().selectOne("DataMapper.queryFileImportState", fileConfigBean);
        } else if ("2".equals(fileConfigBean.getDataType())) {
            dataType = (String) this.getDAO().selectOne("DataMapper.queryTableImportState", fileConfigBean);
        } else {
            SQLHelp.printSql(this.getDAO(), "DataMapper.queryLinkTaskState", fileConfigBean);
            dataType = (String) this.getDAO().selectOne("DataMapper.queryLinkTaskState", fileConfigBean);
        }
        jsonObject.put("dataType", dataType);
        return jsonObject;
    }

    public List<UserBean> queryUserList(UserBean userBean, String dataId, int page, int rows) throws Exception {
        ConnectConfigBean configBean = (ConnectConfigBean) this.getDAO().selectOne("DataMapper.getConnectConfig", dataId);
        if (configBean != null && StringTools.isNotEmpty(configBean.getProId())) {
            List<RestUserBean> userlist = RestfulUtil.getStaffByProject(template, configBean.getProId());
            return queryInList(userBean, userlist);
        }
        String userName = userBean.getUserName();
        if (StringTools.isNotEmpty(userName)) {
            userBean.setUserName("%" + userName + "%");
        }
        String userIds = userBean.getUserIds();
        if (StringTools.isNotEmpty(userIds)) {
            String[] userIdArr = userIds.split(DataConstant.DATA_COMMA);
            userBean.setUserIds(StringTools.arryToStr(userIdArr));
        }
        List<UserBean> userlist = this.getDAO().selectList("DataMapper.queryUserList", userBean, new PageBounds(page, rows));
        return userlist;
    }

    private List<UserBean> queryInList(UserBean userBean, List<RestUserBean> userlist) {
        String userName = userBean.getUserName();
        String userId = userBean.getUserID();
        boolean nameFlag = StringTools.isNotEmpty(userName);
        String userIds = userBean.getUserIds();
        String[] userIdArr = null;
        if (StringTools.isNotEmpty(userIds)) {
            userIdArr = userIds.split(DataConstant.DATA_COMMA);
        }
        List<UserBean> resList = new ArrayList<UserBean>();
        for (int i = 0; i < userlist.size(); i++) {
            RestUserBean restUserBean = userlist.get(i);
            String resName = restUserBean.getUserName();
            String resId = restUserBean.getUserID();
            if (nameFlag) {
                if (resName.indexOf(userName) < 0) {
                    continue;
                }
            }
            if (userIdArr != null) {
                boolean isFind = false;
                if (resId.equals(userId)) {
                    continue;
                }
                for (String tId : userIdArr) {
                    if (resId.equals(tId)) {
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    continue;
                }
            }
            UserBean resUserBean = new UserBean();
            resUserBean.setUserID(resId);
            resUserBean.setUserName(resName);
            resUserBean.setDepName("--");
            resList.add(resUserBean);
        }
        return resList;
    }

    public List<UserBean> queryRightUserList(String companyId, String dataId, int page, int rows) {
        DataShare dataShare = new DataShare();
        dataShare.setDataId(dataId);
        dataShare.setCompanyId(companyId);
        List<UserBean> userlist = this.getDAO().selectList("DataMapper.queryShareUserList", dataShare, new PageBounds(page, rows));
        return userlist;
    }


    @Transactional(rollbackFor = Exception.class)
    public void saveUserRight(DataShare dataShare, String userId) {
        DataShare shareBean = null;
        DataShare share = new DataShare();
        List<DataShare> insertList = new ArrayList<DataShare>();
        String userIds = dataShare.getUserIds();
        String dataId = dataShare.getDataId();
        this.getDAO().delete("DataMapper.deleteDataShare", dataId);
        if (StringTools.isNotEmpty(userIds)) {
            String[] userIdArr = userIds.split(DataConstant.DATA_COMMA);
            String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < userIdArr.length; i++) {
                shareBean = new DataShare();
                shareBean.setDataId(dataId);
                shareBean.setUserId(userIdArr[i]);
                shareBean.setAdminId(userId);
                shareBean.setAdminTime(dateTime);
                insertList.add(shareBean);
            }
            share.setInsertList(insertList);
            this.getDAO().insert("DataMapper.addDataShare", share);
        }
    }

    public JSONArray queryProvince() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        AreaBean area = null;
        AreaBean areaBean = new AreaBean();
        String name = null;
        List<AreaBean> list = this.getDAO().selectList("DataMapper.queryProvince", areaBean);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                area = list.get(i);
                name = area.getProvince();
                jsonObject = new JSONObject();
                jsonObject.put("code", name);
                jsonObject.put("label", name);
                jsonArray.add(jsonObject);
            }
            return jsonArray;
        } else {
            return jsonArray;
        }

    }

    public JSONArray queryCity(String upperValue) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        AreaBean area = null;
        AreaBean areaBean = new AreaBean();
        String name = null;
        if (StringTools.isNotEmpty(upperValue)) {
            areaBean.setProvince(upperValue);
        }
        List<AreaBean> list = this.getDAO().selectList("DataMapper.queryCity", areaBean);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                area = list.get(i);
                if (area != null) {
                    name = area.getCity();
                    jsonObject = new JSONObject();
                    jsonObject.put("code", name);
                    jsonObject.put("label", name);
                    jsonArray.add(jsonObject);
                }
            }
            return jsonArray;
        } else {
            return jsonArray;
        }

    }

    public List<FileConfigBean> queryDataList(String dataName, JSONArray serviceConditionArr, JSONArray sourceConditionArr,
                                              JSONArray updateConditionArr, String orderType, UserSessionBean userSessionBean, int pageNum, int pageSize) {
        String companyId = userSessionBean.getCompanyId();
        String userId = userSessionBean.getUserID();
        String jobId = userSessionBean.getJobIdArray()[0];
        List<FileConfigBean> dataList = null;
        FileConfigBean fileConfigBean = new FileConfigBean();
        fileConfigBean.setCompanyId(companyId);
        fileConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : "%" + dataName + "%");
        /*-------- 开始设置各个查询条件--------------*/
        /*------data-type start-----------*/
        if (serviceConditionArr != null && serviceConditionArr.size() > 0) {
            StringBuffer classifyBuf = new StringBuffer();
            String classify = null;
            for (int i = 0; i < serviceConditionArr.size(); i++) {
                classify = serviceConditionArr.getString(i);
                if ("0".equals(classify)) {
                    continue;
                }
                if (i > 0) {
                    classifyBuf.append(",");
                }
                classifyBuf.append("'").append(classify).append("'");
            }
            fileConfigBean.setClassifyIds(classifyBuf.toString());
        }
        /*------data-type end-----------*/
        /*------data-source start-----------*/
        if (sourceConditionArr != null && sourceConditionArr.size() > 0) {
            String union = sourceConditionArr.getString(0);
            String source = null;
            for (int i = 0; i < sourceConditionArr.size(); i++) {
                source = sourceConditionArr.getString(i);
                if ("0".equals(source)) {
                    fileConfigBean.setFileSource("1");
                    fileConfigBean.setDbSource("1");
                    fileConfigBean.setDbUnion("1");
                    fileConfigBean.setApiSource("1");
                    fileConfigBean.setApiUnion("1");
                    fileConfigBean.setLinkSource("1");
                    fileConfigBean.setLinkUnion("1");
                } else if ("1".equals(source)) {
                    fileConfigBean.setFileSource("1");
                } else if ("2".equals(source)) {
                    fileConfigBean.setDbSource("1");
                    if (union.equals(source)) {
                        fileConfigBean.setDbUnion("");
                    } else {
                        fileConfigBean.setDbUnion("1");
                    }
                } else if ("4".equals(source)) {
                    fileConfigBean.setApiSource("1");
                    if (union.equals(source)) {
                        fileConfigBean.setApiUnion("");
                    } else {
                        fileConfigBean.setApiUnion("1");
                    }
                } else if ("3".equals(source)) {
                    fileConfigBean.setLinkSource("1");
                    if (union.equals(source)) {
                        fileConfigBean.setLinkUnion("");
                    } else {
                        fileConfigBean.setLinkUnion("1");
                    }
                }
            }
        } else {
            /*默认为全部的数据*/
            fileConfigBean.setFileSource("1");
            fileConfigBean.setDbSource("1");
            fileConfigBean.setDbUnion("1");
            fileConfigBean.setApiSource("1");
            fileConfigBean.setApiUnion("1");
            fileConfigBean.setLinkSource("1");
            fileConfigBean.setLinkUnion("1");
        }
        /*------data-source end-----------*/
        /*------data-update start-----------*/
        if (updateConditionArr != null && updateConditionArr.size() > 0) {
            StringBuffer updateBuf = new StringBuffer();
            String update = null;
            for (int i = 0; i < updateConditionArr.size(); i++) {
                update = updateConditionArr.getString(i);
                if ("0".equals(update)) {
                    continue;
                }
                if (i > 0) {
                    updateBuf.append(",");
                }
                if ("1".equals(update)) {
                    updateBuf.append("'").append("I").append("'");
                    updateBuf.append(",");
                    updateBuf.append("'").append("S").append("'");
                } else {
                    updateBuf.append("'").append(update).append("'");
                }
            }
            fileConfigBean.setUpdataIds(updateBuf.toString());
        }
        /*------data-update end-----------*/
        /*------orderType start-----------*/
        if (StringTools.isEmpty(orderType)) {
            orderType = "createTime";
        }
        fileConfigBean.setOrderType(orderType);
        /*------orderType end-----------*/
        /*-------- 结束定义各个查询条件--------------*/
        if ("A".equals(jobId)) {
            logger.info("====1" + SqlHelper.getNamespaceSql(this.getDAO(), "DataMapper.queryDataListForSuper", fileConfigBean));
            dataList = this.getDAO().selectList("DataMapper.queryDataListForSuper", fileConfigBean, new PageBounds(pageNum, pageSize));
        } else if ("B".equals(jobId) || "C".equals(jobId)) {
            fileConfigBean.setCreateId(userId);
            StringBuilder sb = new StringBuilder();
            List<String> pmProlist = userSessionBean.getPmProjectIdList();
            if (pmProlist != null) {
                for (String proId : pmProlist) {
                    sb.append("'").append(proId).append("'").append(",");
                }
                if (1 < sb.length()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                System.out.println("sb.toString()=" + sb.toString());
                fileConfigBean.setProIdList(sb.toString());

            }
            logger.info("====2" + SqlHelper.getNamespaceSql(this.getDAO(), "DataMapper.queryDataListForUser", fileConfigBean));
            dataList = this.getDAO().selectList("DataMapper.queryDataListForUser", fileConfigBean, new PageBounds(pageNum, pageSize));
        }
        return dataList;
    }

    public List<ClassifyBean> queryClassifyList(String dbId, String proIdList) {
        List<ClassifyBean> classifyList = null;
        ClassifyBean classifyBean = new ClassifyBean();
        if (StringTools.isEmpty(dbId)) {
            classifyBean.setProIdList(proIdList);
            classifyList = this.getDAO().selectList("DataMapper.queryClassifyListALL", classifyBean);
        } else {
            classifyBean.setDbId(dbId);
            classifyList = this.getDAO().selectList("DataMapper.queryClassifyList", classifyBean);
        }
        return classifyList;
    }

    public void setHitCount(String type, String dataId) {
        if ("1".equals(type)) {
            this.getDAO().update("DataMapper.updateFileHit", dataId);
        } else if ("2".equals(type)) {
            this.getDAO().update("DataMapper.updateTableHit", dataId);
        } else if ("4".equals(type)) {
            this.getDAO().update("DataMapper.updateOpenApiHit", dataId);
        } else if ("3".equals(type)) {
            this.getDAO().update("DataMapper.updateLinkHit", dataId);
        } else if ("5".equals(type)) {
            this.getDAO().update("DataMapper.updateConnectDBHit", dataId);
        } else if ("7".equals(type)) {
            this.getDAO().update("DataMapper.updateTableViewHit", dataId);
        }
    }

}
