-- 表视图种子：两张直连数据集（示例直连库 SDB003 的 bi_source.sales、bi_source.region）按 city 关联成视图 tv_demo；
-- 成员表 data_id 即 SQL 别名，城市编码属性挂维度 DIM_CITY（维度权限见 40-dataview.sql）
INSERT INTO bi.data_connect_config (data_id, data_name, company_id, pro_id, db_id, data_table, table_type, tables_storage, del_flag, modify_flag, create_id, create_time, admin_id, admin_time) VALUES
    ('tv_sales', '销售明细', 'C001', 'P001', 'SDB003', 'bi_source.sales', '3', '0', '0', '0', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00'),
    ('tv_region', '城市省份', 'C001', 'P001', 'SDB003', 'bi_source.region', '3', '0', '0', '0', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_attr_config (attr_id, data_id, import_type, attr_name, field_name, attr_type, column_type, col_length, col_scale, order_id, attr_class, is_used, filter_type, dim_id, expression) VALUES
    ('a_tvs1', 'tv_sales', '5', '城市编码', 'city_code', '3', 'varchar(8)', 8, 0, 1, '1', '1', '1', 'DIM_CITY', NULL),
    ('a_tvs2', 'tv_sales', '5', '产品', 'product', '3', 'varchar(20)', 20, 0, 2, '1', '1', '9', '', NULL),
    ('a_tvs3', 'tv_sales', '5', '金额', 'amount', '1', 'decimal(12,2)', 12, 2, 3, '1', '1', '2', '', NULL),
    ('a_tvs4', 'tv_sales', '5', '销售日期', 'sale_date', '2', 'varchar(25)', 25, 0, 4, '1', '1', '6', '', 'yyyy-MM-dd'),
    ('a_tvr1', 'tv_region', '5', '省份', 'province', '3', 'varchar(20)', 20, 0, 1, '1', '1', '9', '', NULL)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_table_view (view_id, view_name, view_desc, db_id, company_id, pro_id, del_flag, create_id, create_time, admin_id, admin_time) VALUES
    ('tv_demo', '销售与省份', '销售明细按城市关联省份', 'SDB003', 'C001', 'P001', '0', 'u_a', '2026-01-01 00:00:00', 'u_a', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_table_view_rel (view_id, data_id, data_table, table_order) VALUES
    ('tv_demo', 'tv_sales', 'bi_source.sales', 1), ('tv_demo', 'tv_region', 'bi_source.region', 2)
    ON CONFLICT DO NOTHING;
INSERT INTO bi.data_table_view_join (view_id, attr_field_id, join_order) VALUES
    ('tv_demo', 'city', 1)
    ON CONFLICT DO NOTHING;
