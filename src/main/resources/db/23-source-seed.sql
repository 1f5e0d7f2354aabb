-- 示例源库 bi_source 中按地市、按日分的表（DACP 表名 sales_CITYYYYYMMDD；地市编码见 bi.config_dacp_param 的 CITY）
CREATE TABLE IF NOT EXISTS bi_source.sales_nj20260131 (sale_id integer PRIMARY KEY, product varchar(20), amount decimal(12,2));
CREATE TABLE IF NOT EXISTS bi_source.sales_nj20260228 (sale_id integer PRIMARY KEY, product varchar(20), amount decimal(12,2));
CREATE TABLE IF NOT EXISTS bi_source.sales_sz20260228 (sale_id integer PRIMARY KEY, product varchar(20), amount decimal(12,2));
CREATE TABLE IF NOT EXISTS bi_source.sales_wx20260228 (sale_id integer PRIMARY KEY, product varchar(20), amount decimal(12,2));
INSERT INTO bi_source.sales_nj20260131 VALUES (1, '手机', 1000.50), (2, '电脑', 2500.00) ON CONFLICT DO NOTHING;
INSERT INTO bi_source.sales_nj20260228 VALUES (1, '手机', 900.00), (2, '电脑', 2100.00), (3, '平板', 700.00) ON CONFLICT DO NOTHING;
INSERT INTO bi_source.sales_sz20260228 VALUES (1, '手机', 800.00), (2, '电脑', 1800.25) ON CONFLICT DO NOTHING;
INSERT INTO bi_source.sales_wx20260228 VALUES (1, '手机', 600.00) ON CONFLICT DO NOTHING;
