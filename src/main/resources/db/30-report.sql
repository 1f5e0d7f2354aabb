-- 我的分析：报表统计（outliner）、评分、关注、首页、分享、企业开通服务；种子报表与分类
-- 按月的访问日志表 bi.visit_log_yyyyMM 由 AnalysisMapper.createVisitTable 在首次访问时建立

-- 报表统计行：访问数、评论数、缩略图地址
CREATE TABLE IF NOT EXISTS bi.report_outliner (
    report_id varchar(64) PRIMARY KEY,
    visit_num integer DEFAULT 0,
    comment_num integer DEFAULT 0,
    thumb_url text
);
-- 缩略图是图片的 data URL，早先建的库要放宽此列
ALTER TABLE bi.report_outliner ALTER COLUMN thumb_url TYPE text;
-- 报表评分（每个用户一条）
CREATE TABLE IF NOT EXISTS bi.report_score (
    report_id varchar(64),
    user_id varchar(64),
    score numeric(3,1),
    admin_time varchar(32),
    PRIMARY KEY (report_id, user_id)
);
-- 关注
CREATE TABLE IF NOT EXISTS bi.report_foucs (
    report_id varchar(64),
    user_id varchar(64),
    admin_id varchar(64),
    admin_time varchar(32),
    PRIMARY KEY (report_id, user_id)
);
-- 首页展示的报表（order_id 为显示顺序）
CREATE TABLE IF NOT EXISTS bi.report_home (
    user_id varchar(64),
    report_id varchar(64),
    order_id integer DEFAULT 0,
    admin_id varchar(64),
    admin_time varchar(32),
    PRIMARY KEY (user_id, report_id)
);
-- 报表分享：share_type 1 系统 2 APP
CREATE TABLE IF NOT EXISTS bi.report_share (
    report_id varchar(64),
    user_id varchar(64),
    share_type varchar(8),
    admin_id varchar(64),
    admin_time varchar(32),
    PRIMARY KEY (report_id, user_id, share_type)
);
-- 企业开通的服务：禁止复制数据、水印、短信验证码、邮件
CREATE TABLE IF NOT EXISTS bi.sys_open_service (
    company_id varchar(64) PRIMARY KEY,
    data_no_copy varchar(8) DEFAULT '0',
    open_watermark varchar(8) DEFAULT '0',
    sms_captcha varchar(8) DEFAULT '0',
    open_email_flag varchar(8) DEFAULT '0',
    admin_time varchar(32)
);

-- 种子数据：C001 的报表（不同创建人）、分类与关联、统计、评分、关注、首页、分享
INSERT INTO bi.sys_open_service (company_id, data_no_copy, open_watermark, sms_captcha, open_email_flag, admin_time) VALUES
    ('C001', '1', '1', '0', '1', '2026-01-01 00:00:00') ON CONFLICT DO NOTHING;
INSERT INTO bi.report_info (report_id, report_name, report_desc, data_id, data_type, app_type, company_id, create_id, create_time, admin_id, admin_time) VALUES
    ('r_a1', '城市销量分析', '各城市销量', 'd_demo', '1', '0', 'C001', 'u_a', '2026-01-02 09:00:00', 'u_a', '2026-01-10 09:00:00'),
    ('r_b1', '产品金额分析', '各产品金额', 'd_demo', '1', '0', 'C001', 'u_b', '2026-01-03 09:00:00', 'u_b', '2026-01-08 09:00:00'),
    ('r_b2', '部门周报', '分享给王用户', 'd_demo', '1', '0', 'C001', 'u_b', '2026-01-04 09:00:00', 'u_b', '2026-01-09 09:00:00'),
    ('r_c1', '我的销量看板', '王用户的报表', 'd_demo', '1', '0', 'C001', 'u_c', '2026-01-05 09:00:00', 'u_c', '2026-01-06 09:00:00'),
    ('r_c2', '开放接口应用', '实时应用', 'd_demo', '1', '1', 'C001', 'u_c', '2026-01-06 09:00:00', 'u_c', '2026-01-07 09:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_label (label_id, label_name, company_id, user_id, admin_time) VALUES
    ('l_a', '销售', 'C001', 'u_a', '2026-01-01 00:00:00'),
    ('l_b', '财务', 'C001', 'u_b', '2026-01-01 00:00:00'),
    ('l_c', '日常', 'C001', 'u_c', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_label_rel (report_id, label_id) VALUES
    ('r_a1', 'l_a'), ('r_b1', 'l_a'), ('r_b1', 'l_b'), ('r_b2', 'l_b'), ('r_c1', 'l_c'), ('r_c2', 'l_c')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_outliner (report_id, visit_num, comment_num, thumb_url) VALUES
    ('r_a1', 5, 1, NULL), ('r_b1', 3, 0, NULL), ('r_b2', 1, 0, NULL), ('r_c1', 8, 2, NULL), ('r_c2', 2, 0, NULL)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_score (report_id, user_id, score, admin_time) VALUES
    ('r_a1', 'u_b', 4, '2026-01-10 10:00:00'), ('r_a1', 'u_c', 5, '2026-01-10 10:00:00'), ('r_b1', 'u_a', 3, '2026-01-10 10:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_share (report_id, user_id, share_type, admin_id, admin_time) VALUES
    ('r_b2', 'u_c', '1', 'u_b', '2026-01-09 10:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_foucs (report_id, user_id, admin_id, admin_time) VALUES
    ('r_b2', 'u_c', 'u_c', '2026-01-09 11:00:00'), ('r_c1', 'u_a', 'u_a', '2026-01-09 11:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_home (user_id, report_id, order_id, admin_id, admin_time) VALUES
    ('u_a', 'r_b1', 0, 'u_a', '2026-01-09 12:00:00'), ('u_a', 'r_a1', 1, 'u_a', '2026-01-09 12:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.navi_config (navi_id, navi_name, parent_navi_id, navi_level, navi_url, report_id, company_id, order_id) VALUES
    ('n_1', '经营分析', NULL, '1', NULL, NULL, 'C001', 1),
    ('n_11', '销量', 'n_1', '2', NULL, 'r_a1', 'C001', 1),
    ('n_12', '金额', 'n_1', '2', NULL, 'r_b1', 'C001', 2)
    ON CONFLICT DO NOTHING;
