/*
 * Logs at info level the SQL that SqlHelper derives for a statement, which shows ? placeholders,
 * not the bound values.
 */
package org.bi.webbace.util.mybatis.paginator.support;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;
import org.bi.webbace.util.mybatis.SqlHelper;

/**
 * 打印语句绑定后的 SQL（调试用）
 */
public class SQLHelp {

    private static final Logger logger = Logger.getLogger(SQLHelp.class);

    public static void printSql(SqlSession dao, String statementId, Object param) {
        logger.info(SqlHelper.getNamespaceSql(dao, statementId, param));
    }
}
