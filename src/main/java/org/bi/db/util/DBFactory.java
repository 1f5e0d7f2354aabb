package org.bi.db.util;

/**
 * 按数据库类型取方言工具。
 * 目前只有 PostgreSQL 实现；其它类型（含 spark/Hive）也返回 PostgreSQL 实现。
 */
public class DBFactory {

    private static final DBUtil POSTGRESQL = new PostgreSQLUtil();

    /**
     * dbType is ignored: every type, null included, gets the one shared PostgreSQL instance.
     */
    public static DBUtil getInstance(String dbType) {
        return POSTGRESQL;
    }
}
