/*
 * Opens a JDBC connection to a user-configured source database by copying the driver, URL, user
 * and password into a DBInfoBean for StorageDBUtil, and returns null instead of throwing when this
 * fails.
 */
package org.bi.platform.service.resmanage.util;

import java.sql.Connection;

import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.platform.service.resmanage.bean.DBConfigBean;

/**
 * 用户配置的源数据库连接
 */
public class DBConfigUtil {

    private static final Logger logger = Logger.getLogger(DBConfigUtil.class);

    /** 按配置（驱动、URL、用户、密码）打开连接，失败时返回 null；由调用方关闭 */
    public Connection getConnection(DBConfigBean dbConfig) {
        try {
            // A null dbConfig throws NullPointerException on the next line, which the catch turns
            // into a logged error and a null result.
            DBInfoBean dbInfo = new DBInfoBean();
            dbInfo.setDbDriver(dbConfig.getDbDriver());
            dbInfo.setDbUrl(dbConfig.getDbUrl());
            dbInfo.setDbUser(dbConfig.getDbUser());
            dbInfo.setDbPassword(dbConfig.getDbPassword());
            return StorageDBUtil.getIntance().getConnection(dbInfo);
        } catch (Exception e) {
            // Only the URL goes into the log, and the null check stops the handler itself from
            // failing.
            logger.error("连接数据库失败: " + (dbConfig == null ? null : dbConfig.getDbUrl()), e);
            return null;
        }
    }
}
