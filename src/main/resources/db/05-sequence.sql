-- 唯一编码序列（UniqueCodeUtil）：数据编码 d<n>、属性编码 a<n>、数据库编码 DB<n>
CREATE SEQUENCE IF NOT EXISTS bi.seq_data_id START WITH 10001;
CREATE SEQUENCE IF NOT EXISTS bi.seq_attr_id START WITH 10001;
CREATE SEQUENCE IF NOT EXISTS bi.seq_db_id START WITH 10001;

-- 企业已使用存储空间（字节，ManageDBUtil.updateCompanyUsedSpace 重新计算）
CREATE TABLE IF NOT EXISTS bi.sys_company_space (
    company_id varchar(64) PRIMARY KEY,
    used_space bigint,
    admin_time varchar(32)
);
