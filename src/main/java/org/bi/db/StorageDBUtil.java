/*
 * Looks up, creates and connects to a company's storage database through one shared instance.
 * createCompanyDB reads the platform JDBC settings from bi.properties, creates a schema for the
 * company through the mapper, then registers that schema with those settings as the company's
 * database record. queryCompanyDbInfo reads the record back, and getConnection opens a new
 * connection from it, which the caller must close.
 */
package org.bi.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.util.UniqueCodeUtil;

/**
 * 企业存储数据库（单例）：查询、创建企业存储库，打开 JDBC 连接
 */
public class StorageDBUtil {

    private static final Logger logger = Logger.getLogger(StorageDBUtil.class);

    /**
     * Created when the class loads; with the private constructor, getIntance is the only way to
     * reach it.
     */
    private static final StorageDBUtil INSTANCE = new StorageDBUtil();

    private StorageDBUtil() {
    }

    public static StorageDBUtil getIntance() {
        return INSTANCE;
    }

    /** 企业的存储数据库信息，没有时返回 null */
    public DBInfoBean queryCompanyDbInfo(SqlSession dao, String companyId) {
        return dao.selectOne("StorageDBMapper.queryCompanyDbInfo", companyId);
    }

    /**
     * 为企业创建存储库：在平台数据库所在服务器上建 schema bi_store_&lt;企业编码&gt;，并登记到 sys_company_db
     * @return 成功为 true
     */
    public boolean createCompanyDB(String companyId, String userId, SqlSession dao) {
        if (companyId == null || companyId.trim().length() == 0) {
            return false;
        }
        try {
            Properties props = new Properties();
            // If bi.properties is missing or unreadable, the failure lands in the catch below and
            // the method returns false.
            InputStream in = StorageDBUtil.class.getClassLoader().getResourceAsStream("bi.properties");
            try {
                props.load(in);
            } finally {
                in.close();
            }
            // Lowercases the trimmed id and turns any character outside a-z, 0-9 and underscore
            // into an underscore, e.g. " Acme-01 " becomes bi_store_acme_01.
            String schema = "bi_store_" + companyId.trim().toLowerCase().replaceAll("[^a-z0-9_]", "_");
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("schema", schema);
            dao.update("StorageDBMapper.createSchema", param);

            String url = props.getProperty("jdbc.url");
            String dbName = url.replaceFirst("\\?.*$", "");
            dbName = dbName.substring(dbName.lastIndexOf('/') + 1);
            param.put("dbId", UniqueCodeUtil.queryDBId(dao));
            param.put("companyId", companyId);
            param.put("dbName", dbName);
            param.put("dbDriver", props.getProperty("jdbc.driver"));
            param.put("dbUrl", url);
            param.put("dbUser", props.getProperty("jdbc.username"));
            param.put("dbPassword", props.getProperty("jdbc.password"));
            param.put("dbSchema", schema);
            dao.insert("StorageDBMapper.addCompanyDb", param);
            logger.info("企业存储库创建成功: companyId=" + companyId + ", schema=" + schema + ", userId=" + userId);
            return true;
        } catch (Exception e) {
            logger.error("企业存储库创建失败: companyId=" + companyId, e);
            return false;
        }
    }

    /** 按库信息（驱动、URL、用户、密码）打开新连接，由调用方关闭 */
    public Connection getConnection(DBInfoBean dbInfo) throws SQLException {
        if (dbInfo == null) {
            throw new SQLException("没有数据库连接信息");
        }
        String driver = dbInfo.getDbDriver();
        String password = dbInfo.getDbPassword();
        // 驱动类名为空时由 DriverManager 自行查找
        if (driver != null && driver.trim().length() > 0) {
            try {
                // Loading the class lets the driver register itself with DriverManager before the
                // connection is requested.
                Class.forName(driver.trim());
            } catch (ClassNotFoundException e) {
                throw new SQLException("数据库驱动不存在: " + driver, e);
            }
        }
        // A null password is sent as an empty string.
        return DriverManager.getConnection(dbInfo.getDbUrl(), dbInfo.getDbUser(), password == null ? "" : password);
    }
}
