-- 数据集（第二部分）：数据连接、行政区划、DACP 参数、开放接口参数（数据共享表 bi.data_share 见 20-dataset.sql）

-- 数据连接（由若干数据集连接生成的数据，类型 3）；run_state 9 为运行成功
CREATE TABLE IF NOT EXISTS bi.data_link (
    data_id varchar(64) PRIMARY KEY,
    data_name varchar(200),
    data_desc varchar(500),
    company_id varchar(64),
    pro_id varchar(64),
    classify_id varchar(64),
    update_period varchar(8) DEFAULT 'I',
    run_state varchar(8),
    hit_count integer DEFAULT 0,
    del_flag varchar(8) DEFAULT '0',
    create_id varchar(64),
    create_time varchar(32),
    admin_id varchar(64),
    admin_time varchar(32)
);
-- 数据连接所用的数据集
CREATE TABLE IF NOT EXISTS bi.data_link_rel (
    link_id varchar(64),
    data_id varchar(64),
    PRIMARY KEY (link_id, data_id)
);
-- 行政区划：一行一个区县（county 为空表示地市本身）
CREATE TABLE IF NOT EXISTS bi.sys_area (
    area_code varchar(16) PRIMARY KEY,
    province_code varchar(16),
    province varchar(100),
    city_code varchar(16),
    city varchar(100),
    county_code varchar(16),
    county varchar(100)
);
-- DACP 参数：param_id 为参数类别（如 CITY），param_key 为表名中替换 %city% 的编码，param_value 为名称
CREATE TABLE IF NOT EXISTS bi.config_dacp_param (
    param_id varchar(64),
    param_key varchar(64),
    param_value varchar(200),
    order_id integer DEFAULT 0,
    PRIMARY KEY (param_id, param_key)
);
-- 开放接口服务的参数
CREATE TABLE IF NOT EXISTS bi.api_param (
    service_api_id varchar(64),
    param_code varchar(64),
    param_name varchar(200),
    param_rule_data varchar(500),
    is_des varchar(8) DEFAULT '0',
    order_id integer DEFAULT 0,
    PRIMARY KEY (service_api_id, param_code)
);

-- 种子数据
INSERT INTO bi.data_link (data_id, data_name, data_desc, company_id, pro_id, update_period, run_state, create_id, create_time, admin_id, admin_time) VALUES
    ('l_demo', '演示数据连接', '基于演示数据的连接', 'C001', 'P001', 'I', '9', 'u_b', '2026-01-02 00:00:00', 'u_b', '2026-01-02 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_link_rel (link_id, data_id) VALUES ('l_demo', 'd_demo') ON CONFLICT DO NOTHING;
INSERT INTO bi.data_share (data_id, user_id, admin_id, admin_time) VALUES
    ('l_demo', 'u_c', 'u_b', '2026-01-02 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.sys_area (area_code, province_code, province, city_code, city, county_code, county) VALUES
    ('320000', '320000', '江苏省', NULL, NULL, NULL, NULL),
    ('320100', '320000', '江苏省', '320100', '南京市', NULL, NULL),
    ('320102', '320000', '江苏省', '320100', '南京市', '320102', '玄武区'),
    ('320105', '320000', '江苏省', '320100', '南京市', '320105', '建邺区'),
    ('320200', '320000', '江苏省', '320200', '无锡市', NULL, NULL),
    ('320500', '320000', '江苏省', '320500', '苏州市', NULL, NULL),
    ('320508', '320000', '江苏省', '320500', '苏州市', '320508', '姑苏区'),
    ('330000', '330000', '浙江省', NULL, NULL, NULL, NULL),
    ('330100', '330000', '浙江省', '330100', '杭州市', NULL, NULL),
    ('330106', '330000', '浙江省', '330100', '杭州市', '330106', '西湖区'),
    ('330200', '330000', '浙江省', '330200', '宁波市', NULL, NULL)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.config_dacp_param (param_id, param_key, param_value, order_id) VALUES
    ('CITY', 'nj', '南京', 1),
    ('CITY', 'sz', '苏州', 2),
    ('CITY', 'wx', '无锡', 3)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.api_param (service_api_id, param_code, param_name, param_rule_data, is_des, order_id) VALUES
    ('API001', 'city', '城市', '南京|苏州|无锡', '0', 1),
    ('API001', 'month', '月份', 'yyyyMM', '0', 2)
    ON CONFLICT DO NOTHING;
