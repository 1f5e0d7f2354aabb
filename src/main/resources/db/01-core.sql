-- 平台核心表：部门、用户、岗位、企业存储库、数据集配置、报表、分类、导航
CREATE SCHEMA IF NOT EXISTS bi;
CREATE SCHEMA IF NOT EXISTS bi_store;

CREATE TABLE IF NOT EXISTS bi.sys_dept (
    dep_id varchar(64) PRIMARY KEY,
    dep_name varchar(200),
    company_id varchar(64)
);
CREATE TABLE IF NOT EXISTS bi.sys_job (
    job_id varchar(8) PRIMARY KEY,
    job_name varchar(100)
);
CREATE TABLE IF NOT EXISTS bi.sys_user (
    user_id varchar(64) PRIMARY KEY,
    user_name varchar(200),
    company_id varchar(64),
    company_flag varchar(8) DEFAULT '0',
    job_ids varchar(64),
    dep_id varchar(64),
    sex varchar(8),
    mobile_num varchar(32),
    email varchar(200),
    head_pic varchar(500),
    create_id varchar(64),
    create_time varchar(32),
    del_flag varchar(8) DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS bi.sys_user_project (
    user_id varchar(64),
    pro_id varchar(64),
    PRIMARY KEY (user_id, pro_id)
);
CREATE TABLE IF NOT EXISTS bi.sys_company_db (
    db_id varchar(64) PRIMARY KEY,
    company_id varchar(64),
    db_name varchar(200),
    db_type varchar(32),
    db_driver varchar(200),
    db_url varchar(500),
    db_user varchar(100),
    db_password varchar(200),
    db_schema varchar(100)
);

-- 数据集：文件 / 数据库表 / 直连
CREATE TABLE IF NOT EXISTS bi.data_file_config (
    data_id varchar(64) PRIMARY KEY,
    data_name varchar(200),
    data_desc varchar(500),
    company_id varchar(64),
    pro_id varchar(64),
    file_suffix varchar(16),
    import_state varchar(8),
    storage_space integer DEFAULT 0,
    storage_db_id varchar(64),
    classify_id varchar(64),
    hit_count integer DEFAULT 0,
    last_update_time varchar(32),
    del_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);
CREATE TABLE IF NOT EXISTS bi.data_table_config (
    data_id varchar(64) PRIMARY KEY,
    data_name varchar(200),
    company_id varchar(64),
    pro_id varchar(64),
    db_id varchar(64),
    data_table varchar(200),
    table_desc varchar(500),
    split_type varchar(8),
    split_postfix varchar(32),
    update_period varchar(8),
    next_update_time varchar(32),
    import_state varchar(8),
    storage_type varchar(8),
    storage_space integer DEFAULT 0,
    storage_db_id varchar(64),
    classify_id varchar(64),
    hit_count integer DEFAULT 0,
    last_update_time varchar(32),
    del_flag varchar(8) DEFAULT '0',
    modify_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);
CREATE TABLE IF NOT EXISTS bi.data_connect_config (
    data_id varchar(64) PRIMARY KEY,
    data_name varchar(200),
    company_id varchar(64),
    pro_id varchar(64),
    db_id varchar(64),
    data_table varchar(200),
    table_alias varchar(32),
    table_type varchar(8),
    tables_storage varchar(8),
    storage_field varchar(100),
    storage_sql varchar(2000),
    table_time varchar(32),
    etl_db_id varchar(64),
    table_time_sql varchar(2000),
    classify_id varchar(64),
    hit_count integer DEFAULT 0,
    del_flag varchar(8) DEFAULT '0',
    modify_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);
-- 数据集的属性（列）：attr_type 1 数值 2 日期 3 文本；attr_class 1 普通 2 自定义
CREATE TABLE IF NOT EXISTS bi.data_attr_config (
    attr_id varchar(64) PRIMARY KEY,
    data_id varchar(64),
    import_type varchar(8),
    attr_name varchar(200),
    field_name varchar(2000),
    attr_type varchar(8),
    column_type varchar(64),
    col_length integer DEFAULT 0,
    col_scale integer DEFAULT 0,
    order_id integer,
    attr_class varchar(8),
    group_id varchar(64),
    is_used varchar(8) DEFAULT '1',
    filter_type varchar(64),
    dim_id varchar(64),
    expression varchar(2000),
    admin_id varchar(64),
    admin_time varchar(32)
);
CREATE TABLE IF NOT EXISTS bi.data_attr_origin (
    attr_id varchar(64) PRIMARY KEY,
    data_id varchar(64),
    column_type varchar(64),
    col_length integer DEFAULT 0,
    col_scale integer DEFAULT 0,
    change_flag varchar(8),
    format_flag varchar(8),
    admin_id varchar(64),
    admin_time varchar(32)
);

-- 报表（视图）、分类标签、导航
CREATE TABLE IF NOT EXISTS bi.report_info (
    report_id varchar(64) PRIMARY KEY,
    report_name varchar(200),
    report_desc varchar(1000),
    data_id varchar(64),
    data_type varchar(8),
    app_type varchar(8) DEFAULT '0',
    report_config text,
    company_id varchar(64),
    expire_date varchar(32),
    del_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);
CREATE TABLE IF NOT EXISTS bi.report_label (
    label_id varchar(64) PRIMARY KEY,
    label_name varchar(200),
    company_id varchar(64),
    user_id varchar(64),
    admin_time varchar(32)
);
CREATE TABLE IF NOT EXISTS bi.report_label_rel (
    report_id varchar(64),
    label_id varchar(64),
    PRIMARY KEY (report_id, label_id)
);
CREATE TABLE IF NOT EXISTS bi.navi_config (
    navi_id varchar(64) PRIMARY KEY,
    navi_name varchar(200),
    parent_navi_id varchar(64),
    navi_level varchar(8),
    navi_url varchar(500),
    report_id varchar(64),
    company_id varchar(64),
    order_id integer DEFAULT 0
);

-- 种子数据
INSERT INTO bi.sys_dept (dep_id, dep_name, company_id) VALUES ('D001', '数据部', 'C001') ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_job (job_id, job_name) VALUES ('A', '超级管理员'), ('B', '管理员'), ('C', '普通用户') ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_user (user_id, user_name, company_id, company_flag, job_ids, dep_id, sex, mobile_num, email, create_time) VALUES
    ('u_a', '张超管', 'C001', '1', 'A', 'D001', '1', '13812345678', 'zhang@example.com', '2026-01-01 00:00:00'),
    ('u_b', '李管理', 'C001', '1', 'B', 'D001', '2', '13912345678', 'li@example.com', '2026-01-01 00:00:00'),
    ('u_c', '王用户', 'C001', '1', 'C', 'D001', '1', '13712345678', 'wang@example.com', '2026-01-01 00:00:00'),
    ('u_p', '赵个人', NULL, '0', 'C', NULL, '2', '13612345678', 'zhao@example.com', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_user_project (user_id, pro_id) VALUES ('u_b', 'P001'), ('u_c', 'P001') ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_company_db (db_id, company_id, db_name, db_type, db_driver, db_url, db_user, db_password, db_schema) VALUES
    ('DB001', 'C001', 'bi', 'postgresql', 'org.postgresql.Driver', 'jdbc:postgresql://127.0.0.1:5432/bi', 'postgres', '', 'bi_store')
    ON CONFLICT DO NOTHING;

INSERT INTO bi.data_file_config (data_id, data_name, company_id, file_suffix, import_state, storage_db_id, create_id, create_time, admin_id, admin_time, last_update_time) VALUES
    ('d_demo', '演示数据', 'C001', 'csv', '9', 'DB001', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_attr_config (attr_id, data_id, import_type, attr_name, field_name, attr_type, column_type, col_length, col_scale, order_id, attr_class, is_used, filter_type) VALUES
    ('a_demo1', 'd_demo', '1', '城市', 'c1', '3', 'varchar(20)', 20, 0, 1, '1', '1', '9'),
    ('a_demo2', 'd_demo', '1', '产品', 'c2', '3', 'varchar(20)', 20, 0, 2, '1', '1', '9'),
    ('a_demo3', 'd_demo', '1', '销量', 'c3', '1', 'decimal(10,0)', 10, 0, 3, '1', '1', '2'),
    ('a_demo4', 'd_demo', '1', '金额', 'c4', '1', 'decimal(12,2)', 12, 2, 4, '1', '1', '2')
    ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS bi_store.d_demo (
    a_demo1 varchar(20),
    a_demo2 varchar(20),
    a_demo3 decimal(10,0),
    a_demo4 decimal(12,2),
    row_num integer PRIMARY KEY
);
INSERT INTO bi_store.d_demo (a_demo1, a_demo2, a_demo3, a_demo4, row_num) VALUES
    ('南京', '手机', 10, 1000.50, 1),
    ('南京', '电脑', 5, 2500.00, 2),
    ('苏州', '手机', 8, 800.00, 3),
    ('苏州', '电脑', 3, 1800.25, 4),
    ('无锡', '手机', 6, 600.00, 5)
    ON CONFLICT DO NOTHING;
