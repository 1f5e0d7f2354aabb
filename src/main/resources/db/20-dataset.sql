-- 数据集相关表：源库/ETL库配置、维度、口径、分类、分组、表视图、开放接口数据集、数据共享、公司全局消息；示例源库 bi_source
CREATE SCHEMA IF NOT EXISTS bi;
CREATE SCHEMA IF NOT EXISTS bi_source;

-- 用户配置的源数据库（DBMapper）。interface_flag：0 普通，1 直连，2 DACP（Constant.INTERFACE_FLAG_*）
CREATE TABLE IF NOT EXISTS bi.db_config (
    db_id varchar(64) PRIMARY KEY,
    db_name varchar(200),
    db_alias varchar(200),
    db_type varchar(32),
    db_driver varchar(200),
    db_url varchar(500),
    db_user varchar(100),
    db_password varchar(200),
    db_schema varchar(100),
    db_space varchar(100),
    db_desc varchar(500),
    interface_flag varchar(8) DEFAULT '0',
    company_id varchar(64),
    pro_id varchar(64),
    del_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);

-- 维度登记；维度编码表按公司分表 bi.dim_<companyId>（DataModule 直接读取）
CREATE TABLE IF NOT EXISTS bi.data_dim (
    dim_id varchar(64) PRIMARY KEY,
    dim_name varchar(200),
    company_id varchar(64),
    db_id varchar(64),
    pro_id varchar(64)
);
CREATE TABLE IF NOT EXISTS bi.dim_C001 (
    dim_id varchar(64),
    code_value varchar(200),
    label_value varchar(200),
    PRIMARY KEY (dim_id, code_value)
);

-- 属性口径
CREATE TABLE IF NOT EXISTS bi.data_caliber (
    caliber_id varchar(64) PRIMARY KEY,
    caliber_name varchar(200),
    caliber_desc varchar(1000),
    db_id varchar(64),
    company_id varchar(64)
);
-- 数据分类
CREATE TABLE IF NOT EXISTS bi.data_classify (
    classify_id varchar(64) PRIMARY KEY,
    classify_name varchar(200),
    db_id varchar(64),
    pro_id varchar(64),
    company_id varchar(64),
    order_id integer DEFAULT 0
);
-- 属性分组
CREATE TABLE IF NOT EXISTS bi.data_group (
    group_id varchar(64) PRIMARY KEY,
    group_name varchar(200),
    db_id varchar(64),
    company_id varchar(64)
);

-- 表视图（多张直连表按公共字段关联）；成员表 data_id 即 SQL 表别名，视图的列为成员表的属性
CREATE TABLE IF NOT EXISTS bi.data_table_view (
    view_id varchar(64) PRIMARY KEY,
    view_name varchar(200),
    view_desc varchar(500),
    db_id varchar(64),
    company_id varchar(64),
    pro_id varchar(64),
    classify_id varchar(64),
    hit_count integer DEFAULT 0,
    del_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);
CREATE TABLE IF NOT EXISTS bi.data_table_view_rel (
    view_id varchar(64),
    data_id varchar(64),
    data_table varchar(200),
    table_order integer DEFAULT 0,
    PRIMARY KEY (view_id, data_id)
);
CREATE TABLE IF NOT EXISTS bi.data_table_view_join (
    view_id varchar(64),
    attr_field_id varchar(100),
    join_order integer DEFAULT 0,
    PRIMARY KEY (view_id, attr_field_id)
);

-- 开放接口数据集
CREATE TABLE IF NOT EXISTS bi.api_table_config (
    data_id varchar(64) PRIMARY KEY,
    data_name varchar(200),
    data_desc varchar(500),
    company_id varchar(64),
    pro_id varchar(64),
    service_api_id varchar(64),
    import_state varchar(8),
    update_period varchar(8),
    storage_type varchar(8),
    next_update_time varchar(32),
    last_update_time varchar(32),
    storage_space integer DEFAULT 0,
    storage_db_id varchar(64),
    classify_id varchar(64),
    hit_count integer DEFAULT 0,
    del_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);

-- 数据集共享给用户
CREATE TABLE IF NOT EXISTS bi.data_share (
    data_id varchar(64),
    user_id varchar(64),
    admin_id varchar(64),
    admin_time varchar(32),
    PRIMARY KEY (data_id, user_id)
);

-- 公司全局消息
CREATE TABLE IF NOT EXISTS bi.sys_global (
    company_id varchar(64) PRIMARY KEY,
    msg_info varchar(2000),
    admin_id varchar(64),
    admin_time varchar(32)
);

-- 表数据集的接口标记：1 经 DACP 接口导入（属性 import_type 6）
ALTER TABLE bi.data_table_config ADD COLUMN IF NOT EXISTS interface_flag varchar(8) DEFAULT '0';

-- 种子数据：源库（本服务器 bi 库的 bi_source 模式）
INSERT INTO bi.db_config (db_id, db_name, db_alias, db_type, db_driver, db_url, db_user, db_password, db_schema, db_desc, interface_flag, company_id, pro_id, create_id, create_time, admin_id, admin_time) VALUES
    ('SDB001', 'bi', '示例源库', 'postgresql', 'org.postgresql.Driver', 'jdbc:postgresql://127.0.0.1:5432/bi', 'postgres', '', 'bi_source', '示例源库（普通）', '0', 'C001', 'P001', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00'),
    ('SDB002', 'bi_source', '示例DACP库', 'postgresql', 'org.postgresql.Driver', 'jdbc:postgresql://127.0.0.1:5432/bi', 'postgres', '', 'bi_source', '示例源库（DACP）', '2', 'C001', 'P001', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00'),
    ('SDB003', 'bi', '示例直连库', 'postgresql', 'org.postgresql.Driver', 'jdbc:postgresql://127.0.0.1:5432/bi', 'postgres', '', 'bi_source', '示例源库（直连）', '1', 'C001', 'P001', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;

CREATE TABLE IF NOT EXISTS bi_source.region (
    city varchar(20) PRIMARY KEY,
    province varchar(20)
);
CREATE TABLE IF NOT EXISTS bi_source.sales (
    sale_id integer PRIMARY KEY,
    city_code varchar(8),
    city varchar(20),
    product varchar(20),
    amount decimal(12,2),
    sale_date date
);
COMMENT ON COLUMN bi_source.region.city IS '城市';
COMMENT ON COLUMN bi_source.region.province IS '省份';
COMMENT ON COLUMN bi_source.sales.sale_id IS '编号';
COMMENT ON COLUMN bi_source.sales.city_code IS '城市编码';
COMMENT ON COLUMN bi_source.sales.city IS '城市';
COMMENT ON COLUMN bi_source.sales.product IS '产品';
COMMENT ON COLUMN bi_source.sales.amount IS '金额';
COMMENT ON COLUMN bi_source.sales.sale_date IS '销售日期';
INSERT INTO bi_source.region (city, province) VALUES
    ('南京', '江苏'), ('苏州', '江苏'), ('无锡', '江苏'), ('杭州', '浙江')
    ON CONFLICT DO NOTHING;
INSERT INTO bi_source.sales (sale_id, city_code, city, product, amount, sale_date) VALUES
    (1, '3201', '南京', '手机', 1000.50, '2026-01-05'),
    (2, '3201', '南京', '电脑', 2500.00, '2026-01-06'),
    (3, '3205', '苏州', '手机', 800.00, '2026-01-07'),
    (4, '3205', '苏州', '电脑', 1800.25, '2026-02-01'),
    (5, '3202', '无锡', '手机', 600.00, '2026-02-03'),
    (6, '3301', '杭州', '平板', 1200.00, '2026-02-10')
    ON CONFLICT DO NOTHING;

-- 维度、口径、分类、分组、全局消息
INSERT INTO bi.data_dim (dim_id, dim_name, company_id, db_id, pro_id) VALUES
    ('DIM_CITY', '城市', 'C001', 'SDB001', NULL)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.dim_C001 (dim_id, code_value, label_value) VALUES
    ('DIM_CITY', '3201', '南京'), ('DIM_CITY', '3202', '无锡'), ('DIM_CITY', '3205', '苏州'), ('DIM_CITY', '3301', '杭州')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_caliber (caliber_id, caliber_name, caliber_desc, db_id, company_id) VALUES
    ('CAL001', '销售金额', '含税销售金额（元）', 'SDB001', 'C001')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_classify (classify_id, classify_name, db_id, pro_id, company_id, order_id) VALUES
    ('CLS001', '销售数据', 'SDB001', 'P001', 'C001', 1)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_group (group_id, group_name, db_id, company_id) VALUES
    ('GRP001', '基础信息', 'SDB001', 'C001')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_global (company_id, msg_info, admin_id, admin_time) VALUES
    ('C001', '欢迎使用数据分析平台', 'u_a', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
