/*
 * Abstract base for per-database SQL dialects. Subclasses build the text for column metadata,
 * paging, dropping a table and date formatting, and they also report whether a table exists and
 * find the newest suffix of a split table. The one concrete helper, excuteSqlToArray, opens its
 * own connection from a DBInfoBean through StorageDBUtil. It runs a single query, copies each row
 * into a String array and closes the connection on every path.
 */
package org.bi.db.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;

/**
 * 数据库方言工具：各类数据库的元数据查询、分页、删表等语句（实例由 DBFactory 按库类型取得）
 */
public abstract class DBUtil {

    /**
     * Shared with the subclasses, which log through it under the DBUtil category rather than under
     * their own class name.
     */
    protected static final Logger logger = Logger.getLogger(DBUtil.class);

    /** 查询表字段信息的语句，按列顺序，结果列：column_name, data_type, data_length, column_scale, comments */
    public abstract String getQueryFieldSql(String schemaName, String tableName);

    /** 分页语句，page 从 1 开始 */
    public abstract String getPageSql(String sql, int page, int rows);

    /** 表是否存在（表名、schema 名不区分大小写） */
    public abstract boolean isExistTable(String schemaName, String tableName, String dbType, Connection conn);

    /** 删表语句 */
    public abstract String getDropTableSql(String owner, String tableName);

    /** 日期字段按格式 expression 格式化的表达式 */
    public abstract String getFormatDateFun(String expression, String fieldName);

    /**
     * 分表中最新的分表后缀：在 dbInfo 指定的库中查找与 tableName 匹配的表（placeholder 处为变化部分）
     * @param splitType 1 日期 YYYYMMDD，2 数字，3 字母，4 月份 YYYYMM
     * @return 最新的变化部分，没有时为 ""
     */
    public abstract String getMaxTableSplit(String schemaName, String tableName, String placeholder,
            DBInfoBean dbInfo, String splitType);

    /**
     * 在 dbInfo 指定的库（驱动、URL、用户、密码）上执行查询，每行以 String[] 返回
     * @return 行列表，失败时为 null
     */
    public static List excuteSqlToArray(DBInfoBean dbInfo, String sql) {
        Connection conn = null;
        try {
            conn = StorageDBUtil.getIntance().getConnection(dbInfo);
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            // The column count is read once from the metadata, so every row array has the same
            // length and keeps the select-list order.
            int count = rs.getMetaData().getColumnCount();
            List<String[]> rows = new ArrayList<String[]>();
            while (rs.next()) {
                String[] row = new String[count];
                for (int i = 0; i < count; i++) {
                    // JDBC columns are 1-based, so array slot i holds column i+1. A SQL NULL
                    // becomes a null element.
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            logger.error("执行查询失败: " + sql, e);
            // Returning null rather than an empty list lets callers tell a failed query from one
            // that returned no rows.
            return null;
        } finally {
            // conn is still null if getConnection threw, in which case the close is skipped.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    logger.error("数据库Connection关闭异常:" + e.toString());
                }
            }
        }
    }
}
