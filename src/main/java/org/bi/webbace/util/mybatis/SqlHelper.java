/*
 * Returns the SQL that MyBatis binds for a statement, still with ? placeholders, not values; an
 * unknown statementId throws.
 */
package org.bi.webbace.util.mybatis;

import org.apache.ibatis.session.SqlSession;

/**
 * 取得命名空间语句绑定参数后的 SQL，用于日志
 */
public class SqlHelper {

    public static String getNamespaceSql(SqlSession dao, String statementId, Object param) {
        return dao.getConfiguration().getMappedStatement(statementId).getBoundSql(param).getSql();
    }
}
