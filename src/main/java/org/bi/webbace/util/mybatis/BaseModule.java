/*
 * Subclasses get a logger named for their runtime class and the static MybatisDao.
 */
package org.bi.webbace.util.mybatis;

import org.apache.log4j.Logger;

/**
 * 业务模块基类：提供 MyBatis 数据访问对象与日志
 */
public class BaseModule {

    protected Logger logger = Logger.getLogger(getClass());

    public MybatisDao getDAO() {
        return MybatisDao.getDAO();
    }
}
