-- 报表设计器（DataViewModule）：维度层级、报表模板、下载日志、邮件日志、维度数据权限；维度权限演示数据集 d_dv

-- 维度层级：挂在维度属性 attr_id 上，level_info 为下钻路径（JSON 数组 [{"attrId","attrName"}, ...]）
CREATE TABLE IF NOT EXISTS bi.data_attr_level (
    level_id varchar(64) PRIMARY KEY,
    attr_id varchar(64),
    level_name varchar(200),
    level_info varchar(4000),
    admin_id varchar(64),
    admin_time varchar(32)
);
-- 报表模板（tpl_config 为报表配置 JSON）
CREATE TABLE IF NOT EXISTS bi.report_tpl (
    tpl_id varchar(64) PRIMARY KEY,
    tpl_name varchar(200),
    tpl_config text,
    company_id varchar(64),
    create_id varchar(64),
    create_time varchar(32)
);
-- 报表下载日志（图片、PPT）
CREATE TABLE IF NOT EXISTS bi.report_download_log (
    log_id varchar(64) PRIMARY KEY,
    report_id varchar(64),
    ip_address varchar(64),
    admin_id varchar(64),
    admin_time varchar(32)
);
-- 报表邮件日志（email_address 为以 ; 分隔的收件地址）
CREATE TABLE IF NOT EXISTS bi.report_email_log (
    log_id varchar(64) PRIMARY KEY,
    report_id varchar(64),
    email_address varchar(2000),
    user_id varchar(64),
    send_time varchar(32)
);
-- 维度数据权限：用户在维度 dim_id 下可见的编码；用户在某维度下没有行 = 不限制
CREATE TABLE IF NOT EXISTS bi.sys_dim_right (
    user_id varchar(64),
    dim_id varchar(64),
    code_value varchar(200),
    PRIMARY KEY (user_id, dim_id, code_value)
);

-- 种子数据：城市→产品 的层级、一个企业模板、王用户（u_c）只能看南京、苏州
INSERT INTO bi.data_attr_level (level_id, attr_id, level_name, level_info, admin_id, admin_time) VALUES
    ('lv_demo', 'a_demo1', '城市-产品', '[{"attrId":"a_demo1","attrName":"城市"},{"attrId":"a_demo2","attrName":"产品"}]', 'u_a', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.report_tpl (tpl_id, tpl_name, tpl_config, company_id, create_id, create_time) VALUES
    ('tpl_demo', '交叉表模板', '{"charts":[{"chartType":"table","dimAttr":{"rowsData":[],"colsData":[],"measuresData":[]}}]}', 'C001', 'u_b', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_dim_right (user_id, dim_id, code_value) VALUES
    ('u_c', 'DIM_CITY', '3201'), ('u_c', 'DIM_CITY', '3205')
    ON CONFLICT DO NOTHING;

-- 维度权限演示数据集：a_dv1 为城市编码（维度 DIM_CITY，编码见 bi.dim_C001）
INSERT INTO bi.data_file_config (data_id, data_name, company_id, file_suffix, import_state, storage_db_id, create_id, create_time, admin_id, admin_time, last_update_time) VALUES
    ('d_dv', '区域销量', 'C001', 'csv', '9', 'DB001', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_attr_config (attr_id, data_id, import_type, attr_name, field_name, attr_type, column_type, col_length, col_scale, order_id, attr_class, is_used, filter_type, dim_id) VALUES
    ('a_dv1', 'd_dv', '1', '城市', 'c1', '3', 'varchar(20)', 20, 0, 1, '1', '1', '1', 'DIM_CITY'),
    ('a_dv2', 'd_dv', '1', '产品', 'c2', '3', 'varchar(20)', 20, 0, 2, '1', '1', '9', ''),
    ('a_dv3', 'd_dv', '1', '销量', 'c3', '1', 'decimal(10,0)', 10, 0, 3, '1', '1', '2', '')
    ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS bi_store.d_dv (
    a_dv1 varchar(20),
    a_dv2 varchar(20),
    a_dv3 decimal(10,0),
    row_num integer PRIMARY KEY
);
INSERT INTO bi_store.d_dv (a_dv1, a_dv2, a_dv3, row_num) VALUES
    ('3201', '手机', 10, 1), ('3201', '电脑', 5, 2), ('3205', '手机', 8, 3), ('3202', '手机', 6, 4), ('3301', '平板', 4, 5)
    ON CONFLICT DO NOTHING;
