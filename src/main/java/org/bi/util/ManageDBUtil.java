/*
 * Asks the database to recompute a company's used storage space through the
 * StorageDBMapper.updateCompanyUsedSpace statement, logging runtime failures instead of passing
 * them on.
 */
package org.bi.util;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

/**
 * 企业存储库管理
 */
public class ManageDBUtil {

    private static final Logger logger = Logger.getLogger(ManageDBUtil.class);

    /** 重新计算并保存企业已使用空间（企业存储 schema 下全部表的大小，存于 sys_company_space） */
    public static void updateCompanyUsedSpace(String companyId, SqlSession dao) {
        try {
            // The statement is run through insert, and its row count is ignored.
            dao.insert("StorageDBMapper.updateCompanyUsedSpace", companyId);
        } catch (RuntimeException e) {
            logger.error("重新计算企业已使用空间失败: companyId=" + companyId, e);
        }
    }
}
