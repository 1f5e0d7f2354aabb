/*
 * Produces identifiers: random hex strings from UUID, log ids from a timestamp plus random
 * characters, and prefixed ids whose numeric part comes from UniqueCodeMapper statements.
 */
package org.bi.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

/**
 * 唯一编码生成工具：随机编码，以及取自数据库序列的数据、属性、数据库编码
 * （序列见 db/05-sequence.sql，语句见 mapper/UniqueCodeMapper.xml）
 */
public class UniqueCodeUtil {

    /** 32 位随机编码（不含横线） */
    public static String getRandomUUID() {
        // The 36-character UUID text minus its 4 hyphens gives 32 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 日志编码：时间戳（到毫秒）加 8 位随机串 */
    public static String getLogId() {
        // 17 timestamp characters plus 8 random ones give a 25-character id.
        return DateUtil.getToday("yyyyMMddHHmmssSSS") + getRandomUUID().substring(0, 8);
    }

    /** 新的数据编码，如 d10001（作为存储表名使用） */
    public static String queryDataId(SqlSession dao) {
        // The sequence value is joined to the prefix through its string form.
        return "d" + dao.selectOne("UniqueCodeMapper.nextDataId");
    }

    /** count 个新的数据编码 */
    public static List<String> queryDataIdList(SqlSession dao, int count) {
        return withPrefix("d", dao.selectList("UniqueCodeMapper.nextDataIds", count));
    }

    /** 新的属性编码，如 a10001（作为存储表的列名使用） */
    public static String queryAttrId(SqlSession dao) {
        return "a" + dao.selectOne("UniqueCodeMapper.nextAttrId");
    }

    /** count 个新的属性编码 */
    public static List<String> queryAttrIdList(SqlSession dao, int count) {
        return withPrefix("a", dao.selectList("UniqueCodeMapper.nextAttrIds", count));
    }

    /** 新的数据库配置编码，如 DB10001 */
    public static String queryDBId(SqlSession dao) {
        return "DB" + dao.selectOne("UniqueCodeMapper.nextDBId");
    }

    private static List<String> withPrefix(String prefix, List<Object> nums) {
        List<String> ids = new ArrayList<String>();
        // Each value keeps the order the statement returned and becomes prefix plus its string
        // form, so 10001 with "a" gives "a10001".
        for (Object n : nums) {
            ids.add(prefix + n);
        }
        return ids;
    }
}
