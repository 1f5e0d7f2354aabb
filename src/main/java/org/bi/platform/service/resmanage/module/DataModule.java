package org.bi.platform.service.resmanage.module;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.dataview.module.DataViewModule;
import org.bi.platform.service.overview.bean.SysGlobalBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.platform.service.resmanage.util.FileUplodadUtil;
import org.bi.platform.service.resmanage.util.UploadUtil;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.paginator.domain.PageBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DataModule extends BaseModule {

    @Autowired
    private DataViewModule dataViewModule;

    @Autowired
    private RestTemplate template;

    /**
     * 根据条件查询文件列表
     *
     * @param userSessionBean
     * @param dataName
     * @return
     */
    public List<FileConfigBean> queryFileDataList(UserSessionBean userSessionBean, String dataName, boolean succcessFlag) {
        String jobId = userSessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<FileConfigBean> dataList = null;

        FileConfigBean fileConfigBean = new FileConfigBean();
        fileConfigBean.setCompanyId(userSessionBean.getCompanyId());
        fileConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        if (succcessFlag) {
            fileConfigBean.setImportState("9");
        }

        if ("A".equals(jobId)) { // 超级管理员
            dataList = getDAO().selectList("DataMapper.queryFileDataList", fileConfigBean);// 查询企业下所有文件列表
        } else if ("B".equals(jobId) || "C".equals(jobId)) { // B、管理员；C、普通用户
            fileConfigBean.setCreateId(userSessionBean.getUserID());// 只查询用户自己上传得文件列表
            dataList = getDAO().selectList("DataMapper.queryFileDataList", fileConfigBean);
            List<FileConfigBean> tmpList = getSharedFileList(userSessionBean, dataName); // 根据文件的共享信息查询文件列表
            dataList.addAll(tmpList);
        }

        return dataList;
    }
    /**
     * 根据页数查询采集数据中文件列表
     *
     * @param userSessionBean
     * @param configBean
     * @return
     */
    public JSONObject queryFileDataListByPageNum(UserSessionBean userSessionBean, FileConfigBean configBean) {
        JSONObject jsonObject = new JSONObject();
        String jobId = userSessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<FileConfigBean> dataList = null;
        configBean.setCompanyId(userSessionBean.getCompanyId());
        int page = Integer.parseInt(configBean.getPageFileNum());
        configBean.setDataName(StringTools.isEmpty(configBean.getDataName()) ? "" : new StringBuilder("%").append(configBean.getDataName()).append("%").toString());
        if ("A".equals(jobId)) { // 超级管理员
            dataList = getDAO().selectList("DataMapper.queryFileDataList", configBean, new PageBounds(page, 9));// 查询企业下所有文件列表
        } else if ("B".equals(jobId)) {
            configBean.setCreateId(userSessionBean.getUserID());// 只查询用户自己上传得文件列表
            dataList = getDAO().selectList("DataMapper.queryFileDataListForSharePage", configBean, new PageBounds(page, 9));
        }
        jsonObject.put("pageList", dataList);
        return jsonObject;
    }

    /**
     * 获取用户的共享文件列表
     *
     * @param userSessionBean
     * @param dataName
     * @return
     */
    private List<FileConfigBean> getSharedFileList(UserSessionBean userSessionBean, String dataName) {
        FileConfigBean fileConfigBean = new FileConfigBean();
        fileConfigBean.setCreateId(userSessionBean.getUserID());
        fileConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        List<FileConfigBean> dataList = getDAO().selectList("DataMapper.queryFileDataListForShare", fileConfigBean);

        return dataList;
    }

    /**
     * 根据页数查询汇总表列表
     *
     * @param userSessionBean
     * @param configBean
     * @return
     */
    public JSONObject queryTableDataListByPageNum(UserSessionBean userSessionBean, TableConfigBean configBean) {
        JSONObject jsonObject = new JSONObject();
        String jobId = userSessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<TableConfigBean> dataList = null;
        int page = Integer.parseInt(configBean.getPageTableNum());
        configBean.setDataName(StringTools.isEmpty(configBean.getDataName()) ? "" : new StringBuilder("%").append(configBean.getDataName()).append("%").toString());
        configBean.setCompanyId(userSessionBean.getCompanyId());
        if ("A".equals(jobId)) { // 超级管理员
            dataList = getDAO().selectList("DataMapper.queryTableDataList", configBean, new PageBounds(page, 9));// 查询企业下所有汇总表列表
        } else if ("B".equals(jobId)) {
            configBean.setCreateId(userSessionBean.getUserID());
            dataList = getDAO().selectList("DataMapper.queryTableDataListForSharePage", configBean, new PageBounds(page, 9));
        }
        jsonObject.put("pageList", dataList);
        return jsonObject;
    }
    /**
     * 根据条件查询汇总表列表
     *
     * @param sessionBean
     * @param dataName
     * @return
     */
    public List<TableConfigBean> queryTableDataList(UserSessionBean sessionBean, String dataName,boolean succcessFlag) {
        String jobId = sessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<TableConfigBean> dataList = null;
        TableConfigBean tableConfigBean = new TableConfigBean();
        tableConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        tableConfigBean.setCompanyId(sessionBean.getCompanyId());
        String importStates = "'9',".concat("'A'");
        if (succcessFlag) {
            tableConfigBean.setImportState(importStates);
        }
        if ("A".equals(jobId)) { // 超级管理员
            dataList = getDAO().selectList("DataMapper.queryReportTableDataListForSuper", tableConfigBean);
        } else if ("B".equals(jobId) || "C".equals(jobId)) {
            tableConfigBean.setCreateId(sessionBean.getUserID());
            dataList = getDAO().selectList("DataMapper.queryReportTableDataListForUser", tableConfigBean);
        }
        return dataList;
    }

    public SysGlobalBean getMsgInfo(UserSessionBean userSessBean) {
        SysGlobalBean sysGlobalBean = (SysGlobalBean) getDAO().selectOne("SysGlobalMapper.getMsgInfo", userSessBean.getCompanyId());
        return sysGlobalBean;
    }
    /**
     * 获取用户的共享汇总表列表
     *
     * @param userSessionBean
     * @param dataName
     * @return
     */
    private List<TableConfigBean> getSharedTableList(UserSessionBean userSessionBean, String dataName) {
        TableConfigBean configBean = new TableConfigBean();
        configBean.setCreateId(userSessionBean.getUserID());
        configBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        List<TableConfigBean> dataList = getDAO().selectList("DataMapper.queryTableDataListForShare", configBean);

        return dataList;
    }

    /**
     * 上传文件到临时目录
     *
     * @param file
     * @param fileConfigBean
     * @return
     */
    public JSONObject uploadFile(String opType, MultipartFile file, FileConfigBean fileConfigBean) {
        JSONObject json = new JSONObject();

        /** 上传到临时目录 */
        String tmpFilePath = fileConfigBean.getFilePath(); // 本地临时目录

        // 创建临时目录
        File tempFolder = new File(tmpFilePath);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            String companyId = fileConfigBean.getCompanyId();
            String dataId = fileConfigBean.getDataId();
            if (StringTools.isEmpty(dataId)) {
                dataId = UniqueCodeUtil.queryDataId(getDAO());
                fileConfigBean.setDataId(dataId);
            }
            String fileSuffix = fileConfigBean.getFileSuffix();
            // 创建临时文件
            File tempFile = new File(tempFolder + DataConstant.DATA_BACKSLASH + dataId + DataConstant.DATA_PERIOD + fileSuffix);
            logger.info("临时文件具体目录：" + tempFile.getAbsolutePath());
            if (tempFile.exists()) {
                tempFile.delete();
            }

            outputStream = new FileOutputStream(tempFile);
            inputStream = file.getInputStream();

            int count = 0;
            byte[] data = new byte[1024];
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            inputStream.close();

            /** 检查文件格式 */
            FileConfigBean fileBean = checkFile(tempFile, fileConfigBean);
            if (fileBean != null && fileBean.isCheckFlag()) {
                if (DataConstant.DATA_EDIT.equals(opType) || DataConstant.DATA_APPEND.equals(opType)) { // 修改文件或追加文件时需再次校验
                    fileBean = checkEditFile(fileBean, dataId, companyId);
                }
            }
            if (fileBean != null && fileBean.isCheckFlag()) {

                /** 上传到文件服务器 */
                JSONObject fileReturn = new JSONObject();
                if (DynamicParam.FILE_HANDLE_MODE == 1) {
                    logger.info("开始进入文件上传,文件上传模式为Ftp!");
                    fileReturn = UploadUtil.uploadFileToFtp(tempFile.getAbsolutePath(), companyId);
                } else if (DynamicParam.FILE_HANDLE_MODE == 0) {
                    logger.info("开始进入文件上传,文件上传模式为Hdfs!");
                    fileReturn = UploadUtil.uploadFileToHdfs(tempFile.getAbsolutePath(), companyId);
                } else if (DynamicParam.FILE_HANDLE_MODE == 2) {
                    logger.info("开始进入文件上传,文件上传模式为FastDFS!");
                    fileReturn = UploadUtil.uploadFileToFastDFS(tempFile.getAbsolutePath(), dataId);
                }
                if (fileReturn.getBoolean("retVal")) {
                    logger.info("文件上传成功!");
                    json.put("resFlag", "success");
                    json.put("fileConfigBean", fileBean);
                } else {
                    json.put("resFlag", "fail");
                    json.put("msg", "文件上传服务器失败！");
                }
            } else {
                json.put("resFlag", "checkFail");
                json.put("msg", fileBean == null ? "文件校验失败！" : fileBean.getErrInfo());
            }

            logger.info("开始删除临时文件:");
            File delFile = new File(tempFile.getAbsolutePath());
            delFile.delete();
            logger.info("删除本地临时文件结束！");
        } catch (Exception e) {
            json.put("resFlag", "fail");
            json.put("msg", "文件上传出错！");
            logger.error("文件上传出错：", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error("文件输入流关闭异常：", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logger.error("文件输出流关闭异常：", e);
                }
            }
        }

        return json;
    }

    /**
     * 检查文件格式
     *
     * @param userFile
     * @param fileConfigBean
     * @return
     */
    public FileConfigBean checkFile(File userFile, FileConfigBean fileConfigBean) {
        String fileSuffix = fileConfigBean.getFileSuffix();
        if ("txt".equalsIgnoreCase(fileSuffix)) {
            fileConfigBean = FileUplodadUtil.checkTxtFile(userFile, fileConfigBean);
        } else if ("csv".equalsIgnoreCase(fileSuffix)) {
            fileConfigBean = FileUplodadUtil.checkCsvFile(userFile, fileConfigBean);
        } else {
            fileConfigBean = FileUplodadUtil.checkXlsFile(userFile, fileConfigBean);
        }

        return fileConfigBean;
    }

    /**
     * 从文件中导入数据
     *
     * @param companyId
     * @param userId
     * @param fileConfigBean
     * @return
     */
    public FileConfigBean copyFromFile(String companyId, String userId, FileConfigBean fileConfigBean) {
        /** 根据当前用户获取该用户所在企业可用的存储数据库信息 */
        DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
        if (dbInfoBean != null) {
            /** 创建临时表并导入数据 */
            fileConfigBean = createTmpTableByFile(fileConfigBean, dbInfoBean);
        } else {
            fileConfigBean.setCheckFlag(false);
            fileConfigBean.setErrInfo("该企业没有存储数据库或存储数据库创建失败！");
        }

        return fileConfigBean;
    }

    /**
     * 根据文件创建临时表
     *
     * @param fileConfigBean
     * @param dbInfoBean
     * @return
     */
    private FileConfigBean createTmpTableByFile(FileConfigBean fileConfigBean, DBInfoBean dbInfoBean) {
        Connection conn = null;
        Statement stmt = null;

        try {
            String dataId = fileConfigBean.getDataId();
            String tableName = dataId + "_TMP";
            String schemaName = dbInfoBean.getDbSchema();
            tableName = schemaName + DataConstant.DATA_PERIOD + tableName;

            conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
            stmt = conn.createStatement();

            int columnNum = fileConfigBean.getTypeArr().length;
            fileConfigBean.setColumnNum(columnNum);

            String columnNames = ColumnUtil.getSqlColumnName(columnNum);
            fileConfigBean.setColumnNames(columnNames);

            String[] columnNameArr = columnNames.split(DataConstant.DATA_COMMA);
            fileConfigBean.setFieldArr(columnNameArr);

            fileConfigBean.setDataId(dataId);
            fileConfigBean.setTableName(tableName);
            fileConfigBean.setStorageDBId(dbInfoBean.getDbId());

            fileConfigBean = getCreateSqlByFile(fileConfigBean);

            fileConfigBean = createTmpTableFormFile(stmt, fileConfigBean);
        } catch (Exception e) {
            logger.error("error:", e);
            logger.error("文件导入数据临时表创建失败:" + e.toString());
            logger.error("error:", e);
            fileConfigBean.setCheckFlag(false);
            fileConfigBean.setErrInfo("文件导入失败！");
        } finally {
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
        }

        return fileConfigBean;
    }

    /**
     * 根据文件信息获取创建数据表的sql
     *
     * @param fileConfigBean
     * @return
     */
    private FileConfigBean getCreateSqlByFile(FileConfigBean fileConfigBean) {
        int columnNum = fileConfigBean.getColumnNum();
        String[] columnNameArr = fileConfigBean.getFieldArr();
        String[] typeArr = fileConfigBean.getTypeArr();
        int[] lengthArr = fileConfigBean.getLengthArr();
        int[] scaleArr = fileConfigBean.getScaleArr();

        String[] columnTypeArr = new String[columnNum];
        StringBuffer createSqlBuf = new StringBuffer();
        String str = null;
        for (int i = 0; i < columnNum; i++) {
            createSqlBuf.append(columnNameArr[i]);
            createSqlBuf.append(" ");
            if ("1".equals(typeArr[i])) { // 数字型
                str = new StringBuilder("decimal(").append(lengthArr[i]).append(DataConstant.DATA_COMMA).append(scaleArr[i]).append(")").toString();
            } else {
                str = new StringBuilder("varchar(").append(lengthArr[i]).append(")").toString();
            }
            createSqlBuf.append(str);
            columnTypeArr[i] = str;
            if (i != columnNum - 1) {
                createSqlBuf.append(DataConstant.DATA_COMMA);
            }
        }
        fileConfigBean.setCreateSql(createSqlBuf.toString());
        fileConfigBean.setColumnTypeArr(columnTypeArr);
        return fileConfigBean;
    }

}
