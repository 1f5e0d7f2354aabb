/*
 * Page below 1 counts as 1; page 3, limit 20 gives offset 40.
 */
package org.bi.webbace.util.mybatis.paginator.domain;

import org.apache.ibatis.session.RowBounds;

/**
 * 分页参数：page 从 1 开始，limit 为每页条数
 */
public class PageBounds extends RowBounds {

    public PageBounds(int page, int limit) {
        super((Math.max(page, 1) - 1) * limit, limit);
    }
}
