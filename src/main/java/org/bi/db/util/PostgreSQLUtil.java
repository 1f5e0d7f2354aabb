/*
 * PostgreSQL implementation of the DBUtil dialect. The metadata, paging, drop and date-format
 * methods only build SQL text, and they pass values that sit inside string literals through quote.
 * isExistTable runs a parameterized count on a connection supplied by the caller and leaves that
 * connection open. getMaxTableSplit opens and closes its own connection from a DBInfoBean, tests
 * each table name in the schema against a regex, and keeps the newest captured suffix by calling
 * newer.
 */
package org.bi.db.util;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;

/**
 * PostgreSQL 方言工具
 */
public class PostgreSQLUtil extends DBUtil {

    /** 字段信息：字符型长度缺省 4000，数值型取精度，注释取列注释 */
    @Override
    public String getQueryFieldSql(String schemaName, String tableName) {
        // For numeric columns data_length is numeric_precision. For other columns it is
        // character_maximum_length, or 4000 when that is null, so varchar(50) gives '50' and text
        // gives '4000'. Both branches are cast to varchar so the column has one type. Comments are
        // left-joined from pg_description on column position, so columns without a comment still
        // appear, with null comments.
        return "select c.column_name, c.data_type,"
                + " case when c.numeric_precision is not null or c.data_type in ('numeric', 'decimal') then c.numeric_precision::varchar"
                + " else coalesce(c.character_maximum_length, 4000)::varchar end as data_length,"
                + " c.numeric_scale::varchar as column_scale, d.description as comments"
                + " from information_schema.columns c"
                + " join pg_catalog.pg_namespace n on n.nspname = c.table_schema"
                + " join pg_catalog.pg_class t on t.relname = c.table_name and t.relnamespace = n.oid"
                + " left join pg_catalog.pg_description d on d.objoid = t.oid and d.classoid = 'pg_catalog.pg_class'::regclass"
                + " and d.objsubid = c.ordinal_position"
                + " where lower(c.table_schema) = lower('" + quote(schemaName) + "')"
                + " and lower(c.table_name) = lower('" + quote(tableName) + "')"
                + " order by c.ordinal_position";
    }

    @Override
    public String getPageSql(String sql, int page, int rows) {
        // A page below 1 is treated as page 1. For example, page 3 with rows 20 gives offset
        // (3-1)*20 = 40. The caller's SQL is wrapped as a subquery aliased biselftable so that
        // limit and offset apply to its whole result.
        int offset = (Math.max(page, 1) - 1) * rows;
        return "select * from (" + sql + ") biselftable limit " + rows + " offset " + offset;
    }

    @Override
    public boolean isExistTable(String schemaName, String tableName, String dbType, Connection conn) {
        // Schema and table are bound as parameters and lower-cased on both sides, so the match
        // ignores case.
        String sql = "select count(*) from information_schema.tables where lower(table_schema) = lower(?) and lower(table_name) = lower(?)";
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            ResultSet rs = ps.executeQuery();
            // count(*) always returns one row, so the result is true only when that count is
            // positive.
            return rs.next() && rs.getInt(1) > 0;
        } catch (Exception e) {
            logger.error("查询表是否存在失败: " + schemaName + "." + tableName, e);
            // Any SQL error is logged and reported as the table not existing.
            return false;
        } finally {
            // Only the statement is closed here. The connection belongs to the caller and stays
            // open.
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    logger.error("数据库Statement关闭异常:" + e.toString());
                }
            }
        }
    }

    @Override
    public String getDropTableSql(String owner, String tableName) {
        // The names are concatenated unquoted, so PostgreSQL folds them to lower case. With if
        // exists, dropping a missing table succeeds and does nothing.
        return "drop table if exists " + owner + "." + tableName;
    }

    /** expression 可为 Java 格式（yyyy-MM-dd HH:mm:ss）或 PostgreSQL 格式（YYYY-MM-DD HH24:MI:SS），为空时取到秒 */
    @Override
    public String getFormatDateFun(String expression, String fieldName) {
        String fmt = expression == null || expression.trim().length() == 0 ? "YYYY-MM-DD HH24:MI:SS" : expression;
        // A Java-style pattern is recognized by 'yyyy' and mapped token by token. For example,
        // 'yyyy-MM-dd HH:mm:ss' becomes 'YYYY-MM-DD HH24:MI:SS', and MM is left alone because
        // PostgreSQL uses the same month token. A pattern without 'yyyy' is passed through
        // unchanged.
        if (fmt.contains("yyyy")) {
            fmt = fmt.replace("HH", "HH24").replace("mm", "MI").replace("ss", "SS").replace("dd", "DD").replace("yyyy", "YYYY");
        }
        // The value is cast to timestamp before to_char, so one call shape serves date and
        // timestamp columns. The field name is inserted as given, while the format string is
        // escaped as a literal.
        return "to_char(cast(" + fieldName + " as timestamp), '" + quote(fmt) + "')";
    }

    @Override
    public String getMaxTableSplit(String schemaName, String tableName, String placeholder, DBInfoBean dbInfo,
            String splitType) {
        // Without the placeholder in tableName there is no part to vary, so the method returns an
        // empty string without touching the database.
        int idx = tableName.indexOf(placeholder);
        if (idx < 0) {
            return "";
        }
        // The suffix pattern depends on splitType: 1 means exactly eight digits, 4 means six
        // digits, 2 means any run of digits, and every other value means lower-case letters.
        String part = "1".equals(splitType) ? "\\d{8}" : "4".equals(splitType) ? "\\d{6}" : "2".equals(splitType) ? "\\d+" : "[a-z]+";
        // The text before and after the placeholder is lower-cased and quoted literally. For
        // example, 'sales_{X}_d' with placeholder '{X}' and type 2 matches 'sales_17_d' and
        // captures '17'.
        Pattern p = Pattern.compile(Pattern.quote(tableName.substring(0, idx).toLowerCase()) + "(" + part + ")"
                + Pattern.quote(tableName.substring(idx + placeholder.length()).toLowerCase()));
        String max = "";
        Connection conn = null;
        try {
            conn = StorageDBUtil.getIntance().getConnection(dbInfo);
            PreparedStatement ps = conn.prepareStatement(
                    "select lower(table_name) from information_schema.tables where lower(table_schema) = lower(?)");
            ps.setString(1, schemaName);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Matcher m = p.matcher(rs.getString(1));
                // matches() requires the whole name to fit the pattern, so tables with extra
                // leading or trailing text are ignored.
                if (m.matches() && newer(m.group(1), max, "2".equals(splitType))) {
                    max = m.group(1);
                }
            }
        } catch (Exception e) {
            // The error is logged, and the newest suffix found before the failure is still
            // returned.
            logger.error("查询最新分表失败: " + schemaName + "." + tableName, e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    logger.error("数据库Connection关闭异常:" + e.toString());
                }
            }
        }
        return max;
    }

    /** a 是否比 b 新：数字按数值比较，其余按长度再按字典序比较 */
    private static boolean newer(String a, String b, boolean numeric) {
        // An empty b means nothing has been kept yet, so the first match always wins.
        if (b.length() == 0) {
            return true;
        }
        if (numeric) {
            // BigInteger compares digit runs of any length without overflow. For example, '10'
            // beats '9', which a plain text comparison would get wrong.
            return new BigInteger(a).compareTo(new BigInteger(b)) > 0;
        }
        // The longer value wins first, then lexicographic order decides. For fixed-width date
        // digits this order is chronological, and for letters 'ab' beats 'z'.
        return a.length() != b.length() ? a.length() > b.length() : a.compareTo(b) > 0;
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal. A null becomes
     * an empty literal.
     */
    private static String quote(String s) {
        return s == null ? "" : s.replace("'", "''");
    }
}
