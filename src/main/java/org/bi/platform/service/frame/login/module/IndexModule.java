package org.bi.platform.service.frame.login.module;

import org.springframework.stereotype.Service;

/**
 * 首页模块（AnalysisModule 注入，暂无成员）
 */
@Service
public class IndexModule {
}
