/*
 * Manages data resources for a company: uploaded files, imported database tables, direct-connect
 * tables, report views and open-API data, each keyed by a dataId. Importing runs in stages. A
 * source (an uploaded file, a JDBC table, or the DACP field interface plus the source table) is
 * profiled into per-column type, length and scale arrays on a config bean. A staging table
 * <schema>.<dataId>_TMP with an extra row_num column is then created in the company storage
 * database and filled, and its rows are read back and reformatted by filter type for preview. Save
 * and edit methods write config and per-column attribute rows through MyBatis mapper statements,
 * converting custom formula fields between attribute-ID and field-name forms. Most failures are
 * reported through checkFlag/errInfo on the bean or a resFlag entry in a JSON result rather than
 * thrown.
 */
package org.bi.platform.service.resmanage.module;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.Base64;
import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.db.util.DBFactory;
import org.bi.db.util.DBUtil;
import org.bi.platform.bean.UserBean;
import org.bi.platform.param.DynamicParam;
import org.bi.platform.service.dataview.module.DataViewModule;
import org.bi.platform.service.openapi.bean.ApiTableBean;
import org.bi.platform.service.openapi.bean.ParamInfoBean;
import org.bi.platform.service.overview.bean.SysGlobalBean;
import org.bi.platform.service.resmanage.bean.AreaBean;
import org.bi.platform.service.resmanage.bean.AttrConfigBean;
import org.bi.platform.service.resmanage.bean.AttrConfigOriginBean;
import org.bi.platform.service.resmanage.bean.CaliberBean;
import org.bi.platform.service.resmanage.bean.ClassifyBean;
import org.bi.platform.service.resmanage.bean.ConnectConfigBean;
import org.bi.platform.service.resmanage.bean.DBConfigBean;
import org.bi.platform.service.resmanage.bean.DacpParamBean;
import org.bi.platform.service.resmanage.bean.DataLinkBean;
import org.bi.platform.service.resmanage.bean.DataShare;
import org.bi.platform.service.resmanage.bean.DimBean;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.platform.service.resmanage.bean.GroupConfigBean;
import org.bi.platform.service.resmanage.bean.TableConfigBean;
import org.bi.platform.service.resmanage.bean.TableViewConfigBean;
import org.bi.platform.service.resmanage.util.ColumnUtil;
import org.bi.platform.service.resmanage.util.DBConfigUtil;
import org.bi.platform.service.resmanage.util.DataConstant;
import org.bi.platform.service.resmanage.util.FileUplodadUtil;
import org.bi.platform.service.resmanage.util.UploadUtil;
import org.bi.util.Constant;
import org.bi.util.DateUtil;
import org.bi.util.FormatUtil;
import org.bi.util.ManageDBUtil;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.RestUserBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.MybatisDao;
import org.bi.webbace.util.mybatis.SqlHelper;
import org.bi.webbace.util.mybatis.paginator.domain.PageBounds;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;
import org.bi.webbace.util.restful.RestfulUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@Service
public class DataModule extends BaseModule {


    /**
     * Used only by the two column-data list queries, which turn the codes returned by
     * getDimAuthorityCodeArray for a dimension and user into an IN restriction on that column.
     */
    @Autowired
    private DataViewModule dataViewModule;

    /**
     * Passed to RestfulUtil.getStaffByProject in queryUserList when a connect config carries a
     * project id.
     */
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
        // Only the first job ID in the session decides the query: "A" lists the whole company, "B"
        // and "C" list the user's own files plus files shared with them, and any other job ID
        // returns null. The name filter is wrapped in % for a LIKE match (for example "sales"
        // becomes "%sales%"); a blank name becomes "" so the mapper can skip the condition.
        String jobId = userSessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<FileConfigBean> dataList = null;

        FileConfigBean fileConfigBean = new FileConfigBean();
        fileConfigBean.setCompanyId(userSessionBean.getCompanyId());
        fileConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        // succcessFlag limits the own-files query to import state "9"; the shared-files query
        // below does not receive this state or the company id.
        if (succcessFlag) {
            fileConfigBean.setImportState("9");
        }

        if ("A".equals(jobId)) { // 超级管理员
            dataList = getDAO().selectList("DataMapper.queryFileDataList", fileConfigBean);// 查询企业下所有文件列表
        } else if ("B".equals(jobId) || "C".equals(jobId)) { // B、管理员；C、普通用户
            fileConfigBean.setCreateId(userSessionBean.getUserID());// 只查询用户自己上传得文件列表
            dataList = getDAO().selectList("DataMapper.queryFileDataList", fileConfigBean);
            // The shared rows are appended to the list the DAO returned, so a B/C result is own
            // files first, then shared files.
            dataList.addAll(getSharedFileList(userSessionBean, dataName)); // 根据文件的共享信息查询文件列表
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
        // Returns one page of 9 files under "pageList". Role "A" pages the whole company; role "B"
        // uses the share-aware page statement with createId set; any other role gets a null
        // pageList.
        JSONObject jsonObject = new JSONObject();
        String jobId = userSessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<FileConfigBean> dataList = null;
        configBean.setCompanyId(userSessionBean.getCompanyId());
        // pageFileNum must be a numeric string; a blank or non-numeric value makes
        // Integer.parseInt throw before any query runs.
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
        // Builds the query bean from the user id and name pattern only, so the share statement
        // decides which files count as shared with this user.
        FileConfigBean fileConfigBean = new FileConfigBean();
        fileConfigBean.setCreateId(userSessionBean.getUserID());
        fileConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        return getDAO().selectList("DataMapper.queryFileDataListForShare", fileConfigBean);
    }

    /**
     * 根据页数查询汇总表列表
     *
     * @param userSessionBean
     * @param configBean
     * @return
     */
    public JSONObject queryTableDataListByPageNum(UserSessionBean userSessionBean, TableConfigBean configBean) {
        // Same paging scheme as the file variant (9 rows per page, "A" company-wide, "B"
        // share-aware, other roles null), applied to the table-config mapper statements.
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
        // Lists imported tables for the selector. Role "A" uses the super statement, "B"/"C" the
        // per-user statement with createId set, and other roles get null.
        String jobId = sessionBean.getJobIdArray()[0]; // 用户角色（取第一个）
        List<TableConfigBean> dataList = null;
        TableConfigBean tableConfigBean = new TableConfigBean();
        tableConfigBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        tableConfigBean.setCompanyId(sessionBean.getCompanyId());
        // Builds the pre-quoted text '9','A', so with succcessFlag the mapper receives the two
        // states as one ready-made list.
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
        // Looks up the global message settings row for the session's company.
        return getDAO().selectOne("SysGlobalMapper.getMsgInfo", userSessBean.getCompanyId());
    }
    /**
     * 获取用户的共享汇总表列表
     *
     * @param userSessionBean
     * @param dataName
     * @return
     */
    private List<TableConfigBean> getSharedTableList(UserSessionBean userSessionBean, String dataName) {
        // Mirrors getSharedFileList for table configs: only the user id and name pattern are set,
        // and the mapper statement picks the shared rows.
        TableConfigBean configBean = new TableConfigBean();
        configBean.setCreateId(userSessionBean.getUserID());
        configBean.setDataName(StringTools.isEmpty(dataName) ? "" : new StringBuilder("%").append(dataName).append("%").toString());
        return getDAO().selectList("DataMapper.queryTableDataListForShare", configBean);
    }

    /**
     * 上传文件到临时目录
     *
     * @param file
     * @param fileConfigBean
     * @return
     */
    public JSONObject uploadFile(String opType, MultipartFile file, FileConfigBean fileConfigBean) {
        // Copies the multipart upload to <filePath>/<dataId>.<suffix> and validates it with
        // checkFile. For edit or append it also checks the file against the stored column layout,
        // then uploads it through the mode in DynamicParam.FILE_HANDLE_MODE. The returned JSON
        // carries resFlag "success" with the checked bean, "checkFail" with the check message, or
        // "fail" when the server upload or any step throws.
        JSONObject json = new JSONObject();

        /** 上传到临时目录 */
        String tmpFilePath = fileConfigBean.getFilePath(); // 本地临时目录

        // 创建临时目录
        File tempFolder = new File(tmpFilePath);
        // mkdirs' result is not checked; if the folder cannot be created, the FileOutputStream
        // below throws and the catch reports "文件上传出错".
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            String companyId = fileConfigBean.getCompanyId();
            String dataId = fileConfigBean.getDataId();
            // A new dataId is generated when the caller has none and is written back to the bean,
            // so the temp file name, the edit check and the FastDFS upload all use the same id.
            if (StringTools.isEmpty(dataId)) {
                dataId = UniqueCodeUtil.queryDataId(getDAO());
                fileConfigBean.setDataId(dataId);
            }
            String fileSuffix = fileConfigBean.getFileSuffix();
            // 创建临时文件
            File tempFile = new File(tempFolder + DataConstant.DATA_SLASH + dataId + DataConstant.DATA_PERIOD + fileSuffix);
            // For example dataId D1 and suffix csv give <filePath> + DATA_SLASH + "D1" +
            // DATA_PERIOD + "csv".
            logger.info("临时文件具体目录：" + tempFile.getAbsolutePath());
            // Removes a file left by an earlier attempt with the same dataId before a new one is
            // written.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            outputStream = new FileOutputStream(tempFile);
            inputStream = file.getInputStream();

            // Streams the upload in 1024-byte chunks; only the count bytes actually read are
            // written on each pass.
            int count = 0;
            byte[] data = new byte[1024];
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            inputStream.close();

            /** 检查文件格式 */
            FileConfigBean fileBean = checkFile(tempFile, fileConfigBean);
            // The edit/append check runs only after the format check passed, because checkEditFile
            // compares the column count and type arrays that checkFile fills in.
            if (fileBean != null && fileBean.isCheckFlag()) {
                if (DataConstant.DATA_EDIT.equals(opType) || DataConstant.DATA_APPEND.equals(opType)) { // 修改文件或追加文件时需再次校验
                    fileBean = checkEditFile(fileBean, dataId, companyId);
                }
            }
            if (fileBean != null && fileBean.isCheckFlag()) {

                /** 上传到文件服务器 */
                JSONObject fileReturn = new JSONObject();
                // Mode 1 sends the file to FTP and mode 0 to HDFS, both keyed by companyId; mode 2
                // sends it to FastDFS keyed by dataId.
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
                // retVal from the upload helper decides between "success" and a "fail" result
                // carrying the server-upload message.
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
            tempFile.delete();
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
        // The suffix is compared case-insensitively: "txt" and "csv" get their own checkers and
        // every other suffix is validated as an Excel file. Each checker returns the bean with
        // checkFlag and errInfo set.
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
        // getCompanyDBInfoBean may create the company storage database on first use; only when
        // that also fails is the bean marked as failed without touching any table.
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
            // The staging table is <storage schema> + DATA_PERIOD + <dataId>_TMP, so each dataId
            // has one staging table per company database and a re-import replaces it.
            String dataId = fileConfigBean.getDataId();
            String tableName = dataId + "_TMP";
            String schemaName = dbInfoBean.getDbSchema();
            tableName = schemaName + DataConstant.DATA_PERIOD + tableName;

            conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
            stmt = conn.createStatement();

            // The column count comes from typeArr, which the file check fills in; a bean without
            // typeArr throws here and ends in the "文件导入失败" result.
            int columnNum = fileConfigBean.getTypeArr().length;
            fileConfigBean.setColumnNum(columnNum);

            String columnNames = ColumnUtil.getSqlColumnName(columnNum);
            fileConfigBean.setColumnNames(columnNames);

            // fieldArr holds the generated SQL column names in file-column order, index-aligned
            // with typeArr, lengthArr and scaleArr.
            String[] columnNameArr = columnNames.split(DataConstant.DATA_COMMA);
            fileConfigBean.setFieldArr(columnNameArr);

            fileConfigBean.setDataId(dataId);
            fileConfigBean.setTableName(tableName);
            fileConfigBean.setStorageDBId(dbInfoBean.getDbId());

            // Only builds the column definition text; the statement itself runs in
            // createTmpTableFormFile.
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
        // Produces the column list for CREATE TABLE, "name type" pairs joined by DATA_COMMA, plus
        // a parallel columnTypeArr. Type code "1" becomes decimal(length,scale) and every other
        // code becomes varchar(length). For example names n1, n2 with types "1","3", lengths 10,
        // 20 and scales 2, 0 give n1 decimal(10,2) and n2 varchar(20).
        int columnNum = fileConfigBean.getColumnNum();
        String[] columnNameArr = fileConfigBean.getFieldArr();
        String[] typeArr = fileConfigBean.getTypeArr();
        int[] lengthArr = fileConfigBean.getLengthArr();
        int[] scaleArr = fileConfigBean.getScaleArr();

        String[] columnTypeArr = new String[columnNum];
        StringBuffer createSqlBuf = new StringBuffer();
        String columnType = null;
        for (int i = 0; i < columnNum; i++) {
            createSqlBuf.append(columnNameArr[i]);
            createSqlBuf.append(" ");
            // Date columns (type "2") fall into the varchar branch, so the staging table stores
            // them as text.
            if ("1".equals(typeArr[i])) { // 数字型
                columnType = new StringBuilder("decimal(").append(lengthArr[i]).append(DataConstant.DATA_COMMA).append(scaleArr[i]).append(")").toString();
            } else {
                columnType = new StringBuilder("varchar(").append(lengthArr[i]).append(")").toString();
            }
            createSqlBuf.append(columnType);
            columnTypeArr[i] = columnType;
            // The separator is left off after the last column so the text can be followed directly
            // by ",row_num integer".
            if (i != columnNum - 1) {
                createSqlBuf.append(DataConstant.DATA_COMMA);
            }
        }
        fileConfigBean.setCreateSql(createSqlBuf.toString());
        fileConfigBean.setColumnTypeArr(columnTypeArr);
        return fileConfigBean;
    }


    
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
    		// Runs three statements on the caller's Statement: drop any old staging table, create
    		// it with an extra row_num column, and insert every row in one multi-row VALUES
    		// statement. valuesStr must already end each tuple with its row number, because
    		// row_num is appended to the column list.
    		String createSql = fileConfigBean.getCreateSql();
    		String valuesStr = fileConfigBean.getValuesStr();
    		String tableName = fileConfigBean.getTableName();
    		String dataId = fileConfigBean.getDataId();
    		// Dropping first lets a repeated import with the same dataId start from an empty table
    		// instead of failing on CREATE.
    		String sql ="drop table if exists "+tableName;
    		stmt.execute(sql);
    		String columnNames = fileConfigBean.getColumnNames();

    		//添加行号字段
    		createSql = createSql + ",row_num integer";
    		// For example, createSql "n1 varchar(20)" gives "create table <table>(n1
    		// varchar(20),row_num integer)".
    		sql = "create table "+tableName+"("+createSql+")";
    		logger.info("开始为"+dataId+"创建临时表!");
    		stmt.execute(sql);
    		logger.info(""+dataId+"临时表创建成功！");
    		
    		//添加行号字段
    		columnNames = columnNames + ",row_num";
    		// All rows go in one statement, so any bad row makes the whole insert fail; the catch
    		// below then marks the bean as failed.
    		sql = "insert into "+tableName+"("+columnNames+") values "+valuesStr;
    		logger.info("开始为"+dataId+"临时表插入数据！");
    		stmt.execute(sql);
    		logger.info(""+dataId+"临时表数据插入成功！");
    		
    		// Success is recorded only after create and insert both ran; the caller reads
    		// checkFlag to decide whether to continue.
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
    	// Builds one attribute bean per column from the table bean when it is given, otherwise
    	// from the file bean. Every array and columnNameList must have at least columnNum entries,
    	// except titleArr, which may be null or empty. The current and origin copies of type,
    	// column type, filter, length and scale start out equal so later edits can be compared
    	// against the origin.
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
    		// The file-bean arrays are used only when tableConfigBean is null, so callers pass
    		// null to select the file source.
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
			// A null or empty title array gives empty attribute names; a non-empty array shorter
			// than columnNum would throw.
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
			// Each filter entry must be non-null because toString is called on it.
			attrConfigBean.setFilterType(filterType);
			attrConfigBean.setOriginFilterType(filterType);
			// Fixed codes get a constant label; any other code is treated as a dimension id and
			// looked up in the database, once per column.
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
			// orderId is 1-based and columnLabel comes from columnNameList at the same position,
			// so row data keyed by label lines up with these beans.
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
    	// Same per-column construction as getColumnInfo, reading the arrays that
    	// createTmpTableByTableDirect stored on the connect bean.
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
    	// Reads the staging table for preview. Each attribute with a field name is selected as
    	// "field as label", ordered by row_num, with values XML-escaped under upper-cased labels.
    	// The rows are then reformatted: edit/append use the saved filters (dimension lookups
    	// included) and new imports use the time/number/region rules. resFlag is "success" even
    	// when no storage database is found, in which case the rows are empty.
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
        	
        	// Without a company storage database the query is skipped and an empty array goes
        	// through the reformatting step.
        	if (dbInfoBean != null)
        	{
        		//拼接查询字段
            	for (int i = 0; i < attrList.size(); i++)
            	{
            		attrConfigBean = attrList.get(i);
            		fieldName = attrConfigBean.getFieldName();
            		attrClass = attrConfigBean.getAttrClass();
            		// Attributes with an empty field name are left out of the select list.
            		if (StringTools.isNotEmpty(fieldName))
            		{
            			//自定义字段去掉字段名前后缀
            			if (Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass))
            			{
            			    // Custom formula fields carry left/right markers around the names they
            			    // reference; stripping them leaves a plain SQL expression over the
            			    // staging columns.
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
            	// row_num keeps the rows in the order they were loaded, which the index-based
            	// dimension and type conversions rely on.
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
	            		// Keys are upper-cased labels, so the attribute beans' columnLabel values
	            		// are expected in upper case when rows are looked up.
	            		name = rsmd.getColumnLabel(j).toUpperCase();
	            		value = rs.getString(rsmd.getColumnLabel(j));
	            		//xml格式化
	            		if (StringTools.isNotEmpty(value))
	            		{
	            		    // Only non-empty values are escaped; null and "" are stored as they
	            		    // are.
	            		    value = xmlEncode(value);
	            		}
	            		resObject.put(name, value);
            		}
            		resArr.add(resObject);
            	}
        	}
        	
        	// Edit and append use the saved attribute filters; any other opType uses the rules for
        	// a fresh import.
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
            // Closing the Statement also closes its ResultSet under JDBC, so rs is not closed
            // separately.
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
        // Escapes only the angle brackets, e.g. "a<b>" becomes "a&lt;b&gt;"; ampersands and quotes
        // are left unchanged.
        return value.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
    
    /**
     * 对时间类筛选类型的字段，按筛选类型转换列数据
     * @param attrList
     * @param columnDataList
     * @return JSONArray
     */
    private JSONArray changeColumnDataByTime(List<AttrConfigBean> attrList, JSONArray columnDataList)
    {
        // Reformats in place every column whose filter is 2, 4, 6, 7, A, B or C through
        // changeCommonFilter. Character ("9") and dimension columns are left unchanged, so no
        // database lookup happens on this path.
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
        // Returns name/value pairs for the dimensions of the given project list, with an optional
        // fuzzy name match.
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
        // Lists dimensions for one database id, with dimName wrapped in % when given.
        DimBean dim = new DimBean();
        dim.setDbId(dbId);
        if (StringTools.isNotEmpty(dimName))
        {
            dim.setDimName("%" + dimName + "%");
        }
        
        return getDAO().selectList("DataMapper.queryTableDim", dim);
    }
    
    public List<CaliberBean> getAttrCaliberData(String dbId,String caliberName)
    {
        // Lists calibre entries for a database id, optionally filtered by a fuzzy calibre name.
        CaliberBean caliberbean=new CaliberBean();
        if (StringTools.isNotEmpty(caliberName))
        {
        	caliberbean.setCaliberName("%" + caliberName + "%");
        }
        caliberbean.setDbId(dbId);
        
        return getDAO().selectList("DataMapper.queryAttrCaliber", caliberbean);
    }



	private JSONObject handleFunc(String funcTxt , JSONArray attrData){
		// Rewrites column references in a formula into marked field names and checks that no
		// referenced column is text or a dimension. It returns resFlag "success" with the
		// rewritten formula and a suggested result length, "fail" when a text column is
		// referenced, or "filterFail" with a message when a dimension column is referenced.
		// Columns are visited in attrData order and only the first occurrence of each reference is
		// examined to choose the branch.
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
		// columnLength starts at the formula's own length; each replaced column then adds its
		// length plus scale.
		int columnLength = funcTxt.length();
		boolean	flag = true; 

		boolean	filterFlag = false;
		int	length= 0;
		int hasIndex = -1;
		// Matches exactly a dollar sign and two capital letters, the form of a two-letter column
		// reference.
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
				// Custom columns are wrapped in parentheses so their expression keeps its
				// precedence once substituted; an empty field name becomes "".
				if( StringTools.isEmpty(fieldName) ){
					fieldName = "";
				}else{
					fieldName = "(" + fieldName + ")";
				}
			}
			// The reference text is DATA_COLUMN_REFERENCE followed by the column label, such as A
			// or AB.
			colName = DataConstant.DATA_COLUMN_REFERENCE + columnLabel ;
			hasIndex = funcTxt.indexOf(colName);

			if(hasIndex > -1){ //funcText中包含该列
				// At least three characters from the match onward: either a two-letter reference
				// or a one-letter reference followed by another character.
				if(hasIndex + 3 <= length){
					longColName = funcTxt.substring(hasIndex, hasIndex + 3);
					if(longColName.matches(reg)){ //是否两位字母引用列格式($AA)
						// For a two-letter match the label must equal both letters, so column A is
						// not substituted into a reference to AB.
						if(columnLabel.equals(funcTxt.substring(hasIndex + 1, hasIndex + 3))){
							// A column whose type equals DATA_COLUMN_TYPE_TEXT ends the scan with
							// resFlag "fail".
							if(DataConstant.DATA_COLUMN_TYPE_TEXT.equalsIgnoreCase(columnType)){
								flag = false;
								break;
							}
							//维度判断
							if(filterType.startsWith("DIM")){
								// Filter types starting with "DIM" mark dimension columns, which
								// cannot be used in a calculation.
								flag = false;
								filterFlag = true;
								json.put("msg","您输入的函数中引用列"+columnLabel+"已切换成维度,维度不可以参加运算,请重新输入函数！");
								break;
							}
							// String.replace swaps every occurrence of the reference, not only the
							// first.
							funcTxt = funcTxt.replace(longColName, (DataConstant.DATA_FILENAME_LEFT_IDENTIFICATION + fieldName +
									DataConstant.DATA_FILENAME_RIGHT_IDENTIFICATION));
							// Example: formula "$A+$B" (length 5) with A at length 10, scale 2 and
							// B at length 8, scale 0 gives 5 + 12 + 8 = 25, and the reported
							// columnLength is 25 + 25 = 50.
							columnLength = columnLength + colLength + colScale;
						}
					}else{
						// The reference is followed by a character that is not a second letter,
						// such as an operator, so the one-letter reference is replaced.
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
		
		// The fixed 25 added to columnLength leaves room beyond the summed input widths.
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
		// Evaluates a formula column against the staging table. The formula must pass the
		// whitelist below, then handleFunc rewrites references. The expression is selected (with
		// casts for columns whose type was switched) in row_num order, and its values are written
		// into columnData under the column's label, together with type metadata for the new
		// column. Any failure returns resFlag "fail"; handleFunc's "fail"/"filterFail" result is
		// passed back as it is.
		JSONObject json = new JSONObject();
		//函数只能由列引用（$A、$AB）、数字、运算符、括号、连接符 || 与不含引号的单引号文本组成，其它文本不拼进 SQL
		if(!Pattern.matches("(\\$[A-Z]+|\\|\\||'[^']*'|[0-9.+\\-*/%()\\s])+", funcTxt)){
			// Example: "$A*2+$B" and "'x'||$A" pass the whitelist; "round($A)" and "$a" fail,
			// because only digits, operators, parentheses, quoted literals and capital-letter
			// references are allowed.
			json.put("resFlag", "fail");
			return json;
		}

		// handleFunc must run first so the SQL contains field names instead of $ references.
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
				// The storage database is looked up by company; if none is found, resFlag is
				// "fail" with no query run.
				dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
				if(dbInfoBean != null){

					for(int i = 0 ; i < attrData.size() ; i++){
						attrConfigBean = JSONObject.toJavaObject(attrData.getJSONObject(i), AttrConfigBean.class);
						fieldName = attrConfigBean.getFieldName();
						columnLabel = attrConfigBean.getColumnLabel();
						attrClass = attrConfigBean.getAttrClass();
						attrType = attrConfigBean.getAttrType();
						originAttrType = attrConfigBean.getOriginAttrType();
						// Only common (non-custom) attributes go into the subquery's column list,
						// together with row_num.
						if(Constant.DATA_ATTR_CLASS_COMMON.equals(attrClass)){
							// A text or date column switched to number is cast with ::NUMERIC, and
							// a number switched to text or date with ::VARCHAR, so the formula
							// sees the switched types.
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
						
						// columnIndex is 1-based; only that attribute's select item is built, with
						// the formula's markers removed and the column label as alias.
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
				
					// Rebuilt from the storage schema and dataId, matching the name used when the
					// staging table was created.
					String tableName = dbInfoBean.getDbSchema() + 
									   DataConstant.DATA_PERIOD + dataId + "_TMP";
					// With a cast the SQL looks like select <formula> as <label> from (select
					// F1::NUMERIC as F1, F2 as F2, row_num from <table>) as t order by row_num
					// asc.
					if(flag){ //列类型有变更时先在子查询中转换类型
						changeSql =" (select "+names+" row_num from "+tableName+") as t";
						sql = "select "+ fieldNames + " from " + changeSql +" order by row_num asc";
					}else{
						sql = "select "+ fieldNames + " from " + tableName + " order by row_num asc";
					}
					// The result holds one column, the formula value.
					rs = stmt.executeQuery(sql);
					rsmd = rs.getMetaData();
					
					// The JDBC type of the result decides the new column's metadata: numeric
					// results become decimal(40,3) with filter "2".
					int typeNum = rsmd.getColumnType(1);
					if(isNumberType(typeNum)){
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
						// A text result shorter than 4000 becomes varchar(columnLength), e.g.
						// varchar(50); at 4000 or more it becomes text with length 0.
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
					// Rows are matched by position; columnData must hold at least as many rows as
					// the staging table, otherwise the index error ends in resFlag "fail".
					while(rs.next()){ 
						rowNum++;
						dataObject = columnData.getJSONObject(rowNum - 1);
						name = rsmd.getColumnLabel(1).toUpperCase();
						value = rs.getString(rsmd.getColumnLabel(1));
						if(isNumberType(typeNum)){
							value = subZeroAndDot(value);
						}
						dataObject.put(name, value);
					}
					json.put("resFlag", "success");
					// fileName is the formula after handleFunc, so it keeps the field-name markers
					// that the SQL version has stripped.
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
			// handleFunc's JSON, including any "filterFail" message, is returned unchanged.
			json = funcObject;
		}
		
		return json;
	}
	
	
	public JSONObject fileChangeType(JSONObject  changeData,JSONArray columnData,String companyId){
		// Switches a file column to another filter type. The column's raw values are re-read from
		// the staging table and each non-empty value is validated and reformatted into the
		// columnData rows. Any invalid value stops the switch with resFlag "fail". On success, the
		// new attrType, length, scale, column type and filter label are returned with the updated
		// rows.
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
		//列数据查询失败时切换失败
		flag = keyArr != null;

		
		// A null keyArr (failed read) makes flag false, so the loop is skipped and the result is
		// "fail".
		for(int i = 0 ; flag && i < columnData.size() ; i++){
			dataObject = columnData.getJSONObject(i);
			// keyArr and columnData are both in row_num order, so value i belongs to row i.
			value = keyArr[i];
			if(StringTools.isNotEmpty(value)){
				if("2".equals(dataType)){ //数值
					// Accepts an optional minus sign, digits and at most one dot, e.g. "-12.5";
					// "1,000" fails the whole switch.
					if(!Pattern.matches("^-?\\d*(\\.)?\\d*$", value)){
						flag = false;
						break;
					}
					dataObject.put(columnName, value);
				}else if("4".equals(dataType)){ //日期 年月
					// judgeTimeField must recognise the value; the formatted time is then cut to
					// its first 7, 10 or 19 characters for month, day and second precision.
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
					// Region codes A, B and C are rewritten through FormatUtil.changeAddress;
					// character type "9" keeps the raw value.
					value = FormatUtil.changeAddress(dataType, value);
					dataObject.put(columnName, value);
				}
			}
		}
		
		// Numbers become attrType "1" with decimal(length,scale), dates attrType "2", and
		// everything else attrType "3".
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
				
				// Date columns are at least varchar(25); e.g. length 8 becomes 25, while 30 stays
				// 30.
				if(length < 25){
					length = 25;
				}
				
				json.put("colLength", length);
				json.put("colScale", scale);
				json.put("columnType", "varchar("+length+")");
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			}else {
				json.put("attrType", "3");
				// Text width is length plus scale, e.g. length 10 and scale 2 give varchar(12).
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



	/**
	 * 表格中类型切换
	 * 
	 * @param changeData
	 * @param columnData
	 * @param companyId
	 * @return
	 */
	public JSONObject tableChangeType(JSONObject changeData, JSONArray columnData, String companyId) {
		// Same switch as fileChangeType for imported tables, but more lenient: a value that is not
		// numeric, or not a date for month/day precision, keeps its current display instead of
		// failing. Only second precision ("7") rejects an unparseable value, and a null keyArr
		// also fails.
		JSONObject json = new JSONObject();
		JSONObject dataObject = null;

		String value = null;
		boolean flag = true;
		int length = changeData.getIntValue("colLength");// 修改长度后属性的最大长度
		int scale = changeData.getIntValue("colScale");// 修改精度后属性的最大精度
		String dataType = changeData.getString("selectValue");// 修改后的属性类型
		String columnName = changeData.getString("columnLabel");
		// 查询该列所有的值
		String dataId = changeData.getString("dataId");
		String fieldName = changeData.getString("fieldName");
		// 查询某列对应的所有值
		String[] keyArr = queryChangeDimData(fieldName, dataId, companyId);
		// 列数据查询失败时切换失败
		flag = keyArr != null;
		// 类型切换过程中 判断格式和长度
		for (int i = 0; flag && i < columnData.size(); i++) {// 获取数据内容类表中同一列的数据，进行类型的转换
			dataObject = columnData.getJSONObject(i);
			value = keyArr[i];
			if (StringTools.isNotEmpty(value)) {
				// 非空判断
				if ("2".equals(dataType)) {// 2-浮点数
					// Non-matching values are skipped silently rather than stopping the switch.
					if (Pattern.matches("^-?\\d*(\\.)?\\d*$", value)) {
						dataObject.put(columnName, value);
					}
				} else if ("4".equals(dataType)) {// 4-月
					if (DateUtil.judgeTimeField(value) > 0) {
						value = DateUtil.getFormatStrTime(value);
						value = value.substring(0, 7);
						dataObject.put(columnName, value);
					}
				} else if ("6".equals(dataType)) {// 6-日
					if (DateUtil.judgeTimeField(value) > 0) {
						value = DateUtil.getFormatStrTime(value);
						value = value.substring(0, 10);
						dataObject.put(columnName, value);
					}
				} else if ("7".equals(dataType)) {// 7-秒
					// Type "7" is the only date precision that aborts on an unrecognised value.
					if (DateUtil.judgeTimeField(value) > 0) {
						value = DateUtil.getFormatStrTime(value);
						value = value.substring(0, 19);
						dataObject.put(columnName, value);
					} else {
						flag = false;
						break;
					}
				} else if ("9".equals(dataType)) {
					dataObject.put(columnName, value);
				} else if ("A".equals(dataType) || "B".equals(dataType) || "C".equals(dataType)) {// 行政区划
					value = FormatUtil.changeAddress(dataType, value);
					dataObject.put(columnName, value);
				}
			}
		}

		if (flag) {
			if ("2".equals(dataType)) {// 浮点数
				json.put("attrType", "1");// 转变后的属性类型
				json.put("colLength", length);
				json.put("colScale", scale);
				// This variant writes "decimal(length, scale)" with a space after the comma.
				json.put("columnType", new StringBuilder("decimal(").append(length).append(", ").append(scale).append(")").toString());
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			} else if ("4".equals(dataType) || "6".equals(dataType) || "7".equals(dataType)) {// 月、日、秒
				json.put("attrType", "2");
				if (length < 25) {
					length = 25;
				}
				json.put("colLength", length);
				json.put("colScale", scale);
				json.put("columnType", new StringBuilder("varchar(").append(length).append(")").toString());
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			} else {
				json.put("attrType", "3");
				json.put("colLength", length + scale);
				json.put("colScale", scale);
				json.put("columnType", new StringBuilder("varchar(").append(length + scale).append(")").toString());
				json.put("columnFilterTypeName", getFilterTypeName(dataType, companyId));
			}
			json.put("resFlag", "success");
			json.put("columnDatas", columnData);
		} else {
			json.put("resFlag", "fail");
		}

		return json;
	}

	public JSONObject dimChange(JSONObject changeData, JSONArray columnData, String companyId) {
		// Replaces a column's values with labels from the chosen dimension. The keys are the raw
		// staging values for the column's field name. If they cannot be read, the rows are
		// returned unchanged; the result is "success" in every case.
		JSONObject jsonObject = new JSONObject();
		// 切换到的维度ID
		String dimId = changeData.getString("selectValue");
		// 需要查询的属性名
		String columnName = changeData.getString("columnLabel"); // 数据项名称
		String dataId = changeData.getString("dataId");
		String fieldName = changeData.getString("fieldName");
		// 查询某列对应的所有值
		String[] keyArr = queryChangeDimData(fieldName, dataId, companyId);
		// 查询dim表
		columnData = changeDim(columnName, columnData, companyId, dimId, keyArr);
		// No failure path: a missing dimension match leaves the raw key in the cell.
		jsonObject.put("resFlag", "success");
		jsonObject.put("columnData", columnData);
		return jsonObject;
	}

	/**
	 * 切换过程中根据列名查询出当前所有的值
	 * 
	 * @param fieldName
	 * @param dataId
	 * @param companyId
	 * @return
	 */
	private String[] queryChangeDimData(String fieldName, String dataId, String companyId) {
		// Reads one column from <schema>.<dataId>_TMP in row_num order and returns it as an array
		// aligned with the preview rows. Nulls become "" and decimals lose trailing zeros. Any
		// failure, including a missing storage database, is logged and gives null, which callers
		// treat as a failed read.
		String[] keyArr = null;
		List<String> list = new ArrayList<String>();// 每一个属性值
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 创建连接
			stmt = conn.createStatement();// 创建Statement
			// Custom-field markers are stripped so the name matches the plain staging column.
			fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
			fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
			DatabaseMetaData meta = conn.getMetaData();
			// The field and table names are quoted through quoteIdentifier; the schema name is
			// appended as stored.
			String querySql = new StringBuilder("select ").append(quoteIdentifier(meta, fieldName)).append(" as t from ").append(dbInfoBean.getDbSchema()).append(DataConstant.DATA_PERIOD)
					.append(quoteIdentifier(meta, dataId + "_TMP")).append(" order by row_num asc").toString();
			rs = stmt.executeQuery(querySql);
			String value = null;
			while (rs.next()) {
				value = rs.getString(1);
				if (StringTools.isNotEmpty(value)) {
					// For example "12.500" becomes "12.5" and "3.0" becomes "3", matching how
					// numbers appear elsewhere in the preview.
					value = subZeroAndDot(value);
				} else {
					value = "";
				}
				list.add(value);
			}
			// keyArr is assigned only after the whole result was read, so a partial read still
			// returns null.
			keyArr= listToStringArr(list);
		} catch (Exception e) {
			logger.error("error:", e);
			logger.error(new StringBuilder("维度切换时根据fieldName查询该列数据失败:").append(e.toString()).toString());
		} finally {
			// 关闭数据库资源
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
				}
			}
		}
		return keyArr;
	}

	private String quoteIdentifier(DatabaseMetaData meta, String name) throws SQLException {
		// Quotes an identifier with the driver's quote string. It fails with SQLException when the
		// driver reports no quoting (JDBC returns a space in that case, which trims to empty).
		String quote = meta.getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			throw new SQLException("identifier quoting not supported");
		}
		quote = quote.trim();
		// The name is folded to the case the database stores unquoted identifiers in, so quoting
		// does not change which table or column is matched.
		if (meta.storesUpperCaseIdentifiers()) {
			name = name.toUpperCase(Locale.ROOT);
		} else if (meta.storesLowerCaseIdentifiers()) {
			name = name.toLowerCase(Locale.ROOT);
		}
		// Embedded quote characters are doubled; with quote '"' and lower-case storage, ABC"x
		// becomes "abc""x".
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * 根据key 查询出属性
	 * 
	 * @param columnName
	 * @param columnData
	 * @param companyId
	 * @param dimId
	 * @param keyArr
	 * @return
	 */

	private JSONArray changeDim(String columnName, JSONArray columnData, String companyId, String dimId, String[] keyArr) {
		// Writes dimension labels into columnData under columnName by matching each row's key
		// against the code/label pairs from queryDimName. A row with no match keeps its raw key.
		// The method does nothing when keyArr is null or empty.
		JSONObject dataObject = null;
		String key = null;
		String dimKey = null;
		String dimValue = null;
		JSONObject dimObject = null;
		JSONArray dimNameArr = null;

		// queryDimName is only called with at least one key; an empty IN list would not be valid
		// SQL.
		if (keyArr != null && keyArr.length > 0) {
			dimNameArr = queryDimName(companyId, dimId, keyArr);
			if (dimNameArr.size() > 0) {
				// 在将属性 根据key设到每个实体中
				for (int i = 0; i < columnData.size(); i++) {
					dataObject = columnData.getJSONObject(i);
					key = keyArr[i];
					// Before a match is found, each miss writes the raw key; the break on a match
					// leaves the label as the final value.
					for (int j = 0; j < dimNameArr.size(); j++) {
						dimObject = dimNameArr.getJSONObject(j);
						dimKey = dimObject.getString("key");
						dimValue = dimObject.getString("value");
						if (dimKey.equals(key)) {
							dataObject.put(columnName, dimValue);
							break;
						} else {
							dataObject.put(columnName, keyArr[i]);
						}
					}
				}
			} else {
				// When the dimension returned no pairs, every row gets its raw key.
				for (int i = 0; i < columnData.size(); i++) {
					dataObject = columnData.getJSONObject(i);
					key = keyArr[i];
					dataObject.put(columnName, keyArr[i]);
				}
			}
		}
		return columnData;
	}

	/**
	 * 查询出dim表中codeId对应的属性名key为key的集合
	 * 
	 * @param companyId
	 * @param dimId
	 * @param keyArr
	 * @return
	 */
	private JSONArray queryDimName(String companyId, String dimId, String[] keyArr) {
		// Loads code/label pairs from the company's dimension table bi.dim_<companyId> for one
		// dimension id and the given codes. It uses a PreparedStatement with one placeholder per
		// key. Errors are logged and give an empty array.
		JSONArray jsonArray = new JSONArray();
		JSONObject json = null;
		DBInfoBean dbInfoBean = null;
		Connection conn = null;
		StringBuffer sqlBuf = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
			if (dbInfoBean != null) {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 创建连接
				// The table name depends on companyId, so each company has its own dimension
				// table.
				sqlBuf = new StringBuffer("select code_value,label_value from bi.dim_").append(companyId);
				sqlBuf.append(" where dim_id = ?  and  code_value in (");
				// Three keys give "code_value in (?,?,?)"; duplicate keys get their own
				// placeholders.
				for (int i = 0; i < keyArr.length; i++) {
					if (i > 0) {
						sqlBuf.append(",");
					}
					sqlBuf.append("?");
				}
				sqlBuf.append(")");
				stmt = conn.prepareStatement(sqlBuf.toString());
				// 初始化prepareStatement对象
				stmt.setString(1, dimId);
				for (int i = 0; i < keyArr.length; i++) {
					// Parameter 1 is dim_id, so key i is bound at index i + 2.
					stmt.setString((i + 2), keyArr[i]);// 第1个参数为dimId，key从第2个开始
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					json = new JSONObject();
					json.put("key", rs.getString("code_value"));
					json.put("value", rs.getString("label_value"));
					jsonArray.add(json);
				}
			}
		} catch (Exception e) {
			logger.error("error:", e);
			logger.error(new StringBuilder("维度切换查询维度失败:").append(e.toString()).toString());
		} finally {
			// 关闭数据库资源
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 设置公共属性
	 * 
	 * @param attrData
	 * @return
	 */
	public List<AttrConfigBean> setCommonField(String attrData) {
		// Parses the attribute JSON into beans, fills group names for those with a groupId, and
		// strips field-name markers from custom attributes.
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		List<AttrConfigBean> attrList = new ArrayList<AttrConfigBean>();
		AttrConfigBean attrConfigBean = null;
		String attrClass = null;
		String groupId = null;
		String groupName = null;
		String fieldName = null;
		for (int i = 0; i < jsonArray.size(); i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			groupId = attrConfigBean.getGroupId();
			//根据groupId查询分组的名称
			if(StringTools.isNotEmpty(groupId)){
				// getGroupNameByID returns "" when the group does not exist.
				groupName=getGroupNameByID(groupId);
				attrConfigBean.setGroupName(groupName);
			}
			attrClass = attrConfigBean.getAttrClass();
			// Custom formulas lose their markers so the stored field name is a plain expression.
			if (Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)) {
				fieldName = attrConfigBean.getFieldName();
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT, "");
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, "");
				attrConfigBean.setFieldName(fieldName);
			}
			attrList.add(attrConfigBean);
		}
		return attrList;
	}

	/**
	 * 保存数据
	 * 
	 * @param fileConfigBean
	 *            文件配置对象
	 * @param attrData
	 *            属性数据
	 * @param userId
	 *            用户编码ID
	 * @param companyId
	 *            公司ID
	 * @throws SQLException
	 */
	@Transactional(rollbackFor = Exception.class)
	public void saveFileInfo(FileConfigBean fileConfigBean, String attrData, String userId, String companyId) throws SQLException {
		// Stores a new file import. The config row is inserted with import state "1", zero storage
		// space, the company storage db id and current audit fields, followed by the attribute
		// rows (importType "1"). Both inserts share one transaction that rolls back on any
		// exception.
		logger.info("开始保存数据:");
		String dataId = fileConfigBean.getDataId();
		logger.info(new StringBuilder("数据编码:").append(dataId).append(",modType:").append(fileConfigBean.getModType()).toString());
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		fileConfigBean.setDataId(dataId);
		fileConfigBean.setImportState("1");
		fileConfigBean.setStorageSpace(0);// 占用存储空间
		// The company storage database must exist; it is normally created during the upload step.
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		fileConfigBean.setStorageDBId(dbInfoBean.getDbId());// 存储数据库标识
		// An empty classify id is stored as null rather than "".
		if (StringTools.isEmpty(fileConfigBean.getClassifyId())) {
			fileConfigBean.setClassifyId(null);
		}
		// 设置最后操作时间
		fileConfigBean.setLastUpdateTime(dateTime);
		// 删除标识
		fileConfigBean.setDelFlag("0");
		// 创建人编码、创建时间
		fileConfigBean.setCreateId(userId);
		fileConfigBean.setCreateTime(dateTime);
		// 当前登录用户负责人、更新负责人时间为当前系统时间
		fileConfigBean.setAdminId(userId);
		fileConfigBean.setAdminTime(dateTime);
		// 保存文件配置表
		getDAO().insert("DataMapper.addFileConfig", fileConfigBean);
		// The attribute JSON holds one object per column, as built by getColumnInfo and edited in
		// the page.
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		// 添加属性配置信息
		addAttrInfo(dataId, jsonArray, userId, dateTime, "1");
	}

	public JSONObject getLastColumn(String companyId, String dataId, JSONArray attrData, JSONArray columnData) {
		// Prepares the final preview. Used attributes whose filter is a dimension id get their
		// values replaced by dimension labels read from the staging table. Unused attributes are
		// removed from every row. Fixed filter codes (2, 4, 6, 7, 9, A, B, C) are left as they
		// are.
		JSONObject json = new JSONObject();
		AttrConfigBean attrConfigBean = null;
		String columnLabel = null;
		String filterType = null;
		String fieldName = null;
		String isUsed = null;
		String[] keyArr=null;
		for (int i = 0; i < attrData.size(); i++) {
			attrConfigBean = JSONObject.toJavaObject(attrData.getJSONObject(i), AttrConfigBean.class);
			isUsed = attrConfigBean.getIsUsed();
			columnLabel = attrConfigBean.getColumnLabel();
			// Only attributes with isUsed equal to DATA_USED take part in the dimension switch.
			if (DataConstant.DATA_USED.equals(isUsed)) {// 被选中 没改时进行维度操作
				filterType = attrConfigBean.getFilterType();
				// 数值、时间和行政区划类型不进行维度切换
				if (!("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType))
						&& !("9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType))) {
					// 文件中的字段名
					fieldName = attrConfigBean.getFieldName();
					keyArr =queryChangeDimData(fieldName,dataId, companyId);
					columnData = changeDim(columnLabel, columnData, companyId, filterType, keyArr);
				}
			} else {// 未被选中 需要将其对应的列移除掉
				// Unselected attributes lose their key in every row.
				columnData = removeNotUsedData(columnLabel, columnData);
			}
		}
		json.put("resFlag", "success");
		json.put("columnData", columnData);
		return json;
	}

	/**
	 * 未选中时 删除掉对应的列名
	 * 
	 * @param columnName
	 * @param columnData
	 * @return
	 */
	private JSONArray removeNotUsedData(String columnName, JSONArray columnData) {
		// Removes the key from each row object in place and returns the same array.
		JSONObject dataObject = null;
		for (int i = 0; i < columnData.size(); i++) {
			dataObject = columnData.getJSONObject(i);
			dataObject.remove(columnName);

		}
		return columnData;
	}


	
    @SuppressWarnings("null")
	public TableConfigBean creatFromTable(String companyId, String userId,
			TableConfigBean tableConfigBean,String opType) {
		// Imports a source table into staging. The name is validated, the source DB config loaded,
		// a split-table placeholder "$" resolved if needed, and metadata plus the first rows read.
		// The company storage db is then found or created, a dataId assigned, and the staging
		// table created and filled. The bean comes back with checkFlag and, where set, errInfo;
		// both connections are closed in finally.
		DBConfigBean dbInfo = null;
 		Connection conn = null;
 		Statement stmt = null;
 		Statement stmt2 = null;
 		String dataTable = tableConfigBean.getDataTable();
		// The name must contain DATA_PERIOD to carry a schema, e.g. "sales.orders"; "orders" alone
		// is rejected.
		if (dataTable.indexOf(DataConstant.DATA_PERIOD) < 0) {
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称缺少模式名！");
			return tableConfigBean;
		}else if(isIllegalTableName(dataTable)){
			// isIllegalTableName rejects spaces, quotes, commas, semicolons and "--".
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称存在非法字符！");	
			return tableConfigBean;
		}
 		// The first matching source DB config is used; none found fails the import without an
 		// errInfo.
 		List<DBConfigBean> dbList=(List<DBConfigBean>) getDAO().selectList("DBMapper.getDBInfo", tableConfigBean.getDbId());
		if(dbList!=null && dbList.size()>0){
			dbInfo = dbList.get(0);
		}else{
			logger.error("获取用户配置数据库源失败！");
			tableConfigBean.setCheckFlag(false);
			return tableConfigBean;
		}
		String dbType = dbInfo.getDbType();
		String dbTableName = "";
		String dataId ="";
		// Only the first two parts are used, so "s.t.x" reads schema s and table t.
		String [] tableArr = dataTable.split(DataConstant.DATA_SPLIT_PERIOD);
		String schemaName = tableArr[0];
		String tableName = tableArr[1];
		Connection conn2 = null;
		try {
			
			conn = (new DBConfigUtil()).getConnection(dbInfo);
			if(conn != null){
				stmt = conn.createStatement();
				String splitType  = tableConfigBean.getSplitType();
				// splitType must be numeric; a value above 0 marks a split table whose name
				// carries "$".
				if(Integer.parseInt(splitType)>0){
					DBInfoBean sourceDbInfoBean = new DBInfoBean();
					sourceDbInfoBean.setDbDriver(dbInfo.getDbDriver());
					sourceDbInfoBean.setDbUrl(dbInfo.getDbUrl());
					sourceDbInfoBean.setDbUser(dbInfo.getDbUser());
					sourceDbInfoBean.setDbPassword(dbInfo.getDbPassword());
					DBUtil dbUtil = DBFactory.getInstance(dbType);
					// "$" is replaced by the largest split value found; an empty answer leaves "$"
					// in the name.
					String maxValue = dbUtil.getMaxTableSplit(schemaName, tableName, "$", sourceDbInfoBean, splitType);
					if(StringTools.isNotEmpty(maxValue)){
						tableName = tableName.replace("$", maxValue);
					}
				}
				// This query also loads sample rows and sets columnNum, so checkFlag false here
				// skips the storage steps.
				tableConfigBean = queryUserConfigTableInfo(stmt,dbType,schemaName,tableName,tableConfigBean);
				if(tableConfigBean.isCheckFlag()){
					// A missing storage database that cannot be created marks the import failed.
					DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
					dataId = tableConfigBean.getDataId();
					if(dbInfoBean==null)	
					{
						logger.error("没有查询到企业数据库！");
						tableConfigBean.setCheckFlag(false);
					}else{
						conn2 = StorageDBUtil.getIntance().getConnection(dbInfoBean);
						stmt2 = conn2.createStatement();
						//没有数据ID时生成新的数据ID
						if(StringTools.isEmpty(dataId)){
							// Re-imports keep their dataId; new imports draw one from the id
							// sequence.
							dataId = UniqueCodeUtil.queryDataId(getDAO());
						}
						tableConfigBean.setDataId(dataId);
						// The table name on the bean is <storage schema>.<dataId>_TMP, which later
						// preview and function queries rebuild the same way.
						dbTableName =	dataId + "_TMP";
						logger.info("dbTableName=" + dbTableName);
						String dbSchemaName = dbInfoBean.getDbSchema();
						logger.info("dbSchemaName=" + dbSchemaName);
						tableConfigBean.setTableName(dbSchemaName+DataConstant.DATA_PERIOD+dbTableName);
						logger.info("tableName" + dbSchemaName+DataConstant.DATA_PERIOD+dbTableName);
						//创建临时表
						tableConfigBean = createTmpTableByTable(tableConfigBean);
						// createTmpTableByTable must run first, because it builds the CREATE text
						// and the type arrays this step uses.
						tableConfigBean = createTmpTableFormTabel(stmt2, dbSchemaName, dbTableName, tableConfigBean);
					}
						
				}
			}else{
				logger.error("数据库连接获取失败！");
				tableConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			logger.error("error:", e);
			logger.error("导入数据库表异常:"+e.toString());
			tableConfigBean.setCheckFlag(false);
		}finally{
	    	// Source and storage resources are closed separately, each close failure only logged.
	    	if(stmt != null){
	    		try {
	    			stmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:"+e.toString());
				}
	    	}
	    	if(conn != null){
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:"+e.toString());
				}
	    	}
	    	if(stmt2 != null){
	    		try {
	    			stmt2.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:"+e.toString());
				}
	    	}
	    	if(conn2 != null){
	    		try {
	    			conn2.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:"+e.toString());
				}
	    	}
    	}
		
		return tableConfigBean;
	}
   

	/**
	 * 直接访问数据库复制表
	 */
    @SuppressWarnings("null")
	public ConnectConfigBean creatFromTableDirect(String companyId, String userId,
    		ConnectConfigBean connectConfigBean, String opType,boolean interfaceTag) {
		// Profiles a source table for a direct connection without copying data. The name is
		// validated, split storage resolved, and columns read from the DACP interface
		// (interfaceTag) or the source catalog. For storage "A" the split field must exist, then a
		// dataId is assigned and the type arrays are derived. No staging table is created on this
		// path.
		DBConfigBean dbInfo = null;
 		Connection conn = null;
 		Statement stmt = null;
 		Connection conn2 = null;
 		Statement stmt2 = null;
 		String dataTable = connectConfigBean.getDataTable();
		if (dataTable.indexOf(DataConstant.DATA_PERIOD) < 0) {
			connectConfigBean.setCheckFlag(false);
			connectConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称缺少模式名！");
			return connectConfigBean;
		}else if(isIllegalTableName(dataTable)){
			connectConfigBean.setCheckFlag(false);
			connectConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称存在非法字符！");	
			return connectConfigBean;
		}
 		// Uses the first config returned for the connect bean's dbId.
 		List<DBConfigBean> dbList=(List<DBConfigBean>) getDAO().selectList("DBMapper.getDBInfo", connectConfigBean.getDbId());
 		logger.error("dbList="+dbList);
		if(dbList!=null && dbList.size()>0){
			dbInfo = dbList.get(0);
		}else{
			logger.error("获取用户配置数据库源失败！");
			connectConfigBean.setCheckFlag(false);
			return connectConfigBean;
		}
		String dbType = dbInfo.getDbType();
		String [] tableArr = dataTable.split(DataConstant.DATA_SPLIT_PERIOD);
		String schemaName = tableArr[0];
		String tableName = tableArr[1];
		// userName, dbName and dataname are the query parameters for the DACP field interface.
		HashMap<String, String> dacpParams = new HashMap<String, String>();
		dacpParams.put("userName", userId);
		dacpParams.put("dbName", dbInfo.getDbName());
		dacpParams.put("dataname", tableName);
		try {
			conn = new DBConfigUtil().getConnection(dbInfo);
			logger.error("conn=" + conn);
			if(conn != null){
				stmt = conn.createStatement();
				String tables_storage = connectConfigBean.getTablesStorage();
				String storage_sql = connectConfigBean.getStorageSql();
				// Any tables_storage other than "0" runs storageSql on the source; the first
				// column of its first row replaces "$" in the table name.
				if(!"0".equals(tables_storage)){
					DBInfoBean sourceDbInfoBean = new DBInfoBean();
					sourceDbInfoBean.setDbDriver(dbInfo.getDbDriver());
					sourceDbInfoBean.setDbUrl(dbInfo.getDbUrl());
					sourceDbInfoBean.setDbUser(dbInfo.getDbUser());
					sourceDbInfoBean.setDbPassword(dbInfo.getDbPassword());
					DBFactory.getInstance(dbType);
					// An empty result stops the import with an errInfo about the split SQL.
					List storageList = DBUtil.excuteSqlToArray(sourceDbInfoBean, storage_sql);
					if(storageList==null||storageList.size()<1){
						connectConfigBean.setErrInfo("您输入的分表字段关联SQL有误，无法查询出需要的数据！");
						connectConfigBean.setCheckFlag(false);
						return connectConfigBean;
					}
					// Rows from excuteSqlToArray are used as String arrays.
					String [] rowArray = (String [])storageList.get(0);
					if(rowArray != null&&rowArray.length>0){
						tableName = tableName.replace("$", rowArray[0]);
					}

				}
				// interfaceTag chooses the DACP field interface; otherwise the database catalog
				// SQL is queried through stmt.
				if(interfaceTag){
					connectConfigBean = queryDacpConfigTableInfoByDirect(dacpParams, stmt, dbType, schemaName, tableName, connectConfigBean);
				}else{
					connectConfigBean = queryUserConfigTableInfoDirect(stmt,dbType,schemaName,tableName,connectConfigBean);
				}
				// For storage "A" the configured storageField must match a source column name,
				// compared case-insensitively.
				if("A".equals(tables_storage)){
					
					List tableFieldList = connectConfigBean.getColumnNameList();
					boolean isExist = false;
					for(int i = 0 ; i < tableFieldList.size() ; i++){
						String tableField = tableFieldList.get(i).toString();
						if(connectConfigBean.getStorageField().equalsIgnoreCase(tableField)){
							isExist = true;
						}
					}
					if(!isExist){
						connectConfigBean.setErrInfo("您输入的分表存储字段【"+connectConfigBean.getStorageField()+"】在数据表中不存在！");
						connectConfigBean.setCheckFlag(false);
						return connectConfigBean;
					}
					
				}
				// An existing dataId is kept on edit.
				String dataId = connectConfigBean.getDataId();
				if(StringTools.isEmpty(dataId)){
					dataId = UniqueCodeUtil.queryDataId(getDAO());
				}
				connectConfigBean.setDataId(dataId);
				// Only the type/filter/length arrays are derived; there is no staging table or
				// sample data for direct connections.
				connectConfigBean = createTmpTableByTableDirect(connectConfigBean);
			}else{
				connectConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error:", e);
			connectConfigBean.setCheckFlag(false);
		}finally{
	    	if(stmt != null){
	    		try {
	    			stmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:"+e.toString());
				}
	    	}
	    	if(conn != null){
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:"+e.toString());
				}
	    	}
	    	if(stmt2 != null){
	    		try {
	    			stmt2.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:"+e.toString());
				}
	    	}
	    	if(conn2 != null){
	    		try {
	    			conn2.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:"+e.toString());
				}
	    	}
    	}
		
		return connectConfigBean;
	}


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
		// Fills the connect bean's column lists from the DACP field interface. A status of 0 with
		// a non-empty content array is required. Types are parsed for spark, other types are used
		// as reported, and more than 500 columns are rejected. Exceptions mark the bean failed
		// with a combined message.
		try{
			int columnNum=0;
			List<String> commentsList=new ArrayList<String>();
			List<String> dataTypeList=new ArrayList<String>();
			List<String> dataLengthList=new ArrayList<String>();
			List<String> columnScaleList=new ArrayList<String>();
			List<String> columnNameList=new ArrayList<String>();
			// Parameters are appended to this URL as an unencoded query string by getDacpData.
			String dacpUrl=DynamicParam.DACP_FIELD_URL+"getFieldByUserDbDataName?";
			String columnStr=getDacpData(dacpUrl,params);
			logger.info("DACP字段接口:"+columnStr);
			JSONObject resultObj=null;
			JSONArray columnArr=new JSONArray();
			if(StringTools.isNotEmpty(columnStr)){
				resultObj=JSONObject.parseObject(columnStr);
				// status 0 means success; any other status marks the bean failed.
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
			// After an interface failure columnArr is empty, so the zero-column branch below also
			// runs and its errInfo is the one the caller finally sees.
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
					
					// For spark, "decimal(12,4)" splits into type "decimal", length "12", scale
					// "4"; "varchar(20)" gives length "20", scale "0".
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
							// A bare "string" becomes VARCHAR of length 1000; other bare types
							// keep length and scale "0".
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
						// Non-spark types keep the full lower-cased datatype, with length and
						// precision_val as strings or "" when absent.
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
				
				// Limit of 500 columns; on success the column count and all lists are stored on
				// the bean.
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
		// Reads column metadata with the dialect's field SQL (columns comments, data_type,
		// data_length, column_scale, column_name) and rejects more than 500 columns. It then
		// fetches sample rows through queryUserConfigData and stores the lists only when that
		// succeeds. columnNum itself is set by queryUserConfigData from the real select, so the
		// metadata order must match the table's column order.
		int columnNum = 0;
		List<String> commentsList = new ArrayList<String> ();
		List<String> dataTypeList = new ArrayList<String> ();
		List<String> dataLengthList = new ArrayList<String> ();
		List<String> columnScaleList = new ArrayList<String> ();
		List<String> columnNameList = new ArrayList<String> ();
		try{
			// The field SQL comes from the DBUtil for dbType.
			String tableSql = getTablefieldSql(dbType, schemaName, tableName);
			ResultSet rs = stmt.executeQuery(tableSql);
			// No metadata row means the table was not found, reported as "没有该数据库表信息".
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
				// Over 500 columns is rejected before any data is read.
				if(columnNum>500){
					tableConfigBean.setCheckFlag(false);	
					tableConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
				}else{
					// Running another query on the same Statement closes the metadata ResultSet,
					// which is fully consumed by this point.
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
				// An empty metadata result marks the bean failed with an errInfo.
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
		return this.getDAO().selectOne("DataMapper.getConnectConfig", dataId);
	}
	
	/**
	 * 根据dataId获取tableView对象
	 * @Title: getTableView 
	 * @param dataId
	 * @return TableViewConfigBean
	 */
	public TableViewConfigBean getTableView(String dataId){
		return this.getDAO().selectOne("DataMapper.getTableView", dataId);
	}
	

	/**
	 * 根据dataId获取ConnectAttr对象
	 * @Title: getConnectAttr 
	 * @param dataId
	 * @return List<AttrConfigBean>
	 */
	public List<AttrConfigBean> getConnectAttr(String dataId){
		// Loads a connect table's attributes and renumbers them: orderId 1, 2, 3… and columnLabel
		// "1", "2", "3"…. A blank attribute name falls back to the field name.
		List<AttrConfigBean> attrList = this.getDAO().selectList("DataMapper.getConnectAttr", dataId);
		int num = 0;
		for (AttrConfigBean attr : attrList) {
			num++;
			attr.setOrderId(num);
			attr.setColumnLabel(String.valueOf(num));
			
			// A null or empty attrName becomes the field name.
			if(!StringTools.isNotEmpty(attr.getAttrName())){
				attr.setAttrName(attr.getFieldName());
			}
		}
		return attrList;
	}
	
	private ConnectConfigBean queryUserConfigTableInfoDirect(Statement stmt,String dbType,
			String schemaName,String tableName,ConnectConfigBean connectConfigBean){
		// Reads column metadata for a direct connection and sets columnNum here, unlike the import
		// path. Spark rows are read by position (name, full type, comment); other databases by
		// column label. Blank comments fall back to the column name, and more than 500 columns are
		// rejected.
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
					// Spark rows carry name, full type and comment in columns 1 to 3.
					if("spark".equalsIgnoreCase(dbType)){
						data_length = "";
						column_scale = "";
						column_name = rs.getString(1).trim();
						// A spark column name already seen, compared case-insensitively, is
						// skipped and not counted.
						for(AttrConfigBean tfieldBean : fieldList){
							if(column_name.equalsIgnoreCase(tfieldBean.getFieldName())){
								columnExistFlag = 1;
								break;
							}
						}
						if(1 == columnExistFlag){
							columnExistFlag = 0;
							columnNum--;
						}else{
							AttrConfigBean fieldBean = new AttrConfigBean();
							fieldBean.setFieldName(column_name);
							fieldList.add(fieldBean);
							data_type_full = rs.getString(2).trim();
							logger.info("data_type_full" + data_type_full);
							// Parsing example: "decimal(12,4)" gives type "decimal", length "12",
							// scale "4"; "varchar(20)" gives "20" and scale ""; "int" keeps "" for
							// both.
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
								// "string" maps to VARCHAR 1000 as in the DACP parser.
								if("string".equalsIgnoreCase(data_type_full)){
									data_type = "VARCHAR";
									data_length = "1000";
								}else{
									data_type = data_type_full;
								}
							}
							
							// A blank comment is replaced by the column name.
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
						// Non-spark rows use the labelled metadata columns; blank values become
						// "".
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
				
				// The 500-column limit applies after duplicates were removed.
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
		// Reads at most the first 10 rows of the source table. Each row becomes a VALUES tuple
		// ending with its 1-based line number, and the tuples are joined into valuesStr. Columns
		// named biselfcolumn (any case) are left out of the values and the count. Errors set
		// checkFlag false and are logged.
		int selfColumnNum = 0; 
		int colCount = 0;
		String columnName = null;
		String valuesStr = null;
		StringBuffer valuesBuf = new StringBuffer();
		try{
			String querySql =  "select * from "+schemaName+DataConstant.DATA_PERIOD+tableName;
			// getPageSql(sql, 1, 10) wraps select * in the dialect's paging form for page 1 of 10
			// rows.
			querySql = getQueryTableData(dbType, querySql);
			ResultSet rs = stmt.executeQuery(querySql);
		    ResultSetMetaData rsmd = rs.getMetaData();
			colCount = rsmd.getColumnCount();
			//关于补数用户配置中的表无智能提取字段处理start//
			for(int i=1;i<=colCount;i++){
				// Counting biselfcolumn columns first lets columnNum exclude them.
				columnName = rsmd.getColumnName(i).toLowerCase();
				if("biselfcolumn".equals(columnName)){
					selfColumnNum++;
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
					// Skipping biselfcolumn keeps each tuple aligned with the metadata column
					// list.
					if(!"biselfcolumn".equals(columnName)){
						value = rs.getString(i);
						// Both null and "" are written as SQL null.
						if(StringTools.isEmpty(value))
							valuesBuf.append("null");
						else{
							// Values are trimmed and single quotes doubled, e.g. " it's " is
							// written as 'it''s'.
							value = value.trim();
							valuesBuf.append("'");
							value = escapeSingleQuotes(value);
							valuesBuf.append(value);
							valuesBuf.append("'");
						}
						valuesBuf.append(DataConstant.DATA_COMMA);
					}
				}
				// The trailing line number fills the row_num column that the staging CREATE adds.
				valuesBuf.append(lineNum);
				valuesBuf.append("),");
			}
			// Removes the last comma; with no rows valuesStr stays unset and the staging insert is
			// skipped.
			if(StringTools.isNotEmpty(valuesBuf.toString())){
				valuesStr = valuesBuf.substring(0,valuesBuf.length()-1);
				tableConfigBean.setValuesStr(valuesStr);
			}
			// columnNum equals the selected columns minus biselfcolumn columns.
			tableConfigBean.setColumnNum(colCount - selfColumnNum);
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
		// Doubles each single quote, e.g. O'Neil becomes O''Neil, for use inside a quoted SQL
		// literal.
		if(value.indexOf("'")>-1)
     		value = value.replaceAll("'", "''");
     	return value;
	}


	private ConnectConfigBean createTmpTableByTableDirect(ConnectConfigBean connectConfigBean) {
		// Maps each direct-connect column to attribute type, filter type, SQL type, length and
		// scale without building SQL. json/jsonb/text/xml/money/clob become text; boolean,
		// interval and time become varchar(10), varchar(12) and varchar(8). Numbers become decimal
		// with a minimum length of 25, recognised dates become timestamp, and everything else
		// varchar(1000).
		int columnNum = connectConfigBean.getColumnNum();
		List<String> commentsList = connectConfigBean.getCommentsList();
		List<String> dataTypeList = connectConfigBean.getDataTypeList();
		List<String> dataLengthList = connectConfigBean.getDataLengthList();
		List<String> columnScaleList = connectConfigBean.getColumnScaleList();
		List<String> columnNameList = connectConfigBean.getColumnNameList();

		String[] typeArr = new String[columnNum];
		String[] titleArr = new String[columnNum];
		String[] columnTypeArr = new String[columnNum];
		String[] fieldArr = new String[columnNum];
		String[] filterArr = new String[columnNum];
		int[] lengthArr = new int[columnNum];
		int[] scaleArr = new int[columnNum];
		String type = null;
		String sqlType = null;
		int length = 0;

		// 字段属性信息
		// 字段别名
		String dataType = null;
		String fieldName = null;
		String titleName = null;
		String dataLength = null;
		String columnScale = null;

		// 组建各字段的类型信息
		for (int i = 0; i < columnNum; i++) {
			fieldName = columnNameList.get(i);
			titleName = commentsList.get(i);
			titleArr[i] = titleName;
			fieldArr[i] = fieldName;
			dataType = dataTypeList.get(i);
			logger.info("dataType1=" + dataType);
			// columnTypeArr starts as the source type and is overwritten by every branch below.
			columnTypeArr[i] = dataTypeList.get(i);
			// 1：标识数值型，2：标识时间，3：标识其他类型

			if ("json".equalsIgnoreCase(dataType) || "jsonb".equalsIgnoreCase(dataType)
					|| "text".equalsIgnoreCase(dataType) || "xml".equalsIgnoreCase(dataType)
					|| "money".equalsIgnoreCase(dataType) || "clob".equalsIgnoreCase(dataType)) {
				// Large or structured types are stored as text, type "3", filter "9", length 0.
				typeArr[i] = "3";
				filterArr[i] = "9";
				sqlType = "text";
				columnTypeArr[i] = sqlType;
				lengthArr[i] = 0;
				scaleArr[i] = 0;

			} else {
				if ("boolean".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(10)";
					columnTypeArr[i] = sqlType;
					lengthArr[i] = 10;
					scaleArr[i] = 0;
				} else if ("interval".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(12)";
					columnTypeArr[i] = sqlType;
					lengthArr[i] = 12;
					scaleArr[i] = 0;
				} else if ("time".equalsIgnoreCase(dataType) || "time without time zone".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(8)";
					columnTypeArr[i] = sqlType;
					lengthArr[i] = 8;
					scaleArr[i] = 0;
				} else {
					logger.info("dataType2=" + dataType);
					// getTableAttrType matches the bare type name; "1" is numeric, "2" date, "3"
					// other.
					type = getTableAttrType(dataType);
					logger.info("type=" + type);
					dataLength = dataLengthList.get(i);
					
					logger.info("dataLength=" + dataLength);
					columnScale = columnScaleList.get(i);
					logger.info("columnScale=" + columnScale);
					// 1：标识数值型，2：标识时间，3：标识其他类型
					if ("1".equals(type)) {
						// Numeric columns get filter "2"; a missing length is 25 and a missing
						// scale 3.
						typeArr[i] = "1";
						filterArr[i] = "2";
						if (StringTools.isEmpty(dataLength)) {
							dataLength = "25";
						}
						if (StringTools.isEmpty(columnScale)) {
							columnScale = "3";
						}
						// Example: length "10", scale "" gives decimal(25,3); length "38", scale
						// "2" gives decimal(38,2). A non-numeric length throws to the caller.
						if (Integer.parseInt(dataLength) < 25) {
							dataLength = "25";
						}
						// 修正字段长度
						sqlType = "decimal(" + dataLength + "," + columnScale + ")";
						columnTypeArr[i] = sqlType;
						lengthArr[i] = Integer.parseInt(dataLength);
						scaleArr[i] = Integer.parseInt(columnScale);
					} else if ("2".equals(type)) {
						// sqlType 日期存储格式
						typeArr[i] = "2";
						// Dates become timestamp with display length 25 and filter "6".
						filterArr[i] = "6";
						sqlType = "timestamp";
						columnTypeArr[i] = sqlType;
						lengthArr[i] = 25;
						scaleArr[i] = 0;
					} else {
						// 字符类型
						typeArr[i] = "3";
						filterArr[i] = "9";

						// Unlike the import path, every other type gets a fixed varchar(1000)
						// regardless of source length.
						length = 1000;
						sqlType = "varchar(" + length + ")";

						columnTypeArr[i] = sqlType;
						lengthArr[i] = length;
						scaleArr[i] = 0;
					}
				}
			}
		}
		connectConfigBean.setTypeArr(typeArr);
		connectConfigBean.setTitleArr(titleArr);
		connectConfigBean.setColumnTypeArr(columnTypeArr);
		connectConfigBean.setFieldArr(fieldArr);
		connectConfigBean.setFilterArr(filterArr);
		connectConfigBean.setLengthArr(lengthArr);
		connectConfigBean.setScaleArr(scaleArr);
		return connectConfigBean;
	}

	private TableConfigBean createTmpTableByTable(TableConfigBean tableConfigBean) {
		// Same type mapping as createTmpTableByTableDirect, but also builds the CREATE column list
		// "field type" joined by DATA_COMMA. Character columns are sized from the source instead
		// of a fixed 1000. The column names are the source names, so the staging table mirrors the
		// source table.
		int columnNum = tableConfigBean.getColumnNum();
		List<String> commentsList = tableConfigBean.getCommentsList();
		List<String> dataTypeList = tableConfigBean.getDataTypeList();
		List<String> dataLengthList = tableConfigBean.getDataLengthList();
		List<String> columnScaleList = tableConfigBean.getColumnScaleList();
		List<String> columnNameList = tableConfigBean.getColumnNameList();

		String[] typeArr = new String[columnNum];
		String[] titleArr = new String[columnNum];
		String[] columnTypeArr = new String[columnNum];
		String[] fieldArr = new String[columnNum];
		String[] filterArr = new String[columnNum];
		int[] lengthArr = new int[columnNum];
		int[] scaleArr = new int[columnNum];
		StringBuffer createSqlBuf = new StringBuffer();

		String type = null;
		String sqlType = null;
		int length = 0;
		// 字段属性信息
		// 字段别名
		String dataType = null;
		String fieldName = null;
		String titleName = null;
		String dataLength = null;
		String columnScale = null;
		// 组建建表语句
		for (int i = 0; i < columnNum; i++) {
			fieldName = columnNameList.get(i);
			titleName = commentsList.get(i);
			titleArr[i] = titleName;
			fieldArr[i] = fieldName;

			// Column names are the source field names in metadata order.
			createSqlBuf.append(fieldName);
			createSqlBuf.append(" ");

			dataType = dataTypeList.get(i);
			// 1：标识数值型，2：标识时间，3：标识其他类型
			if ("json".equalsIgnoreCase(dataType) || "jsonb".equalsIgnoreCase(dataType)
					|| "text".equalsIgnoreCase(dataType) || "xml".equalsIgnoreCase(dataType)
					|| "money".equalsIgnoreCase(dataType) || "clob".equalsIgnoreCase(dataType)) {
				typeArr[i] = "3";
				filterArr[i] = "9";
				sqlType = "text";
				columnTypeArr[i] = sqlType;
				createSqlBuf.append(sqlType);
				lengthArr[i] = 0;
				scaleArr[i] = 0;

			} else {
				if ("boolean".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(10)";
					columnTypeArr[i] = sqlType;
					createSqlBuf.append(sqlType);
					lengthArr[i] = 10;
					scaleArr[i] = 0;
				} else if ("interval".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(12)";
					columnTypeArr[i] = sqlType;
					createSqlBuf.append(sqlType);
					lengthArr[i] = 12;
					scaleArr[i] = 0;
				} else if ("time".equalsIgnoreCase(dataType) || "time without time zone".equalsIgnoreCase(dataType)) {
					typeArr[i] = "3";
					filterArr[i] = "9";
					sqlType = "varchar(8)";
					columnTypeArr[i] = sqlType;
					createSqlBuf.append(sqlType);
					lengthArr[i] = 8;
					scaleArr[i] = 0;
				} else {
					type = getTableAttrType(dataType);
					dataLength = dataLengthList.get(i);
					columnScale = columnScaleList.get(i);
					if ("1".equals(type)) {
						typeArr[i] = "1";
						filterArr[i] = "2";
						if (StringTools.isEmpty(dataLength)) {
							dataLength = "25";
						}
						if (StringTools.isEmpty(columnScale)) {
							columnScale = "3";
						}
						// 最小长度至少为 25
						if (Integer.parseInt(dataLength) < 25) {
							// A missing length is 25 and anything below 25 is raised to 25, so
							// decimal(10,2) is stored as decimal(25,2).
							dataLength = "25";
						}
						// 修正字段长度
						sqlType = "decimal(" + dataLength + "," + columnScale + ")";
						columnTypeArr[i] = sqlType;
						createSqlBuf.append(sqlType);
						lengthArr[i] = Integer.parseInt(dataLength);
						scaleArr[i] = Integer.parseInt(columnScale);
					} else if ("2".equals(type)) {
						// sqlType 日期存储格式
						typeArr[i] = "2";
						filterArr[i] = "6";
						sqlType = "timestamp";
						columnTypeArr[i] = sqlType;
						createSqlBuf.append(sqlType);
						lengthArr[i] = 25;
						scaleArr[i] = 0;

					} else {
						// sqlType 字符类型,长度在原长度上加10；没有长度时同 text
						typeArr[i] = "3";
						filterArr[i] = "9";
						// Source length plus 10, e.g. varchar(20) becomes varchar(30); no length
						// gives text with length 0.
						length = StringTools.isEmpty(dataLength) ? 0 : Integer.parseInt(dataLength) + 10;
						sqlType = length == 0 ? "text" : "varchar(" + length + ")";
						columnTypeArr[i] = sqlType;
						createSqlBuf.append(sqlType);
						lengthArr[i] = length;
						scaleArr[i] = 0;
					}
				}
			}
			// The separator is left off after the last column so ",row_num integer" can follow.
			if (i != columnNum - 1) {
				createSqlBuf.append(DataConstant.DATA_COMMA);
			}
		}
		// Saves the CREATE text and the arrays that getColumnInfo later turns into attribute
		// beans.
		tableConfigBean.setCreateSql(createSqlBuf.toString());
		tableConfigBean.setTypeArr(typeArr);
		tableConfigBean.setTitleArr(titleArr);
		tableConfigBean.setColumnTypeArr(columnTypeArr);
		tableConfigBean.setFieldArr(fieldArr);
		tableConfigBean.setFilterArr(filterArr);
		tableConfigBean.setLengthArr(lengthArr);
		tableConfigBean.setScaleArr(scaleArr);
		return tableConfigBean;

	}

	private TableConfigBean createTmpTableFormTabel(Statement stmt, String dbSchemaName, String dbTableName,
			TableConfigBean tableConfigBean) {
		// Drops and recreates <schema>.<table> with row_num, adds column comments, and only if
		// they succeed inserts the sampled rows. checkFlag ends true only when every step ran;
		// when the comments fail the table is left empty and checkFlag is false.
		try {
			String dropSql = "drop table if exists " + dbSchemaName + "." + dbTableName;
			logger.info("dropSql=" + dropSql);
			// Dropping first lets re-imports replace the previous staging table.
			stmt.execute(dropSql);

			String createSql = tableConfigBean.getCreateSql();
			String dataId = tableConfigBean.getDataId();
			String valuesStr = tableConfigBean.getValuesStr();
			createSql = createSql + ",row_num integer";
			// For example "create table s.D1_TMP(id decimal(25,0),name varchar(30),row_num
			// integer)".
			String sql = "create table " + dbSchemaName + "." + dbTableName + "(" + createSql + ")";
			logger.info("开始为" + dataId + "创建临时表！sql=" + sql);
			stmt.execute(sql);
			logger.info(dataId + "临时表创建成功！");

			logger.info("开始为" + dataId + "临时表创建注释！");
			// Comments must succeed before data is inserted.
			boolean commentsFlag = createComments(stmt, dbSchemaName, dbTableName, tableConfigBean);
			if (commentsFlag) {
				logger.info(dataId + "临时表注释创建成功！");
				if (StringTools.isNotEmpty(valuesStr)) {
					// The insert column list is the source names plus row_num, matching each tuple
					// built by queryUserConfigData.
					String[] columnNameArr = listToStringArr(tableConfigBean.getColumnNameList());
					StringBuffer columnNamesBuffer = new StringBuffer();
					for (int i = 0; i < columnNameArr.length; i++) {
						columnNamesBuffer.append(columnNameArr[i]);
						if (i != columnNameArr.length - 1) {
							columnNamesBuffer.append(DataConstant.DATA_COMMA);
						}
					}
					String columnNames = columnNamesBuffer.toString();
					columnNames = columnNames + ",row_num";
					// All sampled rows go in one multi-row INSERT.
					String insertSql = "insert into " + dbSchemaName + DataConstant.DATA_PERIOD + dbTableName + "("
							+ columnNames + ") values " + valuesStr;
					logger.info("开始为" + dataId + "临时表插入数据！insertSql=" + insertSql);
					stmt.execute(insertSql);
					logger.info(dataId + "临时表数据！");
				}
				tableConfigBean.setCheckFlag(true);
			} else {
				logger.info(dataId + "临时表注释创建失败！");
				// Comment failure leaves the table in place but reports failure.
				tableConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			tableConfigBean.setCheckFlag(false);
			logger.error("error:", e);
			logger.error("导入数据库表时创建临时表失败" + e.toString());
		}

		return tableConfigBean;
	}

	@Transactional(rollbackFor = Exception.class)
	public void saveTableInfo(TableConfigBean tableConfigBean, String attrData, String userId, String companyId)
			throws SQLException {
		// Stores a new database-table import. The state is DATA_ZERO, the storage type defaults to
		// DATA_ONE, and the modify and delete flags are zero. The config row is inserted, then
		// attributes with importType "2", all in one transaction.
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		String dataId = tableConfigBean.getDataId();
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		tableConfigBean.setDataId(dataId);
		// The import state DATA_ZERO is also what reGenerate and immediate updates reset to.
		tableConfigBean.setImportState(DataConstant.DATA_ZERO);
		String storageType = tableConfigBean.getStorageType();
		if (StringTools.isEmpty(storageType)) {
			tableConfigBean.setStorageType(DataConstant.DATA_ONE);
		}
		tableConfigBean.setStorageSpace(0);
		// 存入的是物理库的ID
		tableConfigBean.setStorageDBId(dbInfoBean.getDbId());
		// An empty classify id is stored as null.
		if (StringTools.isEmpty(tableConfigBean.getClassifyId())) {
			tableConfigBean.setClassifyId(null);
		}
		tableConfigBean.setLastUpdateTime(dateTime);
		tableConfigBean.setDelFlag(DataConstant.DATA_ZERO);
		tableConfigBean.setModifyFlag(DataConstant.DATA_ZERO);
		tableConfigBean.setCreateId(userId);
		tableConfigBean.setCreateTime(dateTime);
		tableConfigBean.setAdminId(userId);
		tableConfigBean.setAdminTime(dateTime);
		// The config row goes in before the attributes that reference its dataId.
		getDAO().insert("DataMapper.addTableConfig", tableConfigBean);

		// Attributes are saved with importType "2".
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		addAttrInfo(dataId, jsonArray, userId, dateTime, "2");
	}

	@Transactional(rollbackFor = Exception.class)
	public void saveTableInfoDirect(ConnectConfigBean connectConfigBean, String opType, String attrData, String userId,
			String companyId) throws SQLException {
		// Stores a direct-connect config with a generated table alias "t<n>", then its attributes
		// as importType "5", all in one transaction.
		String dataId = connectConfigBean.getDataId();
		if (StringTools.isEmpty(dataId)) {
			dataId = UniqueCodeUtil.queryDataId(getDAO());
		}
		connectConfigBean.setDataId(dataId);
		if (StringTools.isEmpty(connectConfigBean.getClassifyId())) {
			connectConfigBean.setClassifyId(null);
		}
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		// 表别名默认生成
		Object maxNum = getDAO().selectOne("DataMapper.queryMaxTableAliasNum", null);
		// The alias number is the current maximum plus one: a stored maximum of "7" gives t8; no
		// maximum gives t0.
		maxNum = (maxNum == null ? 0 : Math.round(Float.parseFloat(maxNum.toString()) + 1));
		String table_alias = "t" + maxNum;
		connectConfigBean.setTableAlias(table_alias);
		connectConfigBean.setHitCount(0);
		connectConfigBean.setDelFlag(DataConstant.DATA_ZERO);
		connectConfigBean.setModifyFlag(DataConstant.DATA_ZERO);
		connectConfigBean.setCreateId(userId);
		connectConfigBean.setCreateTime(dateTime);
		connectConfigBean.setAdminId(userId);
		connectConfigBean.setAdminTime(dateTime);
		// Inserted with hit count 0 and delete and modify flags zero.
		getDAO().insert("DataMapper.addConnectTableConfig", connectConfigBean);
		JSONArray jsonArray = JSONArray.parseArray(attrData);
		// Direct attributes are stored as given, with no filter normalisation or origin rows.
		addAttrInfoDirect(dataId, jsonArray, userId, dateTime, "5");
	}

	private DBInfoBean getCompanyDBInfoBean(String companyId, String userId) {
		// Looks up the company's storage database and, if missing, asks StorageDBUtil to create it
		// and looks again. The result is null when creation fails.
		boolean createFlag = false;
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		if (dbInfoBean == null) {
			createFlag = StorageDBUtil.getIntance().createCompanyDB(companyId, userId, getDAO());
			if (createFlag) {
				dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
			}
		}
		return dbInfoBean;
	}

	/**
	 * 获取查询表字段信息的语句
	 * 
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @return 查询字段信息的SQL
	 */
	private String getTablefieldSql(String dbType, String schemaName, String tableName) {
		// Delegates to the DBUtil for dbType, which knows that database's catalog query.
		DBUtil dbUtil = DBFactory.getInstance(dbType);
		return dbUtil.getQueryFieldSql(schemaName, tableName);
	}

	private String getQueryTableData(String dbType, String sql) {
		// Wraps sql in the dialect's paging form for page 1 with 10 rows.
		DBUtil dbUtil = DBFactory.getInstance(dbType);
		return dbUtil.getPageSql(sql, 1, 10);
	}

	/**
	 * 用于判别非法表和字段名称的合法性
	 * 
	 * @param tableName
	 * @return 含有非法字符时为 true
	 */
	private boolean isIllegalTableName(String tableName) {
		// Returns true when the trimmed name contains a space, single quote, comma or semicolon
		// anywhere, or "--". For example "s.t x" and "s.t;" are rejected and "s.t_x" passes. Null
		// and empty names return false; length and other characters are not checked.
		boolean isIllegal = false;
		if (StringTools.isNotEmpty(tableName)) {
			// 空格、单引号、逗号、分号或双横杠--
			String regexp = "[ ',;]+|(--)+";
			Pattern p = Pattern.compile(regexp);
			// find looks for the pattern anywhere in the name, not only a full match.
			Matcher m = p.matcher(tableName.trim());
			isIllegal = m.find();
		}
		return isIllegal;
	}

	// 创建注释语句
	private boolean createComments(Statement stmt, String schemaName, String tableName,
			TableConfigBean tableConfigBean) {
		// Adds a column comment for each of the first columnNum fields from titleArr. All
		// statements are joined into one string and run with a single execute, so the driver must
		// accept several semicolon-separated statements. Any failure returns false.
		int columnNum = tableConfigBean.getColumnNum();
		StringBuffer strSql = new StringBuffer();
		String[] fieldNameArr = tableConfigBean.getFieldArr();
		String[] titleArr = tableConfigBean.getTitleArr();
		try {
			for (int i = 0; i < columnNum; i++) {
				strSql.append("comment on column ");
				strSql.append(schemaName);
				strSql.append(".");
				strSql.append(tableName);
				strSql.append(".");
				strSql.append(fieldNameArr[i]);
				// A null title is written as the text null inside the quotes; other titles have
				// single quotes doubled.
				strSql.append(" is '");
				// 单引号转义，避免注释内容破坏语句
				strSql.append(titleArr[i] == null ? null : titleArr[i].replace("'", "''"));
				strSql.append("';");
			}
			// fieldArr and titleArr must hold at least columnNum entries.
			stmt.execute(strSql.toString());
			return true;
		} catch (Exception e) {
			logger.error("导入数据库表添加注释异常:" + e.toString());
			return false;
		}
	}

	private String getTableAttrType(String fieldType) {
		// Classifies a bare type name case-insensitively: listed numeric names return "1", names
		// in Constant.dateTypeArray return "2", anything else "3". For example "int8" gives "1"
		// and "varchar" gives "3"; a name with parentheses such as "decimal(10,2)" does not match
		// and gives "3".
		String[] numberTypeArray = {"INTEGER", "NUMBER", "NUMERIC", "LONG", "DECIMAL", "FLOAT", "SMALLINT", "REAL",
                "BIGINT", "DEC", "DOUBLE", "D", "F", "I", "INT4", "INT8", "INT16", "INT2", "INT", "DOUBLE PRECISION", "SERIAL", "BIGSERIAL", "TINYINT", "SMALLINT", "BIGINT", "MEDIUMINT"};
		String[] dateTypeArray = Constant.dateTypeArray;
		// Numbers are checked first, so a name in both lists counts as numeric.
		for (int i = 0; i < numberTypeArray.length; i++) {
			if (numberTypeArray[i].equalsIgnoreCase(fieldType)) {
				return "1";
			}
		}
		for (int i = 0; i < dateTypeArray.length; i++) {
			if (dateTypeArray[i].equalsIgnoreCase(fieldType)) {
				return "2";
			}
		}
		return "3";
	}



	/**
	 * 数据配置，保存表头信息
	 */
	private void addAttrInfo(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		// Saves the attributes of a new import in bulk. Ids are drawn for all columns at once,
		// dimension filters are normalised to "1" with dimId, and origin rows are kept for date
		// and region columns. All attributes are inserted together, then custom formulas are
		// rewritten to reference attribute ids.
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
		// queryAttrIdList returns columnNum ids, assigned by position.
		idList = UniqueCodeUtil.queryAttrIdList(getDAO(), columnNum);
		for(int i = 0; i < columnNum; i++) {
			attrConfigBean = JSONObject.toJavaObject(jsonArray.getJSONObject(i), AttrConfigBean.class);
			attrId = idList.get(i);
			
			attrConfigBean.setDataId(dataId);
			attrConfigBean.setImportType(importType);
			attrConfigBean.setAttrId(attrId);
			filterType = attrConfigBean.getFilterType();
			// Any code outside the fixed set is a dimension id: it is saved as filterType "1" with
			// dimId set, e.g. "DIM01" becomes filter "1", dimId "DIM01".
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
			// The list holds references, so the column-type changes made further down still reach
			// the rows that are bulk-inserted.
			insertList.add(attrConfigBean);
			attrClass = attrConfigBean.getAttrClass();
			fieldName = attrConfigBean.getFieldName();
			// Custom and non-custom id/name lists are kept so formula field names can be mapped to
			// attribute ids afterwards.
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)) {
				customFlag = true;
				customIdList.add(attrId);
				customNameList.add(fieldName);
			} else {
				notCustomIdList.add(attrId);
				notCustomNameList.add(fieldName);
			}
			// Date (4, 6, 7) and region (A, B, C) columns keep their original type, length and
			// scale in an origin row with change and format flags DATA_ONE.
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
				// Region columns keep the original column type; date columns are stored as
				// varchar(25) for their formatted text.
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
		// One bulk insert for all attributes, and a second one for origin rows only when there are
		// any.
		getDAO().insert("DataMapper.addAllAttrConfig", attrBean);
		if(originInsertList != null && originInsertList.size() > 0) {
			getDAO().insert("DataMapper.addAllAttrConfigOrigin", attrOriginBean);
		}
		// Formula rewriting runs after the insert, because it updates the custom rows already
		// written.
		if(customFlag) {
			changeColumnField(notCustomIdList, notCustomNameList, customIdList, customNameList);
		}
	}

	/**
	 * 作业直接导入，保存表头选项
	 */
	private void addAttrInfoDirect(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		// Bulk-saves direct-connect attributes with fresh ids, importType, dataId and admin
		// fields, without filter normalisation or origin rows.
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
		// Logs the generated SQL before the insert.
		SQLHelp.printSql(MybatisDao.getDAO(), "DataMapper.addAllAttrConfig", attrBean);
		getDAO().insert("DataMapper.addAllAttrConfig", attrBean);
	}

	/**
	 * 自定义字段的字段名按非自定义字段名转换为ID后更新
	 */
	private void changeColumnField(List<String> notCustomIdList, List<String> notCustomNameList, List<String> customIdList,
			List<String> customNameList) {
		// Rewrites each custom attribute's formula so marked references to non-custom field names
		// become those attributes' ids, and updates the field name through the updateField
		// statement.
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
			// With markers L and R around names, L price R * L qty R becomes A1*A2 when price has
			// id A1 and qty has id A2.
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
		// Saves edited attributes one by one. Dimension filters are normalised as in addAttrInfo,
		// and the origin row is kept in step when a column moves into or out of date/region
		// formatting. Existing attributes are updated and new ones inserted, and custom formulas
		// are reconciled at the end by editCustomColumn.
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
			// Non-fixed filter codes are dimension ids, saved as filter "1" with dimId.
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
			// A present attrId means the attribute exists and is updated; an empty one means a new
			// column.
			attrId = attrConfigBean.getAttrId();
			if(StringTools.isNotEmpty(attrId)) {
				attrConfigBean.setDataId(dataId);
				// An origin row exists only for attributes that were once date or region columns.
				attrConfigOriginBean = getDAO().selectOne("DataMapper.queryAttrOriginByAttrId", attrConfigBean);
				if(attrConfigOriginBean != null) {
					// Original filter not date/region: switching to date/region sets both flags to
					// DATA_ONE, and date columns go to varchar(25).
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
						// Original date/region switched away: change flag DATA_ONE, format flag
						// DATA_ZERO, and the original column type, length and scale are restored.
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
					// The origin row is updated whenever it exists, even if neither flag changed.
					getDAO().update("DataMapper.updateAttrOrigin", attrConfigOriginBean);
				} else {
					// Without an origin row, a switch to date/region creates one from the bean's
					// origin fields.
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
				// New columns get a single fresh id and are inserted before any origin row is
				// added for them.
				attrId = UniqueCodeUtil.queryAttrId(getDAO());
				attrConfigBean.setAttrId(attrId);
				attrConfigBean.setDataId(dataId);
				attrConfigBean.setImportType(importType);
				getDAO().insert("DataMapper.addAttrConfig", attrConfigBean);
				
				// Only date filters create an origin row for a new column here.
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
		// Reconciles custom formulas with the current set of custom attributes after all rows are
		// written.
		editCustomColumn(dataId, nowIdList, nowNameList);
	}

	/**
	 * 作业直接导入，编辑表头选项
	 * @throws SQLException 
	 */
	private void editAttrInfoDirect(String dataId, JSONArray jsonArray, String userId, String dateTime, String importType) throws SQLException {
		// Updates each direct-connect attribute as sent, only stamping the admin user and time.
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
		// Creates an origin row from the attribute's origin fields, with change and format flags
		// DATA_ONE. adminId and adminTime must already be set on the attribute, because they are
		// copied here.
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
		// Passes the current custom ids as a DATA_COMMA list, marks each attribute returned by
		// queryUsedAttrByAttrIds for this dataId through updateFieldNotUsed, and rewrites every
		// current custom formula to reference non-custom attribute ids.
		String nowIds = StringTools.listToStr(nowIdList, DataConstant.DATA_COMMA);
		AttrConfigBean attrConfigBean = new AttrConfigBean();
		attrConfigBean.setDataId(dataId);
		attrConfigBean.setAttrIds(nowIds);
		// The statement receives dataId and the comma-joined current custom ids.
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
		// Formula rewriting happens only when at least one custom attribute remains.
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
				// Names are mapped with the non-custom attributes currently stored for the dataId.
				fieldName = changeFieldNameByNameToId(nowNameList.get(i), notCustomNameArr, notCustomIdArr, notCustomIdList.size());
				bean = new AttrConfigBean();
				bean.setAttrId(nowIdList.get(i));
				bean.setFieldName(fieldName);
				getDAO().update("DataMapper.updateField", bean);
			}
		}
	}
	
	private String[] listToStringArr(List<String> list) {
		// Copies the list into an array of the same size and order.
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
		// Checks a replacement file against the stored non-custom attributes. The column count
		// must match, each type must be equal or one of the allowed widenings, and length and
		// scale must not exceed the stored ones. Only the first problem is reported in errInfo.
		StringBuffer errInfo = new StringBuffer();
		int errNum = 0;
		int columnNum = fileConfigBean.getColumnNum();
		String[] typeArr = fileConfigBean.getTypeArr();
		int[] lengthArr = fileConfigBean.getLengthArr();
		int[] scaleArr = fileConfigBean.getScaleArr();
		List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryNotCustomAttrConfig", dataId);
		int attrSize = attrList.size();
		// Example: a 5-column file against 6 stored attributes fails at once with both counts in
		// the message.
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
				// Allowed pairs (new vs stored): same type, number into text, date into text, and
				// date into number.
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
				// Example: stored numeric length 10 with a new length of 12 fails, reporting
				// column 1 length 12 against original 10.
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
			// The column count is checked before any per-column check.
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
		// "2" is date, "1" number, and every other code, including null, is character.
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
		// Fixed filter codes map to constant labels; any other code is looked up as a dimension id
		// and may return null when no dimension matches.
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



	private String queryDimNameByID(String id, String companyId) {
		// Looks the dimension up by id within the company; null when not found.
		String name = null;
		DimBean dim = new DimBean();
		dim.setCompanyId(companyId);
		dim.setDimId(id);
		DimBean dimBean = getDAO().selectOne("DataMapper.queryDimNameByID", dim);
		if (dimBean != null) {
			name = dimBean.getDimName();
		}
		return name;
	}

	/*
	 * 根据传入的属性ID获取各列的真实数据
	 * 
	 */
	private String getTableData(String dataId, String attrIds, Connection conn, Statement stmt, String schemaName,
			int columnNum) {
		// Reads up to 10 rows (by row_num) of the given attribute columns from the stored data
		// table and returns them as VALUES text, each tuple ending with its line number. It
		// returns null when the table is missing or no row was read; a SQLException keeps whatever
		// tuples were built before it.
		DBUtil dBUtil = DBFactory.getInstance("postgresql");
		// 判断表是否存在.如果不存在返回null
		boolean flag = dBUtil.isExistTable(schemaName, dataId.toUpperCase(), "postgresql", conn);
		// The existence check uses the postgresql dialect with the upper-cased dataId as the table
		// name.
		if (!flag) {
			return null;
		}
		// 查询的数据，只要前10条作为例子查询
		String querySql = new StringBuilder("select ").append(attrIds).append(" from ").append(schemaName)
				.append(DataConstant.DATA_PERIOD).append(dataId.toUpperCase()).append(" order by row_num asc limit 10")
				.toString();

		ResultSet rs = null;
		StringBuffer valuesStr = new StringBuffer();// insert 语句的 values 部分
		String value = null;
		try {
			// attrIds lists one column per attribute, so tuple width equals columnNum plus the
			// line number.
			rs = stmt.executeQuery(querySql);
			int lineNum = 0;
			while (rs.next()) {
				lineNum++;
				valuesStr.append("(");
				for (int i = 1; i <= columnNum; i++) {// 1开始
					value = rs.getString(i);
					if (StringTools.isEmpty(value)) {
						valuesStr.append("null");
					} else {
						valuesStr.append("'");// '2012-12-01',
						value = escapeSingleQuotes(value);// 字符串中的单引号转义
						valuesStr.append(value);
						valuesStr.append("'");
					}
					valuesStr.append(DataConstant.DATA_COMMA);
				}
				// 行的顺序号
				valuesStr.append(lineNum);
				valuesStr.append("),");
			}
		} catch (SQLException e) {
			// A failed query is only logged; the method still returns any rows read before the
			// failure.
			logger.error("导入数据库表获取源数据库数据失败:" + e.toString());
		}
		// Removes the trailing comma after the last tuple.
		if (StringTools.isNotEmpty(valuesStr.toString())) {
			return valuesStr.substring(0, valuesStr.length() - 1);
		} else {
			return null;
		}
	}

	/*
	 * 创建文件编辑临时表
	 * 
	 */
	private boolean createFileTmpTable(String companyId, String dataId, String userId, String importState) {
		// Rebuilds a file's staging table for editing from the stored data table. Generated column
		// names are used, with the origin type for attributes that have an origin, and the first
		// 10 rows are loaded. State "7" reuses an existing staging table. Returns false when there
		// is no storage database or on any error.
		boolean flag = true;// 默认成功
		DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
		Connection conn = null;
		Statement stmt = null;
		try {
			if (dbInfoBean != null) {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 获取该用户的存储数据库连接
				stmt = conn.createStatement();
				String tableName = new StringBuilder(String.valueOf(dataId)).append("_TMP").toString();
				String schemaName = dbInfoBean.getDbSchema();
				String dbType = dbInfoBean.getDbType();

				DBUtil dBUtil = DBFactory.getInstance(dbType);
				// 如果已经导入了不进行创建,防止意外造成表不存在的情况
				if ("7".equals(importState)) {
					// For state "7" an existing staging table is kept as it is; only a missing one
					// is rebuilt.
					flag = dBUtil.isExistTable(schemaName, tableName, dbType, conn);
					if (flag) {
						return flag;
					}
				}
				// The attribute rows fix both the column order and the types of the rebuilt table.
				List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryEditAttrForTmpTable", dataId);
				int columnNum = attrList.size();
				// These generated names must match ColumnUtil.getSqlColumnName for the same count,
				// which supplies the INSERT column list below.
				String[] columnNameArr = ColumnUtil.getSqlColumnNameByNum(columnNum);// 表字段名

				AttrConfigBean attrConfigBean = null;
				String originId = null;
				String attrId = null;// 注意编辑的属性ID如果有源,需要重新组装
				String columnType = null;

				StringBuffer attrIds = new StringBuffer();// 标识字段ID字符串
				StringBuffer createSql = new StringBuffer();
				for (int i = 0; i < columnNum; i++) {
					attrConfigBean = attrList.get(i);
					attrId = attrConfigBean.getAttrId();
					columnType = attrConfigBean.getColumnType();
					originId = attrConfigBean.getOriginId();
					// Attributes with an origin are read from the stored <attrId>_TMP column and
					// typed with the origin column type.
					if (StringTools.isNotEmpty(originId)) {// 有源的属性
						attrId = new StringBuilder(String.valueOf(attrId)).append("_TMP").toString();
						columnType = attrConfigBean.getOriginColumnType();
					}
					attrIds.append(attrId);
					createSql.append(columnNameArr[i]);
					createSql.append(" ");
					createSql.append(columnType);
					if (i != columnNum - 1) {// 不是最后一个字段
						attrIds.append(DataConstant.DATA_COMMA);
						createSql.append(DataConstant.DATA_COMMA);// 将所以的列逗分隔开.用于创建临时表
					}
				}
				// 查询用于动态编辑的临时表数据
				tableName = new StringBuilder(String.valueOf(schemaName)).append(DataConstant.DATA_PERIOD)
						.append(tableName).toString();
				// The data is read before the drop; the staging table has a different name from
				// the data table.
				String valuesStr = getTableData(dataId, attrIds.toString(), conn, stmt, schemaName, columnNum);
				String dropSql = new StringBuilder("drop table if exists ").append(tableName).toString();
				stmt.execute(dropSql);
				// Generated names plus row_num form the INSERT column list for the VALUES text.
				String columnNames = ColumnUtil.getSqlColumnName(columnNum);
				createSql.append(",row_num integer");
				// 创建一个临时表用于动态编辑
				String sql = new StringBuilder("create table ").append(tableName).append("(").append(createSql)
						.append(")").toString();
				stmt.execute(sql);
				columnNames = new StringBuilder(String.valueOf(columnNames)).append(",row_num").toString();
				// 插入数据
				if (StringTools.isNotEmpty(valuesStr)) {
					String insertSql = new StringBuilder("insert into ").append(tableName).append("(")
							.append(columnNames).append(") values ").append(valuesStr).toString();
					stmt.execute(insertSql);
				}
				// Success even when no rows were inserted.
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			logger.error("数据修改时创建临时表异常:" + e.toString());
			flag = false;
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
		return flag;
	}

	/*
	 * 创建表编辑临时表
	 * 
	 */
	private boolean createTableTmpTable(String companyId, String dataId, String userId, String importState) {
		// Same rebuild as createFileTmpTable for imported tables, but the staging columns use the
		// real field names. Those names then match the preview and function queries over the _TMP
		// table. The "7", "A" and "9" callers decide when this runs.
		boolean flag = true;// 默认成功
		DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
		Connection conn = null;
		Statement stmt = null;
		try {
			if (dbInfoBean != null) {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);// 获取该用户的存储数据库连接
				stmt = conn.createStatement();
				String tableName = new StringBuilder(String.valueOf(dataId)).append("_TMP").toString();
				String schemaName = dbInfoBean.getDbSchema();
				String dbType = dbInfoBean.getDbType();

				DBUtil dBUtil = DBFactory.getInstance(dbType);
				// 如果已经导入了不进行创建,防止意外造成表不存在的情况
				if ("7".equals(importState)) {
					flag = dBUtil.isExistTable(schemaName, tableName, dbType, conn);
					if (flag) {
						return flag;
					}
				}
				List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryEditAttrForTmpTable", dataId);
				int columnNum = attrList.size();

				AttrConfigBean attrConfigBean;
				String attrId;// 注意编辑的属性ID如果有源,需要重新组装
				String originId;
				String columnType;

				StringBuffer attrIds = new StringBuffer();// 标识字段ID字符串
				StringBuffer createSql = new StringBuffer();

				// 使用真实的字段名创建临时表
				String fieldName;
				StringBuffer columnNameBuffer = new StringBuffer();// 存储列名
				for (int i = 0; i < columnNum; i++) {
					attrConfigBean = attrList.get(i);
					attrId = attrConfigBean.getAttrId();
					originId = attrConfigBean.getOriginId();
					columnType = attrConfigBean.getColumnType();
					fieldName = attrConfigBean.getFieldName();
					if (StringTools.isNotEmpty(originId)) {// 有源的属性
						attrId = new StringBuilder(String.valueOf(attrId)).append("_TMP").toString();
						columnType = attrConfigBean.getOriginColumnType();
					}
					attrIds.append(attrId);
					// Each field name goes both into the CREATE text and into the INSERT column
					// list.
					createSql.append(fieldName);
					columnNameBuffer.append(fieldName);
					createSql.append(" ");
					createSql.append(columnType);
					if (i != columnNum - 1) {// 不是最后一个字段
						attrIds.append(DataConstant.DATA_COMMA);
						createSql.append(DataConstant.DATA_COMMA);// 将所以的列逗分隔开.用于创建临时表
						columnNameBuffer.append(DataConstant.DATA_COMMA);
					}
				}
				// 查询用于动态编辑的临时表数据,返回sql字段值,如('值1','值2'，'值3')
				tableName = new StringBuilder(String.valueOf(schemaName)).append(DataConstant.DATA_PERIOD)
						.append(tableName).toString();
				String valuesStr = getTableData(dataId, attrIds.toString(), conn, stmt, schemaName, columnNum);
				String dropSql = new StringBuilder("drop table if exists ").append(tableName).toString();
				logger.info("dropSql:" + dropSql);
				stmt.execute(dropSql);
				String columnNames = columnNameBuffer.toString();
				createSql.append(",row_num integer");
				// 创建一个临时表用于动态编辑
				String sql = new StringBuilder("create table ").append(tableName).append("(").append(createSql)
						.append(")").toString();
				logger.info("createSql:" + sql);
				stmt.execute(sql);
				columnNames = new StringBuilder(String.valueOf(columnNames)).append(",row_num").toString();
				// 插入数据
				if (StringTools.isNotEmpty(valuesStr)) {
					String insertSql = new StringBuilder("insert into ").append(tableName).append("(")
							.append(columnNames).append(") values ").append(valuesStr).toString();
					logger.info("insertSql:" + insertSql);
					stmt.execute(insertSql);
				}
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			logger.error("数据修改时创建临时表异常:" + e);
			flag = false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:" + e);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:" + e);
				}
			}
		}
		return flag;
	}

	/*
	 * 获取文件数据的编辑信息: 明细数据,footer数据,维度数据
	 * 
	 */
	public JSONObject getFileEditData(String proIdList, String companyId, String dataId, String userId) {
		// Loads everything the file edit page needs. It refuses while an import is running (state
		// "2"), rebuilds the staging table for states "9" and "7", and reads attributes and
		// staging rows. It adds footers, dimensions, config and the classify list. For state "7"
		// it also sets reUpload "fail" when the source file is gone.
		JSONObject json = new JSONObject();
		String importState = null;
		boolean flag = true;
		FileConfigBean fileConfigBean = getFileInfo(dataId);
		if (fileConfigBean != null) {
			importState = fileConfigBean.getImportState();
			// State "2" means an import is running; the edit is refused.
			if ("2".equals(importState)) {// 文件正在导入中
				json.put("resFlag", "fail");
				json.put("msg", "当前数据正在导入,请稍后再试！");
			} else {
				// 需要先创建临时表的导入状态
				if ("9".equals(importState) || "7".equals(importState)) {
					// Other states are expected to have a staging table already.
					flag = createFileTmpTable(companyId, dataId, userId, importState);
				}
				// 临时表存在或者创建成功
				if (flag) {
					// Reads attributes and staging rows, reformatted by filter.
					json = queryColumnInfoAndData(companyId, dataId, true);// 属性及其具体数据
					if (DataConstant.DATA_SUCCESS.equals(json.get("resFlag"))) {// 查询到数据
						JSONArray dimList = getDimData(proIdList, null);// 获取维度基础信息
						List<AttrConfigBean> attrList = (List<AttrConfigBean>) json.get("attrDatas");
						JSONArray footerDataList = getFooterData(attrList, "");// 获取footer的查询信息
						// 获取下拉框数据
						List<ClassifyBean> classifyList = queryClassifyList(null, proIdList);
						json.put("footerDatas", footerDataList);
						json.put("dimDatas", dimList);
						json.put("fileConfigBean", fileConfigBean);
						json.put("resFlag", "success");
						json.put("reUpload", "success");
						json.put("classifyList", classifyList);
						// 对文件是否存在进行判断
						if ("7".equals(importState)) {
							// Only state "7" checks that the source file still exists on the file
							// store for its mode.
							flag = UploadUtil.isFileExists(DynamicParam.FILE_HANDLE_MODE, companyId, dataId,
									fileConfigBean.getFileSuffix());
							if (!flag) {// 如果文件不存在需要重新上传
								json.put("reUpload", "fail");
							}
						}
					} else {
						json.put("resFlag", "fail");
						json.put("msg", "数据获取失败！");
					}
				} else {
					json.put("resFlag", "fail");
					json.put("msg", "数据获取失败！");
				}
			}
		} else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
		}
		return json;
	}

	/**
	 * 根据数据id获取文件信息
	 * 
	 */
	private FileConfigBean getFileInfo(String dataId) {
		return getDAO().selectOne("DataMapper.queryFileConfig", dataId);
	}

	/**
	 * 根据数据id获取数据库连接配置
	 * 
	 */
	private ConnectConfigBean getTableInfoDirect(String dataId) {
		return getDAO().selectOne("DataMapper.getConnectConfig",
				dataId);
	}

	/**
	 * 根据数据id获取数据库表信息
	 * 
	 */
	private TableConfigBean getTableInfo(String dataId) {
		return getDAO().selectOne("DataMapper.queryTableConfig", dataId);
	}

	/**
	 * 根据数据id获取接口信息
	 * 
	 */
	private ApiTableBean getOpenApiInfo(String dataId) {
		return getDAO().selectOne("DataMapper.getOpenApiInfo", dataId);
	}



	/**
	 * 功能描述 根据文件信息获取列信息列表
	 * @param  dataId
	 * @param  companyId
	 * @param  changeTitleType
	 * @param  fileConfigBean
	 * @return List<AttrConfigBean>
	 */
	public List<AttrConfigBean> queryColumnInfoByFile(String dataId,String companyId,String changeTitleType,FileConfigBean fileConfigBean){
		// Like queryColumnInfoByDataId, but when changeTitleType equals DATA_ONE each non-custom
		// attribute takes the next title from the replacement file, in order. The file must then
		// provide at least as many titles as there are non-custom attributes. Custom formulas get
		// a funcLabel (references) and a field name (marked names), and all origin fields are
		// reset to the current values.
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
		// Titles are used in order as non-custom attributes are visited.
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
			// Custom attributes get an empty name, so only non-custom ids map to real field names.
			if(Constant.DATA_ATTR_CLASS_CUSTOM.equals(attrClass)){
				fieldNameArr[i] = "";
			}
			else{
				fieldNameArr[i] = fieldName;
				// Each non-custom attribute consumes exactly one title.
				if(DataConstant.DATA_ONE.equals(changeTitleType)){
					attrConfigBean.setAttrName(titleList.get(0));
					titleList.remove(0);
				}
			}
		}
		
		// Labels come from ColumnUtil and are also used as row keys by queryColumnInfoAndData.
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
			// The stored filter "1" with a dimId is turned back into the dimension id, reversing
			// addAttrInfo's normalisation.
			if("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType) || "9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)){
				attrConfigBean.setFilterType(filterType);
			}
			else{
				attrConfigBean.setFilterType(dimId);
			}
			
			//根据类型获取类型的名称信息。
			filterType = attrConfigBean.getFilterType();
			columnFilterTypeName = getFilterTypeName(filterType,companyId);
			
			// A dimension with no name falls back to "2" for decimal columns and "9" for all
			// others.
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
				// funcLabel holds the formula with attribute ids replaced by label references;
				// fieldName holds it with marked field names.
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
		// Loads all attributes of a dataId and prepares them for display. Each gets a label from
		// ColumnUtil, its dimension id restored as filter type with a name looked up, custom
		// formulas converted to label and field-name forms, and origin fields reset to the current
		// values.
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
			// The fixed codes stay; anything else (normally the stored "1") becomes dimId.
			if("2".equals(filterType) || "4".equals(filterType) || "6".equals(filterType) || "7".equals(filterType) || "9".equals(filterType) || "A".equals(filterType) || "B".equals(filterType) || "C".equals(filterType)){
				attrConfigBean.setFilterType(filterType);
			}
			else{
				attrConfigBean.setFilterType(dimId);
			}
			
			//根据类型获取类型的名称信息。
			filterType = attrConfigBean.getFilterType();
			columnFilterTypeName = getFilterTypeName(filterType,companyId);
			
			// A missing name falls back as in queryColumnInfoByFile: decimal columns to "2", all
			// others to "9".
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
		// Loads the edit page data for an imported table. It refuses during import, requires the
		// source DB config to still exist, and rebuilds staging for states "9", "7" and "A". It
		// adds footers (type "2", including field names), dimensions, the DB name and the classify
		// list.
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
				// A missing source DB config blocks editing with a message.
				DBConfigBean dbConfigBean = getDAO().selectOne("DBMapper.getDBInfo",dbId);
				if(dbConfigBean != null){
					//这些导入状态需要重新创建临时表
					if("9".equals(importState) || "7".equals(importState) || "A".equals(importState)){
						// These states need the staging table rebuilt from stored data.
						flag = createTableTmpTable(companyId,dataId,userId,importState);
					}
					if(flag){
						json = queryColumnInfoAndData(companyId,dataId,true);
						if(DataConstant.DATA_SUCCESS.equals(json.get("resFlag"))){
							List<ClassifyBean> classifyList = null;
							JSONArray dimList = getDimData(proIdList,null);
							
							//获取原attr信息，并生成footerDatas，用于描述信息展示，并传递该信息到前台。
							List<AttrConfigBean> attrList = (List<AttrConfigBean>) json.get("attrDatas");
							// Footer type "2" puts the field name before the description.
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
		// Reformats preview rows by saved filter: fixed codes go through changeCommonFilter, and
		// dimension columns get labels from the column's raw staging values. There is one staging
		// read per dimension column.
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
				// Code "9" passes through changeCommonFilter unchanged.
				columnDataList = changeCommonFilter(filterType,columnLabel,columnDataList);
			}
			else{
				fieldName = attrConfigBean.getFieldName();
				// Dimension keys are read from the staging table by field name, not taken from the
				// rows.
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
		// Reformats the column in place in every row; empty values are left as they are.
		JSONObject dataObject = null;
		String value = null;
		
		for(int i = 0; i < columnDataList.size(); i++){
			dataObject = columnDataList.getJSONObject(i);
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
			// Values DateUtil recognises become yyyy-MM, yyyy-MM-dd or yyyy-MM-dd HH:mm:ss;
			// unrecognised values pass through. Numbers lose trailing zeros, e.g. "12.500" becomes
			// "12.5", and region codes use FormatUtil.changeAddress.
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
			// Region codes A, B and C each select a different address format.
			str = FormatUtil.changeAddress(filterType,str);
		}
		
		return str;
	}
	
	
	/** 是否数值列（java.sql.Types：BIGINT 及 NUMERIC 至 DOUBLE） */
	private boolean isNumberType(int typeNum){
		// NUMERIC to DOUBLE is the range 2 to 8 in java.sql.Types, which covers DECIMAL, INTEGER,
		// SMALLINT, FLOAT and REAL; TINYINT and BIT are not counted.
		return typeNum == Types.BIGINT || (typeNum >= Types.NUMERIC && typeNum <= Types.DOUBLE);
	}
	
	/**
	 * 功能描述 去掉小数点后面的0
	 * @param  s
	 * @return String
	 */
	private String subZeroAndDot(String s){
		// Only a value with DATA_PERIOD after its first character is trimmed: trailing zeros go,
		// then a dangling dot, e.g. "12.500" becomes "12.5", "3.000" becomes "3", and "100" is
		// unchanged.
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
		// Builds "attrId as label" items joined by DATA_COMMA, with labels from ColumnUtil in
		// attribute order.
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
		// Loads attributes and up to all staging rows (temp) or 10 stored rows, keys each value by
		// its ColumnUtil label, XML-escapes it and applies the filter conversions. resFlag "fail"
		// covers any error, including a missing storage database.
		JSONObject json = new JSONObject();
		List<AttrConfigBean> attrList = queryColumnInfoByDataId(dataId,companyId);
		int columnNum = attrList.size();
		// These labels match the columnLabel set on each attribute, so changeColumnDataByFilter
		// finds the values.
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
			// temp reads <dataId>_TMP by field names; otherwise the stored table is read by
			// attribute-id columns.
			if(temp){
				fieldNames = getTempFieldName(dataId,attrList);
				querySql = new StringBuilder("select ").append(fieldNames).append(" from ").append(dbInfoBean.getDbSchema()).append(DataConstant.DATA_PERIOD).append(dataId).append("_TMP").append(" order by row_num asc").toString();
			}
			else{
				// The stored data table has one column per attribute id.
				fieldNames = getAttrIds(attrList);
				querySql = new StringBuilder("select ").append(fieldNames).append(" from ").append(dbInfoBean.getDbSchema()).append(DataConstant.DATA_PERIOD).append(dataId).append(" limit 10").toString();
			}
			
			rs = stmt.executeQuery(querySql);
			while(rs.next()){
				columnDataObject = new JSONObject();
				for(int i = 1; i <= columnNum; i++){
					name = columnNameList.get(i - 1);
					// Values are read by position, in the same order as the select list.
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
			// Returns the column count, the attribute beans and the reformatted rows.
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
		// Builds one footer entry per attribute keyed by label. The desc is "名称: <field><br>" when
		// type is "2", followed by "描述: <name>" when a name exists, so it may be empty.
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
			attrConfigBean = attrList.get(i);
			columnLabel = attrConfigBean.getColumnLabel();
			attrName = attrConfigBean.getAttrName();
			feildName = attrConfigBean.getFieldName();
			
			// Only type "2" (tables) shows the field name.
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



	
	private String getTempFieldName(String dataId, List<AttrConfigBean> attrList){
		// Builds "field as label" items for reading the staging table. Custom formulas have their
		// markers stripped so they run as SQL over staging columns, and labels come from
		// ColumnUtil in attribute order.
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
		
		// Labels are generated for the full attribute list, custom attributes included.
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
				// Plain field names are used unchanged; only formulas carry markers.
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
		// Replaces each non-empty attribute id (used as a regex) with its marked field name. Ids
		// are applied in array order, and a custom attribute's empty name gives just the two
		// markers.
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
		// Replaces each non-empty attribute id with DATA_REPLACEALL_REFERENCE plus its label,
		// giving the reference form the formula editor uses.
		for (int i = 0; i < listSize; i++) {
			if(StringTools.isNotEmpty(attrIdArr[i])){
				fieldName = fieldName.replaceAll(attrIdArr[i], DataConstant.DATA_REPLACEALL_REFERENCE+columnLabelArr[i]);
			}
		}
		return fieldName;
	}
	//将带左右标记的字段名替换回属性编码，并去掉剩余的左右标记
	private String changeFieldNameByNameToId(String fieldName, String[] fieldNameArr, String[] attrIdArr, int listSize) {
		// Turns marked field names back into attribute ids, then strips any markers left over.
		// With markers L and R, L price R*2 becomes A1*2 when price has id A1.
		for (int i = 0; i < listSize; i++) {
			if(StringTools.isNotEmpty(fieldNameArr[i])){
				fieldName = fieldName.replaceAll(DataConstant.DATA_FILENAME_REPLACEALL_LEFT+fieldNameArr[i]+DataConstant.DATA_FILENAME_REPLACEALL_RIGHT, 
						attrIdArr[i]);
			}
		}
		// Leftover markers around names with no id mapping are removed.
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
		// Saves an edited file import. It refuses during import, blocks a type switch (DATA_FOUR)
		// when the data is already used in links or reports, and sets the import state. It keeps
		// the stored suffix when none was sent, updates the config, then edits attributes with
		// importType "1", all in one transaction.
		JSONObject json = new JSONObject();
		
		String dataId = fileConfigBean.getDataId();
		String importStateType = fileConfigBean.getImportStateType();
		String fileSuffix = fileConfigBean.getFileSuffix();
		
		FileConfigBean fileBean = getFileInfo(dataId);
		String importState = null;
		if (fileBean != null) {
			importState = fileBean.getImportState();
			// State "2" blocks saving while an import is running.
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
					// A metric-type switch is refused when queryUseData finds any use of this
					// dataId.
					if (DataConstant.DATA_FOUR.equals(importStateType)) {
						boolean useFlag = queryUseData(dataId);
						if (useFlag) {
							json.put("resFlag", "fail");
							json.put("msg", "您切换了指标类型，由于该数据已经被使用到数据连接或者制作报表中了，故无法保存数据！");
							return json;
						}
					}
					// Import-state type DATA_ONE or DATA_FOUR, or a stored state "7", sets the
					// state to DATA_ONE; otherwise the stored state is kept.
					fileConfigBean.setImportState(DataConstant.DATA_ONE);
				} else {
					fileConfigBean.setImportState(importState);
				}

				if (StringTools.isEmpty(fileConfigBean.getClassifyId())) {
					fileConfigBean.setClassifyId(null);
				}
				// A blank suffix means no new file, so the stored suffix is kept.
				if (StringTools.isEmpty(fileSuffix)) {
					fileConfigBean.setFileSuffix(fileBean.getFileSuffix());
				}
				// The config update runs before the attribute edits, in the same transaction.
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
		// True when DataMapper.queryUseDataByDataId returns any row for the dataId.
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
		// Saves an edited direct-connect config. Blank incoming fields fall back to the stored
		// ones; alias, creator and create time always come from the stored row; modifyFlag is set
		// to DATA_ONE. Attribute rows are then updated as sent.
		JSONObject json = new JSONObject();

		String dataId = connectConfigBean.getDataId();
		ConnectConfigBean tableBean = getTableInfoDirect(dataId);
		if (tableBean != null) {
			// Each optional field is filled from the stored row when the request leaves it blank.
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

			// Alias and creation data never change on edit.
			connectConfigBean.setTableAlias(tableBean.getTableAlias());
			connectConfigBean.setCreateId(tableBean.getCreateId());
			connectConfigBean.setCreateTime(tableBean.getCreateTime());
			
			String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
			connectConfigBean.setAdminId(userId);
			connectConfigBean.setAdminTime(dateTime);
			
			// modifyFlag DATA_ONE marks the config as edited.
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
		// Saves an edited table import. It refuses during import, defaults the storage type from
		// the stored row, blocks type switches on used data and sets the import state. It updates
		// the config and edits attributes with importType "2", or "6" for interface-created
		// tables.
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

				// Immediate update ("I") also sets nextUpdateTime to "-1".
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
				// Tables whose interfaceFlag is DATA_ONE store attributes with importType "6", the
				// same as DACP saves.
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
		// Restores a table import's generated settings through updateReGenerate. It refuses while
		// importing and when the source DB config no longer exists.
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
				// getDBName returns null when the DB config row is gone.
				if(StringTools.isEmpty(dataBaseName)){
					json.put("resFlag", "fail");
					json.put("msg", "重新生成设置失败，数据库源已被删除！");
					
				}else{
					//恢复数据
					getDAO().update("DataMapper.updateReGenerate", dataId);
					// The mapper update does the actual reset.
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
		// Deletes a file import. It refuses during import and drops the storage table (and the
		// _TMP table unless the state is "9"). It flags the config deleted, removes sharing and
		// recomputes the company's used space.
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
					// State "9" drops only the data table; other states drop the data table and
					// its staging table.
					delCompanyTable(companyId, dataId, false);	
				} else {
					delCompanyTable(companyId, dataId, true);
				}
				// The config row is flagged deleted rather than removed.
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
		// Deletes a table import like delFileData, but flags the config, removes sharing and
		// recomputes space only when the drop succeeded.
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
				// A failed drop leaves the config untouched and reports "数据删除失败".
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
		// Flags a direct-connect config and its view tables as deleted. No storage tables exist
		// for this type, so nothing is dropped.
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
				// Marks the transaction rollback-only so the first update is undone even though
				// the method returns normally with resFlag "fail".
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				json.put("resFlag", "fail");
				json.put("msg", "数据删除失败！");
				return json;
			}

			json.put("resFlag", "success");
			json.put("msg", "数据删除成功！");
		}else {
			json.put("resFlag", "fail");
			json.put("msg", "该数据信息可能已被删除,无法查询该数据信息！");
		}

		return json;
	}



  /**
   * 删除报表视图
   */
  @Transactional(rollbackFor = Exception.class) public JSONObject delTableView(String dataId) {
    // Flags a report view deleted and removes its sharing rows in one transaction.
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
    // Deletes open-API data: it refuses during import, drops only the main storage table, and on
    // success flags the config, removes sharing and recomputes used space.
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
        // temp false: API data has no staging table to drop.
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
    // Drops the storage table for dataId and, when temp is true, also <dataId>_TMP. With temp true
    // only the _TMP drop decides the result.
    DBInfoBean dbInfo = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);

    // The main table is dropped first, then the name switches to the staging table.
    if (temp) {
      delTable(dataId, dbInfo);
      dataId = dataId + "_TMP";
    }

    return delTable(dataId, dbInfo);
  }

  /**
   * 删除数据表
   */
  private boolean delTable(String dataId, DBInfoBean dBInfoBean) {
    // Drops one table from the storage database if it exists. It returns true when the table was
    // dropped or was already absent, and false for a missing db or id or any error.
    boolean resFlag = false;

    if (dBInfoBean == null || StringTools.isEmpty(dataId)) {
      return resFlag;
    }
    boolean tableExists = false;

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
      // The name is lower-cased before the existence check and the drop.
      tableName = tableName.toLowerCase();
      tableExists = dBUtil.isExistTable(owner, tableName, dbType, conn);
      if (tableExists) {
        sql = dBUtil.getDropTableSql(owner, tableName);
        stmt.executeUpdate(sql);
      }
      // Reaching here means there was no error, whether or not a drop ran.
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
    // Loads view-page data by type: "1" file, "2" table, "4" open API, "5" direct connect, "7"
    // report view. Each branch fetches the config and turns codes into display names, then
    // attaches the column model for the grid. Imports in progress and missing rows give resFlag
    // "fail" with a message.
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
          // Immediate update shows "无" for next time and storage; update-once shows "无" for
          // storage, and for next time when it is DATA_MINUS_ONE.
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
          // Split type and update period are replaced by their display names.
          String splitName = getSplitTypeName(splitType);

          tableConfigBean.setSplitType(splitName);

          String updatePeriodName = getUpdatePeriodName(updatePeriod);
          tableConfigBean.setUpdatePeriod(updatePeriodName);

          String splitPostfix = tableConfigBean.getSplitPostfix();
          // A stored split postfix replaces "$" so the page shows the actual table name.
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

          // API params are shown as "name:rule" pairs joined by commas, or "无" when there are
          // none.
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

      // Direct connects have no import state to check.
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
      // A report view lists its tables and join fields as comma-joined text.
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
        // Removes the trailing comma; an empty list stays "".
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
    return getDAO().selectList("DataMapper.getAllViewTableName", viewId);
  }

  private List<TableViewConfigBean> getAllViewJoinName(String viewId){
    return getDAO().selectList("DataMapper.getAllViewJoinName", viewId);
  }

  /**
   * DATA_ONE means history is deleted before storing; any other value, null included, is shown as
   * keeping history.
   */
  private String getStorageTypeName(String storageType) {
    String storageName = "";
    if (DataConstant.DATA_ONE.equals(storageType)) {
      storageName = "存入前删除历史数据";
    } else {
      storageName = "存入前保留历史数据";
    }

    return storageName;
  }

  /**
   * "1" monthly, "2" daily, anything else "其他".
   */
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

  /**
   * "1" split by city, "2" by other info, "A" by other field, anything else not split.
   */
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

  /**
   * Codes DATA_ZERO to DATA_FOUR map to labels; an unknown code gives "".
   */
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

  /**
   * I, S, D, W, M map to labels; an unknown code gives "".
   */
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

  /**
   * Builds grid columns from used attributes: label from attrName, name as the lower-cased
   * attribute id, plus the filter code. The names match the row keys produced by
   * queryColumnDataList.
   */
  private JSONObject getViewDataColModel(String dataId) {
    JSONObject json = new JSONObject();
    AttrConfigBean attrConfigBean = null;
    JSONObject colModelObject = null;
    JSONArray colModelList = new JSONArray();

    List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryUsedAttrConfig", dataId);

    int columnNum = attrList.size();
    for (int i = 0; i < columnNum; i++) {
      attrConfigBean = attrList.get(i);

      // Only attributes marked DATA_USED appear.
      if (DataConstant.DATA_USED.equals(attrConfigBean.getIsUsed())) {
        colModelObject = new JSONObject();

        colModelObject.put("label", attrConfigBean.getAttrName());
        // The lower-cased id matches the lower-cased result labels used as row keys.
        colModelObject.put("name", attrConfigBean.getAttrId().toLowerCase());
        colModelObject.put("filter", attrConfigBean.getFilterType());

        colModelList.add(colModelObject);
      }
    }

    json.put("colModelList", colModelList);
    return json;
  }
  /**
   * Same as getViewDataColModel for a report view, including every attribute without a used check.
   */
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


	
	
	/**
	 * 获得数据列表
	 */
	public JSONObject queryColumnDataList(String companyId, String userId, String type, String dataId, String zsCount, int page, int rows) {
		// Returns one grid page of stored data. Type "5" reads the source table through its
		// connect DB, using field names aliased to attribute ids and the dialect's date
		// formatting; other types read the storage table by attribute-id columns. Each used
		// dimension attribute gets an IN restriction from the user's dimension codes. Total, page
		// count and rows are returned, with a jqGridError row for no data or failure.
		JSONObject json = new JSONObject();
		List<HashMap<String, String>> resultHashMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMapError = new HashMap<String, String>();
		List<AttrConfigBean> attrList = this.getDAO().selectList("DataMapper.queryUsedAttrConfig", dataId);
		int columnNum = attrList.size();
		AttrConfigBean attrConfigBean = null;
		StringBuffer fieldNames = new StringBuffer();
		String attrId = null;
		String filterType = null;
		String dimId = null;
		String fieldName = null;
		String attrType = null;
		String expression = null;
		DBInfoBean connectDBInfo = null;
		// Only direct connects read from the source database.
		if ("5".equals(type)) {
			connectDBInfo = getConnectDBInfo(dataId, "5");
		}
		// Starting with "where 1=1" lets each dimension restriction be appended as " and …".
		StringBuilder dimCondition = new StringBuilder(" where 1=1");
		for (int i = 0; i < columnNum; i++) {
			attrConfigBean = attrList.get(i);
			if (DataConstant.DATA_USED.equals(attrConfigBean.getIsUsed())) {
				String currDimId = attrConfigBean.getDimId();
				if (StringTools.isNotEmpty(currDimId)) {
					String[] dimCodeArray = dataViewModule.getDimAuthorityCodeArray(currDimId, userId);
					// A dimension with no codes for the user adds no restriction.
					if (dimCodeArray != null && dimCodeArray.length > 0) {
						String currAttrId = attrConfigBean.getAttrId();
						String dbType = "";
						if ("5".equals(type)) {
							currAttrId = attrConfigBean.getFieldName();
							dbType = connectDBInfo.getDbType();
						}
						dimCondition.append(" and ").append(currAttrId).append(" in(");
						// Spark numeric columns drop a trailing A, B or C from each code and list
						// them unquoted; other cases use StringTools.arryToStr.
						if (dbType.equalsIgnoreCase("spark") && "1".equals(attrConfigBean.getAttrType())) {
							for (String dimCode : dimCodeArray) {
								dimCondition.append(dimCode.replaceAll("[ABC]{1}$", ""));
								dimCondition.append(",");
							}
							dimCondition.setLength(dimCondition.length()-1);
						} else {
							// dbType is "" for types other than "5", so these always use
							// arryToStr.
							String dimCodeStr = StringTools.arryToStr(dimCodeArray);
							dimCondition.append(dimCodeStr);
						}
						dimCondition.append(")");
					}
				}
				attrId = attrConfigBean.getAttrId();
				fieldName = attrConfigBean.getFieldName();
				if ("5".equals(type)) {
					attrType = attrConfigBean.getAttrType();
					if ("2".equals(attrType)) {
						expression = attrConfigBean.getExpression();
						// Date columns on a direct connect are formatted by the source dialect
						// using the attribute's expression.
						fieldNames.append(DBFactory.getInstance(connectDBInfo.getDbType()).getFormatDateFun(expression, fieldName));
					} else {
						fieldNames.append(fieldName);
					}
					fieldNames.append(" as ");
					fieldNames.append(attrId);
				} else {
					// Stored tables have one column per attribute id.
					fieldNames.append(attrId);
				}
				if (i != columnNum - 1) {
					fieldNames.append(DataConstant.DATA_COMMA);
				}
				// Labels become lower-cased ids, matching the row keys.
				attrConfigBean.setColumnLabel(attrId.toLowerCase());
				filterType = attrConfigBean.getFilterType();
				dimId = attrConfigBean.getDimId();
				// Dimension attributes get their dimId as filter type, so changeViewDataByFilter
				// treats them as dimensions.
				if (!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType)
						 && !"7".equals(filterType) && !"9".equals(filterType) 
						 && !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
					attrConfigBean.setFilterType(dimId);
				} else {
					attrConfigBean.setFilterType(filterType);
				}
			}
		}
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		JSONObject columnDataObject = null;
		JSONArray columnDataList = new JSONArray();
		boolean tableExists = true;
		try {
			// Stored tables are checked for existence with the postgresql dialect; a missing table
			// gives jqGridError "true".
			if ("5".equals(type)) {
				conn = StorageDBUtil.getIntance().getConnection(connectDBInfo);
			} else {
				conn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
				DBUtil dBUtil = DBFactory.getInstance("postgresql");
				tableExists = dBUtil.isExistTable(dbInfoBean.getDbSchema(), dataId, "postgresql", conn);
			}
			stmt = conn.createStatement();
			if (tableExists) {
				String querySql = null;
				// File data is ordered by row_num; other stored types by record_num descending,
				// then row_num; direct connects are unordered.
				if ("1".equals(type)) {
					querySql = new StringBuilder("select ").append(fieldNames.toString())
							.append(" from ").append(dbInfoBean.getDbSchema()).append(".").append(dataId)
							.append(dimCondition.toString())
							.append(" order by row_num").toString();
				} else if ("5".equals(type)) {
					querySql = new StringBuilder("select ").append(fieldNames.toString())
							.append(" from ").append(connectDBInfo.getDataTable())
							.append(dimCondition.toString())
							.toString();
				} else {
					querySql = new StringBuilder("select ").append(fieldNames.toString())
							.append(" from ").append(dbInfoBean.getDbSchema()).append(".").append(dataId)
							.append(dimCondition.toString())
							.append(" order by record_num desc, row_num").toString();
				}
				// Only direct connects count rows here; other types use the zsCount passed in.
				if ("5".equals(type)) {
					StringBuilder cntSql = new StringBuilder();
					cntSql.append("select count(*) from (").append(querySql).append(") t");
					rs = stmt.executeQuery(cntSql.toString());
					while (rs.next()) {
						zsCount = rs.getString(1);
					}
				}
				json.put("total", zsCount);
				json.put("pagesize", rows);
				json.put("page", page);
				// Example: 45 rows with 10 per page gives 4 full pages plus a remainder, so
				// totalPages is 5. rows must be positive.
				int cntNumInt = StringTools.convertIntoInt(zsCount, 1);
				int totalPages = cntNumInt / rows;
				if (cntNumInt % rows != 0) {
					totalPages++;
				}
				json.put("totalPages", totalPages);
				if ("5".equals(type)) {
					// Paging uses the dialect of whichever database is being read.
					querySql = DBFactory.getInstance(connectDBInfo.getDbType()).getPageSql(querySql, page, rows);
				} else {
					querySql = DBFactory.getInstance(dbInfoBean.getDbType()).getPageSql(querySql, page, rows);
				}
				logger.info(new StringBuilder("**********sql*********").append(querySql).toString());
				rs = stmt.executeQuery(querySql);
				String name = null;
				String value = null;
				ResultSetMetaData rsmd = rs.getMetaData();
				while (rs.next()) {
					columnDataObject = new JSONObject();
					for(int k=1; k<=columnNum; k++){
						name = rsmd.getColumnLabel(k).toLowerCase();
						// A biselfcolumn column from a source table is left out of direct-connect
						// rows.
						if ("5".equals(type) && "biselfcolumn".equals(name)) {
							continue;
						}
						value = rs.getString(k);
						if (StringTools.isNotEmpty(value)) {
							value = xmlEncode(value);
							// 只有数值列去掉小数末尾的 0
							if (isNumberType(rsmd.getColumnType(k))) {
								value = subZeroAndDot(value);
							}
						}
						columnDataObject.put(name,value);
					}
					columnDataList.add(columnDataObject);
				}
				// An empty page returns a single jqGridError "noData" row instead of data.
				if (columnDataList.size() > 0) {
					columnDataList = changeViewDataByFilter(attrList, columnDataList, companyId);
					json.put("rows", columnDataList);
				} else {
					hashMapError.put("jqGridError", "noData");
					resultHashMapList.add(hashMapError);
					json.put("rows", resultHashMapList);
				}
			} else {
				// A missing storage table is reported like an error.
				hashMapError.put("jqGridError", "true");
				resultHashMapList.add(hashMapError);
				json.put("rows", resultHashMapList);
			}
		} catch(Exception e) {
			// Any error gives the jqGridError "true" row and a logged message.
			hashMapError.put("jqGridError", "true");
			resultHashMapList.add(hashMapError);
			json.put("rows", resultHashMapList);
			logger.error(new StringBuilder("数据生成后查看列表获取失败:").append(e.toString()).toString());
		} finally {
			if(stmt!=null){
		       try{
		            stmt.close();
		        } catch (Exception e){
		            logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
		        }
		    }  
		    if(conn!=null){
		        try{
		        	conn.close();
		        } catch (Exception e){
		        	logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
		        }
		    }  
		}
		return json;
	}

	/**
	 * 获得视图数据列表
	 */
	public JSONObject queryTableViewColumnDataList(String companyId, String userId, String type, String viewId, String zsCount, int page, int rows) {
		// Like queryColumnDataList for a report view spanning several tables. Each field is
		// qualified with its table's dataId alias, the tables are listed comma-separated, and they
		// are joined by getJoinSql when there is more than one. Dimension restrictions are added,
		// and every call counts rows and pages through the view's connect DB.
		JSONObject json = new JSONObject();
		List<HashMap<String, String>> resultHashMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMapError = new HashMap<String, String>();
		List<AttrConfigBean> attrList = this.getDAO().selectList("DataMapper.queryViewAttrConfig", viewId);
		int columnNum = attrList.size();
		AttrConfigBean attrConfigBean = null;
		StringBuffer fieldNames = new StringBuffer();
		String dataId = null;
		String attrId = null;
		String filterType = null;
		String dimId = null;
		String fieldName = null;
		String attrType = null;
		String expression = null;
		// A report view always reads through its own connect DB.
		DBInfoBean connectDBInfo = getConnectDBInfo(viewId, "7");
		// Unlike the single-table query, this has no "where" prefix; one is added below depending
		// on joins.
		StringBuilder dimCondition = new StringBuilder();
		for (int i = 0; i < columnNum; i++) {
			attrConfigBean = attrList.get(i);
			String currDimId = attrConfigBean.getDimId();
			if (StringTools.isNotEmpty(currDimId)) {
				String[] dimCodeArray = dataViewModule.getDimAuthorityCodeArray(currDimId, userId);
				if (dimCodeArray != null && dimCodeArray.length > 0) {
					String currAttrId = attrConfigBean.getAttrId();
					String dbType = "";
					if ("5".equals(type)) {
						currAttrId = attrConfigBean.getFieldName();
						dbType = connectDBInfo.getDbType();
					}
					dimCondition.append(" and ").append(currAttrId).append(" in(");
					if (dbType.equalsIgnoreCase("spark") && "1".equals(attrConfigBean.getAttrType())) {
						for (String dimCode : dimCodeArray) {
							dimCondition.append(dimCode.replaceAll("[ABC]{1}$", ""));
							dimCondition.append(",");
						}
						dimCondition.setLength(dimCondition.length()-1);
					} else {
						String dimCodeStr = StringTools.arryToStr(dimCodeArray);
						dimCondition.append(dimCodeStr);
					}
					dimCondition.append(")");
				}
			}
			dataId = attrConfigBean.getDataId();
			attrId = attrConfigBean.getAttrId();
			// Example: dataId D1 and field amount give D1.amount, matching the "table D1" alias
			// from getTableSql.
			fieldName = new StringBuilder(String.valueOf(dataId)).append(".").append(attrConfigBean.getFieldName()).toString();
			attrType = attrConfigBean.getAttrType();
			if ("2".equals(attrType)) {
				expression = attrConfigBean.getExpression();
				fieldNames.append(DBFactory.getInstance(connectDBInfo.getDbType()).getFormatDateFun(expression, fieldName));
			} else {
				fieldNames.append(fieldName);
			}
			fieldNames.append(" as ");
			fieldNames.append(attrId);
			if (i != columnNum - 1) {
				fieldNames.append(DataConstant.DATA_COMMA);
			}
			attrConfigBean.setColumnLabel(attrId.toLowerCase());
			filterType = attrConfigBean.getFilterType();
			dimId = attrConfigBean.getDimId();
			if (!"2".equals(filterType) && !"4".equals(filterType) && !"6".equals(filterType)
					 && !"7".equals(filterType) && !"9".equals(filterType) 
					 && !"A".equals(filterType) && !"B".equals(filterType) && !"C".equals(filterType)) {
				attrConfigBean.setFilterType(dimId);
			} else {
				attrConfigBean.setFilterType(filterType);
			}
		}
		// One entry per source table of the view.
		List<TableViewConfigBean> dataIdList = this.getDAO().selectList("DataMapper.queryViewDataId", viewId);
		String tableSql = getTableSql(dataIdList);
		String joinSql = "";
		// A single table needs no join condition.
		if (dataIdList.size() != 1) {
			joinSql = getJoinSql(dataIdList, viewId);
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		JSONObject columnDataObject = null;
		JSONArray columnDataList = new JSONArray();
		try {
			conn = StorageDBUtil.getIntance().getConnection(connectDBInfo);
			stmt = conn.createStatement();
			// The FROM clause lists the tables comma-separated; the join condition goes in WHERE.
			String querySql = new StringBuilder("select ").append(fieldNames.toString())
					.append(" from ").append(tableSql).toString();
			if (joinSql.length() > 0) {
				querySql = new StringBuilder(querySql).append(" where ").toString();
				querySql = new StringBuilder(querySql).append(joinSql).toString();
				if (dimCondition.length() > 0) {
					querySql = new StringBuilder(querySql).append(dimCondition).toString();
				}
			} else if (dimCondition.length() > 0) {
				// Without joins, dimension restrictions still need a WHERE clause.
				querySql = new StringBuilder(querySql).append(" where 1=1").append(dimCondition).toString();
			}
			StringBuilder cntSql = new StringBuilder();
			cntSql.append("select count(*) from (").append(querySql).append(") t");
			// Counts rows over the full query before paging.
			rs = stmt.executeQuery(cntSql.toString());
			while (rs.next()) {
				zsCount = rs.getString(1);
			}
			json.put("total", zsCount);
			json.put("pagesize", rows);
			json.put("page", page);
			int cntNumInt = StringTools.convertIntoInt(zsCount, 1);
			int totalPages = cntNumInt / rows;
			if (cntNumInt % rows != 0) {
				totalPages++;
			}
			json.put("totalPages", totalPages);
			querySql = DBFactory.getInstance(connectDBInfo.getDbType()).getPageSql(querySql, page, rows);
			rs = stmt.executeQuery(querySql);
			String name = null;
			String value = null;
			ResultSetMetaData rsmd = rs.getMetaData();
			while (rs.next()) {
				columnDataObject = new JSONObject();
				for(int k=1; k<=columnNum; k++){
					name = rsmd.getColumnLabel(k).toLowerCase();
					if ("5".equals(type) && "biselfcolumn".equals(name)) {
						continue;
					}
					value = rs.getString(k);
					if (StringTools.isNotEmpty(value)) {
						value = xmlEncode(value);
						// 只有数值列去掉小数末尾的 0
						if (isNumberType(rsmd.getColumnType(k))) {
							value = subZeroAndDot(value);
						}
					}
					columnDataObject.put(name,value);
				}
				columnDataList.add(columnDataObject);
			}
			if (columnDataList.size() > 0) {
				columnDataList = changeViewDataByFilter(attrList, columnDataList, companyId);
				json.put("rows", columnDataList);
			} else {
				hashMapError.put("jqGridError", "noData");
				resultHashMapList.add(hashMapError);
				json.put("rows", resultHashMapList);
			}
		} catch(Exception e) {
			hashMapError.put("jqGridError", "true");
			resultHashMapList.add(hashMapError);
			json.put("rows", resultHashMapList);
			logger.error(new StringBuilder("数据生成后查看列表获取失败:").append(e.toString()).toString());
		} finally {
			if(stmt!=null){
		       try{
		            stmt.close();
		        } catch (Exception e){
		            logger.error(new StringBuilder("数据库Statement关闭异常:").append(e.toString()).toString());
		        }
		    }  
		    if(conn!=null){
		        try{
		        	conn.close();
		        } catch (Exception e){
		        	logger.error(new StringBuilder("数据库Connection关闭异常:").append(e.toString()).toString());
		        }
		    }  
		}
		return json;
	}
	
	private DBInfoBean getConnectDBInfo(String dataId, String type) {
		// Loads connection info for a direct connect ("5") or report view ("7"); any other type or
		// an empty id gives null.
		DBInfoBean dbInfo = null;
		if (StringTools.isNotEmpty(dataId)) {
			if ("5".equals(type)) {
				dbInfo = this.getDAO().selectOne("DataViewMapper.getConnectDBInfo", dataId);
			} else if ("7".equals(type)) {
				dbInfo = this.getDAO().selectOne("DataViewMapper.getViewConnectDBInfo", dataId);
			}
		}
		return dbInfo;
	}

	public String getTableSql(List<TableViewConfigBean> dataIdList) {
		// Joins "dataTable dataId" pairs with commas, e.g. "s.a D1,s.b D2", so each table is
		// aliased by its dataId. The list must not be empty.
		StringBuilder tableSql = new StringBuilder();
		TableViewConfigBean tableView = null;
		for (int j = 0; j < dataIdList.size(); j++) {
			tableView = dataIdList.get(j);
			tableSql.append(tableView.getDataTable());
			tableSql.append(" ");
			tableSql.append(tableView.getDataId());
			tableSql.append(",");
		}
		// Removes the trailing comma.
		tableSql.setLength(tableSql.length()-1);
		return tableSql.toString();
	}




    public String getJoinSql(List<TableViewConfigBean> dataIdList, String viewId) {
        // Builds equality chains over the tables for each join field, with fields joined by " and
        // ". For field f and tables D1, D2, D3 it yields "D1.f = D2.f and D2.f = D3.f", and two
        // tables yield "D1.f = D2.f". The same field name is used in every table.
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
                // At each even position after the first, " = " closes the pair begun by the
                // previous table.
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
        // Reformats view rows in place: dimension columns take labels looked up from the values
        // already in the rows, and filter "2" values lose trailing zeros. Other fixed codes are
        // left unchanged.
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
                // Keys come from the rows themselves, not from a staging table.
                keyArr = new String[columnDataList.size()];
                for (int j = 0; j < columnDataList.size(); j++) {
                    dataObject = columnDataList.getJSONObject(j);
                    keyArr[j] = dataObject.getString(columnLabel);
                }
                columnDataList = changeDim(columnLabel, columnDataList, companyId, filterType, keyArr);
            } else if ("2".equals(filterType)) {
                // Numeric values are trimmed, and empty values are written back as they were.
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
        // Lists groups of a database, optionally filtered by name through a separate statement.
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
        // Returns the first group's name for the id, or "" when not found.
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
        // Returns the DB config's name, or null when the config no longer exists.
        String dbName = null;
        DBConfigBean dbConfigBean = this.getDAO().selectOne("DBMapper.getDBInfo", dbId);
        if (dbConfigBean != null) {
            dbName = dbConfigBean.getDbName();
        }
        return dbName;
    }

    public List<DataLinkBean> getDataLinkBeanList(UserSessionBean userSessionBean, String dataName,
                                                  boolean succcessFlag) {
        // Lists data links by role like queryFileDataList: "A" company-wide, "B"/"C" own plus
        // shared, other roles null. succcessFlag limits own links to run state "9".
        List<DataLinkBean> dataLinkBeanList = null;
        DataLinkBean dataLinkBean = new DataLinkBean();
        String jobId = userSessionBean.getJobIdArray()[0];
        dataLinkBean.setDataName(StringTools.isEmpty(dataName) ? "" : "%" + dataName + "%");
        dataLinkBean.setCompanyId(userSessionBean.getCompanyId());
        if (succcessFlag) {
            // The shared-links query is not limited by run state.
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
        DataLinkBean dataLinkBean = new DataLinkBean();
        dataLinkBean.setDataName(StringTools.isEmpty(dataName) ? "" : "%" + dataName + "%");
        dataLinkBean.setCreateId(userSessionBean.getUserID());
        return this.getDAO().selectList("DataLinkMapper.queryDataLinkListForShare", dataLinkBean);
    }

    public JSONObject getAllDataJObj(UserSessionBean userSessionBean, String dataName) {
        // Collects successful file imports, table imports and links for the user under importList,
        // dbList and linkList.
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
        // dataType "1" reads the file import state, "2" the table import state, and anything else
        // the link task state; the value is returned under "dataType".
        JSONObject jsonObject = new JSONObject();
        String dataState = null;
        if ("1".equals(fileConfigBean.getDataType())) {
            dataState = this.getDAO().selectOne("DataMapper.queryFileImportState", fileConfigBean);
        } else if ("2".equals(fileConfigBean.getDataType())) {
            dataState = this.getDAO().selectOne("DataMapper.queryTableImportState", fileConfigBean);
        } else {
            SQLHelp.printSql(this.getDAO(), "DataMapper.queryLinkTaskState", fileConfigBean);
            dataState = this.getDAO().selectOne("DataMapper.queryLinkTaskState", fileConfigBean);
        }
        jsonObject.put("dataType", dataState);
        return jsonObject;
    }

    public List<UserBean> queryUserList(UserBean userBean, String dataId, int page, int rows) throws Exception {
        // When the connect config has a project id, candidates come from the REST staff list
        // filtered in memory with no paging. Otherwise a paged DB query with a fuzzy name and a
        // quoted id list is used.
        ConnectConfigBean configBean = this.getDAO().selectOne("DataMapper.getConnectConfig", dataId);
        if (configBean != null && StringTools.isNotEmpty(configBean.getProId())) {
            // The REST path ignores page and rows.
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
            // arryToStr turns the comma list into the form the mapper expects.
            userBean.setUserIds(StringTools.arryToStr(userIdArr));
        }
        return this.getDAO().selectList("DataMapper.queryUserList", userBean, new PageBounds(page, rows));
    }

    private List<UserBean> queryInList(UserBean userBean, List<RestUserBean> userlist) {
        // Filters REST users: a name filter keeps names containing the text (case-sensitive). When
        // userIds is given, the requesting user and every listed id are excluded. Matches become
        // beans with depName "--".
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
                // Substring match on the REST user's name.
                if (resName.indexOf(userName) < 0) {
                    continue;
                }
            }
            // The requesting user is excluded only when an id list was given.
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
        // Pages the users the dataId is shared with inside the company.
        DataShare dataShare = new DataShare();
        dataShare.setDataId(dataId);
        dataShare.setCompanyId(companyId);
        return this.getDAO().selectList("DataMapper.queryShareUserList", dataShare, new PageBounds(page, rows));
    }


    @Transactional(rollbackFor = Exception.class)
    public void saveUserRight(DataShare dataShare, String userId) {
        // Replaces the sharing of a dataId: all shares are deleted, then one row per
        // comma-separated user id is inserted. Blank userIds leave the data unshared. It runs as
        // one transaction.
        DataShare shareBean = null;
        DataShare share = new DataShare();
        List<DataShare> insertList = new ArrayList<DataShare>();
        String userIds = dataShare.getUserIds();
        String dataId = dataShare.getDataId();
        // Deleting first makes the new list the whole sharing state.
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
        // Returns each province as code and label, both set to the name; empty when none.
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
        // Returns the cities of a province (all when blank) as code and label; null entries are
        // skipped.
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
        // Pages the unified data list with filters for classify, source, update period and order.
        // "A" sees the company and "B"/"C" their own items plus those of their PM projects; other
        // roles get null.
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
                // Classify ids become a quoted list, e.g. ["5","7"] gives '5','7'; the entry "0"
                // is skipped.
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
            // The first selected source is the reference: a later source equal to it gets an empty
            // union flag, any other source gets "1".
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
                    // Example: ["2","4"] sets dbSource "1" with dbUnion "" and apiSource "1" with
                    // apiUnion "1".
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
                // Update code "0" is skipped; "1" expands to the two one-off periods.
                if ("0".equals(update)) {
                    continue;
                }
                if (i > 0) {
                    updateBuf.append(",");
                }
                // Example: ["1","D"] gives 'I','S','D'.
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
            // Default order is createTime.
            orderType = "createTime";
        }
        fileConfigBean.setOrderType(orderType);
        /*------orderType end-----------*/
        /*-------- 结束定义各个查询条件--------------*/
        if ("A".equals(jobId)) {
            logger.info("====1" + SqlHelper.getNamespaceSql(this.getDAO(), "DataMapper.queryDataListForSuper", fileConfigBean));
            dataList = this.getDAO().selectList("DataMapper.queryDataListForSuper", fileConfigBean, new PageBounds(pageNum, pageSize));
        } else if ("B".equals(jobId) || "C".equals(jobId)) {
            // Project ids are quoted and comma-joined, e.g. 'P1','P2'.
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
        // Without dbId the classify list covers the projects; with dbId it covers that database.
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
        // Increments the hit count of the matching config table by type; an unknown type does
        // nothing.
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


	
	/**
	 * 
	 * @desc  获取用户所用的数据库
	 * @param userSessionBean
	 * @param interfaceFlag 
	 * @return
	 */
	public List<DBConfigBean> getUserDB(UserSessionBean userSessionBean, String interfaceFlag) {
		// Lists databases the user may use. Project ids are quoted and joined, and the interface
		// flag is DACP or CONNECT when requested, otherwise COMMON. "A" lists the company's
		// databases and other roles their own.
		String[] jobIdArray = userSessionBean.getJobIdArray();
		String jobId = jobIdArray[0];
		List<DBConfigBean> resList = null;
		String companyId = userSessionBean.getCompanyId();
		String userId = userSessionBean.getUserID();
		StringBuilder sb = new StringBuilder();
		List<String> pmProlist = userSessionBean.getPmProjectIdList();
		if (pmProlist != null) {
			for (String proId : pmProlist) {
				sb.append("'").append(proId).append("'").append(",");
			}
		}
		// Removes the trailing comma when at least one project was added.
		if(1 < sb.length()){
			sb.deleteCharAt(sb.length()-1);
		}
		
		DBConfigBean dbBean = new DBConfigBean();
		dbBean.setProIdList(sb.toString());

		// Any other flag value falls back to the common interface flag.
		if (StringTools.isNotEmpty(interfaceFlag) && Constant.INTERFACE_FLAG_DACP.equals(interfaceFlag)) {
			dbBean.setInterfaceFlag(Constant.INTERFACE_FLAG_DACP);
		}else if (StringTools.isNotEmpty(interfaceFlag) && Constant.INTERFACE_FLAG_CONNECT.equals(interfaceFlag)) {
			dbBean.setInterfaceFlag(Constant.INTERFACE_FLAG_CONNECT);
		}else {
			dbBean.setInterfaceFlag(Constant.INTERFACE_FLAG_COMMON);

		}
		// Role "A" is filtered by company, every other role by user id.
		if ("A".equals(jobId)) {

			dbBean.setCompanyId(companyId);
			resList = getDAO().selectList("DBMapper.queryDBListForSuper", dbBean);
		} else {
			dbBean.setUserID(userId);
			resList = getDAO().selectList("DBMapper.queryDBListForOther", dbBean);
		}
		return resList;
	}
	/**
	 * 
	 * @desc 获取ETL数据库
	 * @param userSessionBean
	 * @param etlDbId
	 * @return
	 */
	public List<DBConfigBean> getEtlDB(UserSessionBean userSessionBean, String etlDbId) {
		// Like getUserDB with no interface-flag filter and an optional single dbId.
		String[] jobIdArray = userSessionBean.getJobIdArray();
		String jobId = jobIdArray[0];
		List<DBConfigBean> resList = null;
		String companyId = userSessionBean.getCompanyId();
		String userId = userSessionBean.getUserID();
		StringBuilder sb = new StringBuilder();
		List<String> pmProlist = userSessionBean.getPmProjectIdList();
		if (pmProlist != null) {
			for (String proId : pmProlist) {
				sb.append("'").append(proId).append("'").append(",");
			}
		}
		if(1 < sb.length()){
			sb.deleteCharAt(sb.length()-1);
		}
		
		DBConfigBean dbBean = new DBConfigBean();
		dbBean.setProIdList(sb.toString());
		if (StringTools.isNotEmpty(etlDbId)) {			
			dbBean.setDbId(etlDbId);
		}
		// A null interface flag lets the mapper skip that condition.
		dbBean.setInterfaceFlag(null);
		if ("A".equals(jobId)) {

			dbBean.setCompanyId(companyId);
			resList = getDAO().selectList("DBMapper.queryDBListForSuper", dbBean);
		} else {
			dbBean.setUserID(userId);
			resList = getDAO().selectList("DBMapper.queryDBListForOther", dbBean);
		}
		return resList;
	}
	
	/**
	 * 
	 * @desc 执行SQL，返回结果第一行第一列的值（如最大分表标记），失败时返回error
	 * @param dbConfig
	 * @param sql
	 * @return
	 */
	public String excuteTableTimeSqlForDB(DBConfigBean dbConfig, String sql) {
		// Runs sql on the configured database and returns the first column of the first row as
		// text, null when there is no row. It returns "error" when no connection is obtained or
		// anything throws, including a null first value.
		String tableTime = null;
		DBConfigUtil dbConfigUtil = new DBConfigUtil();
		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		try {
			conn = dbConfigUtil.getConnection(dbConfig);
			if (conn != null) {
				stmt = conn.createStatement();
				ResultSet result = stmt.executeQuery(sql);
				if (result.next()) {
					Object colunmValue = result.getObject(1);
					// toString on a null first value throws and ends as "error".
					tableTime = colunmValue.toString();
				}
			} else {
				logger.error("数据库连接失败!");
				tableTime = "error";
			}
		} catch (Exception e) {
			logger.error(e.toString());
			tableTime = "error";
		}finally { // 关闭数据库连接
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
		return tableTime;
	}
	
	/**
	 * 
	 * @desc 对key进行补位，key为空或不足8位时返回默认key
	 * @param key
	 * @param minLen
	 * @return
	 */
	public String fillChar(String key, int minLen) {
		// Returns a fixed default key when key is null or shorter than 8 characters. Otherwise it
		// pads with "m" up to minLen, e.g. "abcdefgh" with minLen 10 becomes "abcdefghmm".
		if (key == null || key.length() < 8) {
			return "DES_KEY_PLACEHOLDER";
		}
		int leng = key.length();
		// Keys of at least minLen characters come back unchanged.
		if (leng < minLen) {
			for (int i = leng; i < minLen; i++) {
				key = key + "m";
			}
			return key;
		}
		return key;
	}
	
	/**
	 * 
	 * @desc 解密经过DES加密和Base64编码的密码
	 * @param encryptedPassword
	 * @return
	 */
	@SuppressWarnings("restriction")
	public String getDecryptedValue(String encryptedPassword) {
		// Decrypts a Base64 DES/ECB/PKCS5 value. The key comes from fillChar with an empty input,
		// which always yields its default key. Any failure is logged and "" is returned.
		String decryptedValue = "";
		try{
			// Create DESKeySpec object
			DESKeySpec dks = new DESKeySpec(fillChar("",8).getBytes("UTF-8"));
			// Create SecretKeyFactory object
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Generate the secret key
			SecretKey securekey = keyFactory.generateSecret(dks);
			// Create Cipher object
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 key bytes.
			cipher.init(Cipher.DECRYPT_MODE, securekey, new SecureRandom());
			// fastjson's decodeFast turns the Base64 text into cipher bytes.
			byte[] decordedValue = Base64.decodeFast(encryptedPassword);
			byte[] decValue = cipher.doFinal(decordedValue);
			// The plaintext bytes are decoded with the platform default charset.
			decryptedValue = new String(decValue);
			
		}catch (Exception e){
			e.printStackTrace();
			logger.error("error:",e);
		}
		return decryptedValue;
	}
	
	/**
	 * 执行http请求，获取接口数据
	 * */
	public String getDacpData(String urlStr,HashMap<String,String> params){
		// Sends a GET to urlStr plus params joined as k=v&k2=v2 in HashMap order, without URL
		// encoding. The body is read as UTF-8 with a 10-second connect timeout. Errors are logged
		// and whatever was read so far, often "", is returned; callers treat an empty body as
		// failure.
		StringBuilder paramStr= new StringBuilder();
		InputStream ins=null;
		StringBuilder result = new StringBuilder();
		InputStreamReader reader=null;
		try {
			int i=0;
			// The URL passed in already ends with "?", so the first pair carries no "&".
			for (String key : params.keySet()) {  
				if(i==0){
					paramStr.append(key+"=" + params.get(key));
				}else{
					paramStr.append("&" + key + "=" + params.get(key));
				}
				i++;
			}  
			urlStr=urlStr+paramStr.toString();
			logger.info("dacpUrl="+urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("accept", "*/*");
			urlConn.setRequestMethod("GET");
			urlConn.setUseCaches(false);
			// Only a connect timeout is set; reading uses the default.
			urlConn.setConnectTimeout(10000);
			urlConn.connect();
			ins = urlConn.getInputStream();
			reader = new InputStreamReader(ins,"UTF-8");
			 char[] buf=new char[1024];   
			 int length=0;   
			 // Reads the body in 1024-character chunks.
			 while((length=reader.read(buf))!=-1){   
				  result.append(new String(buf,0,length));   
			 }   
			ins.close();
			urlConn.disconnect();
			logger.info("result2="+ result.toString());
		} catch (Exception e) {
			logger.info(e);
			logger.error("dacp请求获取数据库表异常：", e);
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("error:",e);
				}
			}
			if(ins!=null){
				try {
					ins.close();
				} catch (IOException e) {
					logger.error("文件输入流关闭异常：", e);
				}
			}
		}
		// Returns "" when the request failed before any data arrived.
		return result.toString();
	}
	
	/**
	 * 先创建数据接口，然后获得数据接口的字段信息、补充字段信息，最后创建一个用于采数的临时表
	 * @param companyId 企业编码
	 * @param userId 用户编码
	 * @param tableConfigBean 表配置信息
	 * @param opType add：新增；edit:修改
	 * @return
	 */
	public TableConfigBean creatDacpTable(String companyId,String userId,TableConfigBean tableConfigBean,String opType){
		// Imports a DACP-registered table into staging. The name is validated and its date/city
		// tokens turned into placeholders, city and split placeholders are resolved, and columns
		// are read from the DACP interface (add) or stored attributes (edit). Up to 10 rows are
		// sampled, then the staging table is created in the company storage db. Both connections
		// are closed in finally.
		DBConfigBean dbInfo =null;
		String dataTable = tableConfigBean.getDataTable();
		if(dataTable.indexOf(DataConstant.DATA_PERIOD)<0){
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称缺少模式名！");
			return tableConfigBean;
		}
		if(isIllegalTableName(dataTable)){
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("数据库表名称检验失败,数据库表名称存在非法字符！");
			return tableConfigBean;
		}
		
		List<DBConfigBean> dbList = this.getDAO().selectList("DBMapper.getDBInfo", tableConfigBean.getDbId());
		if(dbList != null && dbList.size() > 0){
			dbInfo = dbList.get(0);
		}else{
			logger.error("获取用户配置数据库源失败！");
			tableConfigBean.setCheckFlag(false);
			return tableConfigBean;
		}
		String dbType = dbInfo.getDbType();
		String[] tableArr = dataTable.split(DataConstant.DATA_SPLIT_PERIOD);
		String schemaName = tableArr[0];
		String tableName = tableArr[1]; // dataname
		
		//组成dacp请求参数
		HashMap<String,String> dacpParams = new HashMap<String,String>();
		dacpParams.put("userName", userId);
		dacpParams.put("dbName", dbInfo.getDbName());
		dacpParams.put("dataname", tableName);
		
		DBConfigUtil dbConfigUtil = new DBConfigUtil();
		Connection conn = null; //源数据库连接
		Statement stmt = null;  // SQL执行 库
		Connection dbConn = null; // 企业数据库连接
		Statement dbStmt = null;  // 企业数据库SQL执行
		
		try {
			conn = dbConfigUtil.getConnection(dbInfo);
			if (conn != null) {
				stmt = conn.createStatement();
				//替换表名称
				String splitType = tableConfigBean.getSplitType();
				// The rewritten name (with $ and %city% placeholders) is saved on the bean as
				// schema.table.
				tableName = replaceTableName(splitType, tableName);
				tableConfigBean.setDataTable(schemaName+DataConstant.DATA_PERIOD+tableName);
				
				//如果是分表处理，获得最大分表 处理
				if(Integer.parseInt(splitType) > 0){
					// Split tables need the source connection details for the maximum-split
					// lookup.
					DBUtil dbUtil = DBFactory.getInstance(dbType);
					DBInfoBean sourceDbInfoBean = new DBInfoBean();
					sourceDbInfoBean.setDbDriver(dbInfo.getDbDriver());
					sourceDbInfoBean.setDbUrl(dbInfo.getDbUrl());
					sourceDbInfoBean.setDbUser(dbInfo.getDbUser());
					sourceDbInfoBean.setDbPassword(dbInfo.getDbPassword());
					//处理特殊的分表类型，处理地市，比如:%city%
					if(tableName.indexOf("%city%") > 0){
						// %city% is replaced by the first CITY parameter key so the lookup targets
						// a real table.
						List<DacpParamBean> dacpParamList = queryDacpParam("CITY");
						if(dacpParamList != null && dacpParamList.size() > 0){
							tableName = tableName.replace("%city%",dacpParamList.get(0).getParamKey());
						}else{
							logger.error("存在地市标记，但是在config_dacp_param表中没有查询到参数编码");
						}
					}
					
					// 获得分表的最大时间
					String maxValue = dbUtil.getMaxTableSplit(schemaName,tableName, "$" , sourceDbInfoBean, splitType);
					// A blank maximum is only logged and "$" stays in the name.
					if(StringTools.isNotEmpty(maxValue)){
						tableName = tableName.replace("$", maxValue);
					}else{
						logger.error("没有找到最大分表标记！");
					}
				}
				
				//解析库表结构信息
				if(DataConstant.DATA_ADD.equals(opType)){
					// Adding reads columns from the DACP interface; editing rebuilds them from the
					// stored attributes.
					tableConfigBean = queryDacpConfigTableInfo(dacpParams,stmt,dbType,schemaName,tableName,tableConfigBean);
				}else if(DataConstant.DATA_EDIT.equals(opType)){
					// Any other opType leaves checkFlag as the caller set it.
					tableConfigBean = queryEditDacpTableInfo(stmt,dbType,schemaName,tableName,tableConfigBean);
				}
				if(tableConfigBean.isCheckFlag()){
					//根据dacp返回的数据库表信息，获得临时表创建语句，数据库连接使用企业数据库连接
					DBInfoBean dbInfoBean = getCompanyDBInfoBean(companyId, userId);
					String dataId = tableConfigBean.getDataId();
					if(dbInfoBean != null){
						dbConn = StorageDBUtil.getIntance().getConnection(dbInfoBean);
						dbStmt = dbConn.createStatement();
						if(StringTools.isEmpty(dataId)){
							dataId = UniqueCodeUtil.queryDataId(getDAO());
						}
						tableConfigBean.setDataId(dataId);
						//以数据项编码+_TMP作为采集过来的临时表名称
						String dbTableName = dataId + "_TMP";
						// The staging table is <storage schema>.<dataId>_TMP as for the other
						// import paths.
						String dbSchemaName = dbInfoBean.getDbSchema();
						tableConfigBean.setTableName(dbSchemaName + DataConstant.DATA_PERIOD+ dbTableName);
						tableConfigBean = createTmpTableByTable(tableConfigBean);
						//创建临时表
						tableConfigBean = createTmpTableFormTabel(dbStmt,dbSchemaName,dbTableName,tableConfigBean);
						
					}else{
						logger.error("没有查询到企业数据库！");
						tableConfigBean.setCheckFlag(false);
						return tableConfigBean;
					}
				}
			} else {
				logger.error("数据库连接失败！");
				tableConfigBean.setCheckFlag(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error:",e);
			logger.error("导入数据库表异常:" + e.toString());
			tableConfigBean.setCheckFlag(false);
		}finally { // 关闭数据库连接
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

			if (dbStmt != null) {
				try {
					dbStmt.close();
				} catch (Exception e) {
					logger.error("数据库Statement关闭异常:" + e.toString());
				}
			}
			if (dbConn != null) {
				try {
					dbConn.close();
				} catch (Exception e) {
					logger.error("数据库Connection关闭异常:" + e.toString());
				}
			}
		}
		return tableConfigBean;
	}
	
	
	private String replaceTableName(String splitType,String tableName){
		// Turns date and city tokens in a DACP table name into placeholders by split type. "1"
		// replaces YYYYMMDD with "$" and "4" replaces YYYYMM. A CITY directly before that token,
		// or ending the name for type "0", becomes %city%. For example T_CITYYYYYMMDD with type
		// "1" becomes T_%city%$.
		int nameLength = tableName.length();
		if("1".equals(splitType)){
			// CITY must sit just before an 8-character date token, i.e. at positions length-12 to
			// length-8.
			if(nameLength >= 12 && "CITY".equals(tableName.substring(nameLength-12, nameLength-8))){
				tableName = tableName.replace("CITY", "%city%");
			}
			tableName = tableName.replace("YYYYMMDD", "$");
		}else if ("4".equals(splitType)) {
			// For monthly splits CITY must sit just before a 6-character token.
			if (nameLength >= 10 && "CITY".equals(tableName.substring(nameLength-10, nameLength-6))) {
				tableName = tableName.replace("CITY", "%city%");
			}
			tableName = tableName.replace("YYYYMM", "$");
		}else if ("0".equals(splitType)){
			//表名以CITY结尾时，将CITY替换为%city%
			if (tableName.lastIndexOf("CITY") > 0 && nameLength >= 4 && "CITY".equals(tableName.substring(nameLength-4, nameLength))) {
				// Every CITY in the name is replaced, not only the last one.
				tableName = tableName.replace("CITY", "%city%");
			}
		}
		return tableName;
	}
	
	
	/**
	 * 查询dacp的字段码值项
	 * @param paramId
	 * @return
	 */
	private List<DacpParamBean> queryDacpParam(String paramId){
		// A blank id returns null instead of querying.
		if (StringTools.isEmpty(paramId)) {
			return null;
		}
		return this.getDAO().selectList("DataMapper.queryDacpParam",paramId);
		
	}


 	
	private TableConfigBean queryDacpConfigTableInfo(HashMap<String, String> params,Statement stmt, String dbType,
			String schemaName, String tableName, TableConfigBean tableConfigBean) {
		// Builds the column lists from the DACP field interface (comment, lower-cased type,
		// length, precision, name) and rejects more than 500 columns. It then samples up to 10
		// rows through queryUserConfigData. That sets columnNum from the real table, so the
		// interface columns must match the table's column order.
		try {
			//查询指标配置表
			int columnNum = 0;
			List<String> commentsList = new ArrayList<String>();
			List<String> dataTypeList = new ArrayList<String>();
			List<String> dataLengthList = new ArrayList<String>();
			List<String> columnScaleList = new ArrayList<String>();
			List<String> columnNameList = new ArrayList<String>();
			//从DACP接口取字段
			
			String columnStr = getDacpData(DynamicParam.DACP_FIELD_URL+"getFieldByUserDbDataName?",params);
			logger.info("DACP字段接口:"+columnStr);
			JSONObject resultObj = null;
			JSONArray columnArr = new JSONArray();
			if(StringTools.isNotEmpty(columnStr)){
				//将字段列表字符串转换为JSON对象
				resultObj = JSONObject.parseObject(columnStr);
				int status = resultObj.getIntValue("status");
				if(status == 0){
					String content = resultObj.getString("content");
					if(StringTools.isNotEmpty(content)){
						columnArr = JSONArray.parseArray(content);
					}else{
						tableConfigBean.setCheckFlag(false);
						tableConfigBean.setErrInfo("DACP字段接口字段内容为空，请确认DACP字段接口content!");
						logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
					}
				}else{
					tableConfigBean.setCheckFlag(false);
					tableConfigBean.setErrInfo("DACP字段接口返回失败，请确认DACP字段接口status!");
					logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
				}
			}else{
				tableConfigBean.setCheckFlag(false);
				tableConfigBean.setErrInfo("DACP字段接口返回值为空，请确认DACP字段接口!");
				logger.error("DACP字段接口字段内容为空，请确认DACP字段接口content！");
			}
			columnNum = columnArr.size();
			JSONObject colObj = null;
			if (columnNum > 0) {
				for(int i=0;i<columnNum;i++){
					colObj = columnArr.getJSONObject(i);
					//添加字段中文说明列表
					if(StringTools.isNotEmpty(colObj.getString("colcnname"))){
						commentsList.add(colObj.getString("colcnname").trim());
					}else{
						commentsList.add("");
					}
					//添加字段类型列表
					dataTypeList.add(colObj.getString("datatype").trim().toLowerCase());
					//添加字段长度列表
					if(colObj.getInteger("length") != null){
						dataLengthList.add(colObj.getInteger("length")+"");
					}else{
						dataLengthList.add("");
					}
					//添加字段小数位数列表
					if(colObj.getInteger("precision_val") != null){
						columnScaleList.add(colObj.getInteger("precision_val")+"");
					}else{
						columnScaleList.add("");
					}
					//添加字段英文名称列表
					if(StringTools.isNotEmpty(colObj.getString("colname"))){
						columnNameList.add(colObj.getString("colname").trim());
					}else{
						columnNameList.add("");
					}					
				}
				//对查询得到的字段数量进行判断，不能超过阈值500列
				if(columnNum > 500){
					// Over 500 columns fails before any data is read.
					tableConfigBean.setCheckFlag(false);
					tableConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
					return tableConfigBean;
				}else{
					//按照表名，查询表配置信息			
					tableConfigBean = queryUserConfigData(stmt, dbType,schemaName,tableName,tableConfigBean);
					// The lists are stored only when the sampling succeeded.
					if(tableConfigBean.isCheckFlag()){
						tableConfigBean.setCheckFlag(true);
						tableConfigBean.setCommentsList(commentsList);
						tableConfigBean.setDataTypeList(dataTypeList);
						tableConfigBean.setDataLengthList(dataLengthList);
						tableConfigBean.setColumnScaleList(columnScaleList);
						tableConfigBean.setColumnNameList(columnNameList);
					}					
					return tableConfigBean;
				}
			} else {
				tableConfigBean.setCheckFlag(false);
				tableConfigBean.setErrInfo("没有解析出DACP字段接口中的字段信息!");
				return tableConfigBean;
			}
		} catch (Exception e) {
			logger.error("DACP字段接口解析异常或数据库表查询失败！"+e.toString());
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("DACP字段接口解析异常或数据库表查询失败!");
			return tableConfigBean;
		}
	}
	
	/**
	 * 修改时从指标配置表读取DACP表的字段信息
	 * @param stmt
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @param tableConfigBean
	 * @return
	 */
	private TableConfigBean queryEditDacpTableInfo(Statement stmt, String dbType, String schemaName,String tableName, TableConfigBean tableConfigBean) {
		try {
			// Rebuilds the column lists from the stored non-custom attributes of the dataId, then
			// samples rows like the add path. The base type is cut before "(", e.g.
			// "decimal(25,3)" becomes "decimal" with length 25 and scale 3.
			int columnNum = 0;
			List<String> commentsList = new ArrayList<String>();
			List<String> dataTypeList = new ArrayList<String>();
			List<String> dataLengthList = new ArrayList<String>();
			List<String> columnScaleList = new ArrayList<String>();
			List<String> columnNameList = new ArrayList<String>();
			List<AttrConfigBean> attrList = getDAO().selectList("DataMapper.queryNotCustomAttrConfig",tableConfigBean.getDataId());
			AttrConfigBean attrConfigBean = null;
			String attrName = null;
			String columnType = null;
			Integer colLength = 0;
			Integer colScale = 0;
			String fieldName = null;
			columnNum = attrList.size();
			for(int i=0;i<columnNum;i++){
				attrConfigBean = attrList.get(i);
				//添加字段中文说明列表
				attrName = attrConfigBean.getAttrName();
				if(StringTools.isNotEmpty(attrName)){
					commentsList.add(attrName.trim());
				}else{
					commentsList.add("");
				}
				//添加字段类型列表
				columnType = attrConfigBean.getColumnType();
				// Cutting at the parenthesis lets getTableAttrType match the bare type name.
				if(columnType.indexOf('(')>0){
					columnType = columnType.substring(0,columnType.indexOf('('));
				}
				dataTypeList.add(columnType.trim().toLowerCase());
				//添加字段长度列表
				colLength = attrConfigBean.getColLength();
				if(colLength != null){
					dataLengthList.add(colLength+"");
				}else{
					dataLengthList.add("");
				}
				//添加字段小数位数列表
				colScale = attrConfigBean.getColScale();
				if(colScale != null){
					columnScaleList.add(colScale+"");
				}else{
					columnScaleList.add("");
				}
				//添加字段英文名称列表
				fieldName = attrConfigBean.getFieldName();
				if(StringTools.isNotEmpty(fieldName)){
					columnNameList.add(fieldName.trim());
				}else{
					columnNameList.add("");
				}
			}
			//对查询得到的字段数量进行判断，不能超过阈值500列
			if(columnNum > 500){
				tableConfigBean.setCheckFlag(false);
				tableConfigBean.setErrInfo("该数据库表列数超过最大控制列数500列!");
				return tableConfigBean;
			}else{
				//按照表名，查询表配置信息			
				tableConfigBean = queryUserConfigData(stmt, dbType,schemaName,tableName,tableConfigBean);
				// As in the add path, the lists are stored only after sampling succeeded.
				if(tableConfigBean.isCheckFlag()){
					tableConfigBean.setCheckFlag(true);
					tableConfigBean.setCommentsList(commentsList);
					tableConfigBean.setDataTypeList(dataTypeList);
					tableConfigBean.setDataLengthList(dataLengthList);
					tableConfigBean.setColumnScaleList(columnScaleList);
					tableConfigBean.setColumnNameList(columnNameList);
				}					
				return tableConfigBean;
			}
		} catch (Exception e) {
			logger.error("DACP修改时读取指标配置表信息或查询前10条数据失败！"+e.toString());
			tableConfigBean.setCheckFlag(false);
			tableConfigBean.setErrInfo("DACP修改时读取指标配置表信息或查询前10条数据失败!");
			return tableConfigBean;
		}
	}
	
	
    /**
     * Saves a DACP table import in one transaction: a name with %city% fans out to one config per
     * city parameter, otherwise one config row and its attributes are inserted with importType
     * "6".
     */
    @Transactional(rollbackFor=Exception.class)
	public void saveDacpTableInfo(TableConfigBean tableConfigBean,String attrData,String userId, String companyId) throws SQLException{
    	//查询选定公司对应的数据库id
		DBInfoBean dbInfoBean = StorageDBUtil.getIntance().queryCompanyDbInfo(getDAO(), companyId);
		// The storage database must exist; its id is stored on every config row.
		String dataTable = tableConfigBean.getDataTable();
		// %city% must appear after the first character to trigger the per-city save.
		if(dataTable.indexOf("%city%")>0){
			//说明dataTable中包含%city%
			saveDacpCityTableInfo(tableConfigBean, attrData, userId, companyId,dbInfoBean.getDbId());
		}	else{
			//说明dataTable中不包含%city%
			String dataId = tableConfigBean.getDataId();
			//当前时间
			String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
			//重新设置导入状态
			tableConfigBean.setDataId(dataId);
			// New DACP configs start at import state DATA_ZERO.
			tableConfigBean.setImportState(DataConstant.DATA_ZERO);
			//存储类型为空时赋默认值
			String storageType = tableConfigBean.getStorageType();
			if(StringTools.isEmpty(storageType)){
				tableConfigBean.setStorageType(DataConstant.DATA_ONE);
			}			
			tableConfigBean.setStorageSpace(0);
			tableConfigBean.setStorageDBId(dbInfoBean.getDbId());
			if(StringTools.isEmpty(tableConfigBean.getClassifyId())){
				tableConfigBean.setClassifyId(null);
			}
			tableConfigBean.setLastUpdateTime(dateTime);
			tableConfigBean.setDelFlag(DataConstant.DATA_ZERO);
			tableConfigBean.setModifyFlag(DataConstant.DATA_ZERO);
			tableConfigBean.setCreateId(userId);
			tableConfigBean.setCreateTime(dateTime);
			tableConfigBean.setAdminId(userId);
			tableConfigBean.setAdminTime(dateTime);			
			//将表信息保存到配置表中
			getDAO().insert("DataMapper.addTableConfigByDacp", tableConfigBean);
			
			//保存完基础数据信息后之后，将上面的属性信息保存到指标配置表中
			JSONArray jsonArray = JSONArray.parseArray(attrData); 
			// Attributes use importType "6", marking interface-created data.
			addAttrInfo(dataId, jsonArray, userId, dateTime,"6");
			
		}
		
	}
    
    /** 往表配置表、属性配置表中插入DACP接口返回的多城市表维护信息
	 * @param tableConfigBean 
	 * @param attrData
	 * @param userId
	 * @param companyId
	 * @param storageDbId
	 * @throws SQLException
	 */
	public void saveDacpCityTableInfo(TableConfigBean tableConfigBean,String attrData,String userId, String companyId,String storageDbId)throws SQLException {
		// Creates one table config per CITY parameter, each with its own dataId, %city% replaced
		// by the parameter key and the name suffixed "_<paramValue>". All configs are
		// batch-inserted and each gets the same attribute set. It has no @Transactional of its
		// own; called from saveDacpTableInfo it runs inside that transaction. Without CITY
		// parameters nothing is saved.
		String dataTable = tableConfigBean.getDataTable();
		String dataName = tableConfigBean.getDataName();
		//当前时间
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		String storageType = tableConfigBean.getStorageType();
		String splitType = tableConfigBean.getSplitType();
		String updatePeriod = tableConfigBean.getUpdatePeriod();
		String tableDesc = tableConfigBean.getTableDesc();
		String nextUpdateTime = tableConfigBean.getNextUpdateTime();
		/*分类标识*/
		String classifyId = tableConfigBean.getClassifyId();
		String dbId = tableConfigBean.getDbId();
		
		String dataId = null;
		//保存表配置信息
		List<TableConfigBean> tableList = new ArrayList<TableConfigBean>();
		//查询接口参数
		List<DacpParamBean> dacpParamList = queryDacpParam("CITY");
		DacpParamBean dacpParam = null;
		String paramKey = null;
		String paramValue = null;
		List<String> dataIdList = null;
		int paramCount = 0;
		TableConfigBean resultBean = null;
		if(dacpParamList != null && dacpParamList.size()>0){
			paramCount = dacpParamList.size();
			// One id per parameter, assigned by position.
			dataIdList = UniqueCodeUtil.queryDataIdList(getDAO(), paramCount);
			for(int i=0;i<dacpParamList.size();i++){
				resultBean = new TableConfigBean();
				dacpParam = dacpParamList.get(i);
				paramKey = dacpParam.getParamKey();
				paramValue = dacpParam.getParamValue();
				
				// Example: dataName "Sales" with parameter value "North" becomes "Sales_North".
				resultBean.setDataTable(dataTable.replace("%city%", paramKey));
				resultBean.setDataName(dataName+"_"+paramValue);
				//dataId
				dataId = dataIdList.get(i);
				resultBean.setDataId(dataId);
				//dbId
				resultBean.setDbId(dbId);
				resultBean.setSplitType(splitType);
				resultBean.setUpdatePeriod(updatePeriod);
				resultBean.setTableDesc(tableDesc);
				resultBean.setNextUpdateTime(nextUpdateTime);
				//重新设置导入状态
				resultBean.setImportState(DataConstant.DATA_ZERO);
				if(StringTools.isEmpty(storageType)){
					resultBean.setStorageType(DataConstant.DATA_ONE);
				}else{
					resultBean.setStorageType(storageType);
				}
				resultBean.setStorageSpace(0);
				//设置存储库id 
				resultBean.setStorageDBId(storageDbId);
				if(StringTools.isEmpty(classifyId)){
					resultBean.setClassifyId(null);
				}else{
					resultBean.setClassifyId(classifyId);
				}
				resultBean.setLastUpdateTime(dateTime);
				resultBean.setDelFlag(DataConstant.DATA_ZERO);
				resultBean.setModifyFlag(DataConstant.DATA_ZERO);
				resultBean.setCreateId(userId);
				resultBean.setCreateTime(dateTime);
				resultBean.setAdminId(userId);
				resultBean.setAdminTime(dateTime);
				tableList.add(resultBean);
			}
			//保存表配置信息
			if(tableList != null && tableList.size()>0){
				//批量插入到基础数据配置表
				TableConfigBean configBean = new TableConfigBean();
				configBean.setInsertList(tableList);
				// A single batch insert for all city configs.
				getDAO().insert("DataMapper.insertTableCofig", configBean);
				//保存完基础数据信息后之后，将上面的属性信息保存到指标配置表中
				JSONArray jsonArray = JSONArray.parseArray(attrData); 
				// addAttrInfo parses fresh beans from the JSON on each call, so the shared array
				// yields separate attribute rows per dataId.
				for(int j=0;j<paramCount;j++){
					addAttrInfo(dataIdList.get(j), jsonArray, userId, dateTime,"6");
				}
			}
			
		}
		
	}
	
	/**
	 * 封装方法、将所有的dataid封装到map
	 * @param userSessionBean
	 * @return
	 */
	public Map<String, String> getAllDataIdMap(UserSessionBean userSessionBean) {
		//定义dataId的临时集合
		Map<String,String> dataIdMap = new HashMap<String,String>();
		//设置dataId的变量
		String fileDataId = null;
		// Collects the dataIds of the user's successful files, tables and links into a map from
		// each id to itself, keeping each id once.
		String tableDataId = null;
		String dataLinkDataId = null;
		FileConfigBean tempFileBean = null;
		TableConfigBean tempTableBean = null;
		DataLinkBean dataLinkBean = null;
		//查询文件、表、数据链接信息
		List<FileConfigBean> fileList = queryFileDataList(userSessionBean, null, true);
		List<TableConfigBean> tableList = queryTableDataList(userSessionBean, null, true);			
		List<DataLinkBean> dataLinkBeanList = getDataLinkBeanList(userSessionBean, null, true);
		//往dataId临时集合中存入所有的dataId
		for(int i=0;i<fileList.size();i++){
			tempFileBean = fileList.get(i);
			fileDataId = tempFileBean.getDataId();
			// containsKey keeps the first entry for an id that appears in several lists.
			if(!dataIdMap.containsKey(fileDataId)){
				dataIdMap.put(fileDataId, fileDataId);
			}
		}
		for(int j=0;j<tableList.size();j++){
			tempTableBean = tableList.get(j);
			tableDataId = tempTableBean.getDataId();
			if(!dataIdMap.containsKey(tableDataId)){
				dataIdMap.put(tableDataId, tableDataId);
			}
		}
		for(int k=0;k<dataLinkBeanList.size();k++){
			dataLinkBean = dataLinkBeanList.get(k);
			dataLinkDataId = dataLinkBean.getDataId();
			if(!dataIdMap.containsKey(dataLinkDataId)){
				dataIdMap.put(dataLinkDataId, dataLinkDataId);
			}
		}
		//返回dataId的集合
		return dataIdMap;
	}
	
	/**
	 * Returns the existing DB config for userName and dbName, or registers one from the DACP
	 * single-DB interface. It uses the first returned entry, decrypts its password, maps the alias
	 * "hive" to "spark", assigns a new dbId and inserts it with the DACP flag. It returns null
	 * when the interface gives nothing.
	 */
	@Transactional(rollbackFor={Exception.class})
	public DBConfigBean addSingleDBInfo(String userName, String dbName) throws Exception {
		DBConfigBean dbConfigBean = querySingleDBExist(userName, dbName);
		// An existing config short-circuits the interface call.
		if(dbConfigBean == null){
			HashMap<String, String> params = new HashMap<>();
			params.put("userName", userName);
			params.put("dbName", dbName);
			logger.info("DACP_DB_URL_SINGLE="+DynamicParam.DACP_DB_URL_SINGLE);
			String result = getDacpData(DynamicParam.DACP_DB_URL_SINGLE+"?",params);
			logger.info("SINGLE_DB="+result);
			JSONObject resultObj = null;
			if(StringTools.isNotEmpty(result)){
				//将返回字符串转换为JSON对象
				resultObj = JSONObject.parseObject(result);
				logger.info("status="+resultObj.getIntValue("status"));
				if(resultObj.getIntValue("status") == 0){
					String dbArrayStr = resultObj.getString("content");
					logger.info(("dbArrayStr"+dbArrayStr));
					if(StringTools.isNotEmpty(dbArrayStr)){
						JSONArray dbArray = JSONArray.parseArray(dbArrayStr);
						// Only the first database in the content array is used.
						JSONObject dbObj = dbArray.getJSONObject(0);
						dbConfigBean = new DBConfigBean();
						dbConfigBean.setDbName(dbObj.getString("dbName"));
						dbConfigBean.setDbDriver(dbObj.getString("driverClassName"));
						dbConfigBean.setDbUser(dbObj.getString("userName"));
						// A failed decryption stores "" as the password.
						dbConfigBean.setDbPassword(getDecryptedValue(dbObj.getString("password")));
						String dbType = dbObj.getString("alias");
						// hive databases are stored with type "spark" so the spark parsing paths
						// apply.
						if("hive".equalsIgnoreCase(dbType)){
							dbConfigBean.setDbType("spark");
						}else{
							dbConfigBean.setDbType(dbType);
						}						
						
						dbConfigBean.setDbUrl(dbObj.getString("url"));
						dbConfigBean.setDbDesc(dbObj.getString("dbName"));
						//当前时间
						String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
						// Alias, schema and space are left null for DACP databases.
						String dbId = UniqueCodeUtil.queryDBId(getDAO());
						dbConfigBean.setAdminId(userName);
						dbConfigBean.setAdminTime(dateTime);
						dbConfigBean.setCreateId(userName);
						dbConfigBean.setCreateTime(dateTime);
						dbConfigBean.setInterfaceFlag(Constant.INTERFACE_FLAG_DACP);
						dbConfigBean.setDbId(dbId);
						dbConfigBean.setDbAlias(null);
						dbConfigBean.setDbSchema(null);
						dbConfigBean.setDbSpace(null);
						logger.info("dbConfigBean="+dbConfigBean.toString());
						logger.info("PASS begin");
						getDAO().insert("DBMapper.addDB", dbConfigBean);
						logger.info("PASS end");
						logger.info("PASS dbId："+dbId);
					}
				}
			}
		}
		return dbConfigBean;
	}


	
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

		// Asks the DACP single-table interface for a table's Chinese name and schema, returning an
		// empty map when the call fails. For spark the schema is taken from the JDBC URL instead
		// of the interface.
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
						// A URL without ";" keeps the whole URL as the first part.
						String[] urlParts = dbUrl.split(";"); 
						String dataBase = null;
						String schemaName = null;
						if(urlParts != null && urlParts.length > 0){
							dataBase = urlParts[0];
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
		// Returns the first DB config created by userName with dbName, or null.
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
