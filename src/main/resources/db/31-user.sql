-- 用户账户安全：IP 访问限制（ip_address 为允许登录的地址，逗号分隔）
CREATE TABLE IF NOT EXISTS bi.sys_user_ip (
    user_id varchar(64) PRIMARY KEY,
    ip_address varchar(500),
    admin_id varchar(64),
    admin_time varchar(32)
);
INSERT INTO bi.sys_user_ip (user_id, ip_address, admin_id, admin_time) VALUES
    ('u_a', '127.0.0.1', 'u_a', '2026-01-01 00:00:00')
    ON CONFLICT DO NOTHING;
