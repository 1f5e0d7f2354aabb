package org.bi.webbace.util.mybatis;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 管理的 SqlSession，供静态工具类使用
 */
@Component
public class MybatisDao {

    private static SqlSession dao;

    @Autowired
    public void setSqlSession(SqlSession sqlSession) {
        dao = sqlSession;
    }

    public static SqlSession getDAO() {
        return dao;
    }
}
