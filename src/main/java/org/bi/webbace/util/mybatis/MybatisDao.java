/*
 * Each constructor call stores itself in a static field so static code can use getDAO(), which is
 * null before the first construction and the latest instance after several. The selectList
 * overrides only delegate, giving a raw List.
 */
package org.bi.webbace.util.mybatis;

import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * 平台的数据访问对象：Spring 管理的 SqlSession，查询列表返回原始 List，供静态工具类通过 getDAO() 使用
 */
@SuppressWarnings("rawtypes")
public class MybatisDao extends SqlSessionTemplate {

    private static MybatisDao dao;

    public MybatisDao(SqlSessionFactory sqlSessionFactory) {
        super(sqlSessionFactory);
        dao = this;
    }

    public static MybatisDao getDAO() {
        return dao;
    }

    @Override
    public List selectList(String statement) {
        return super.selectList(statement);
    }

    @Override
    public List selectList(String statement, Object parameter) {
        return super.selectList(statement, parameter);
    }

    @Override
    public List selectList(String statement, Object parameter, RowBounds rowBounds) {
        return super.selectList(statement, parameter, rowBounds);
    }
}
