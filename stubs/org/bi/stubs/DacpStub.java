// 替身：DACP 元数据服务（DynamicParam.DACP_FIELD_URL、DACP_DB_URL_SINGLE、DACP_TABLE_URL_SINGLE），答复取自 PostgreSQL 库 bi 的真实目录
package org.bi.stubs;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

/**
 * 数据库名 dbName 即库 bi 中的模式名（如 bi_source）；应答 {"status":0,"content":[...]}，失败 {"status":1,"message":..}。
 * 字段：getFieldByUserDbDataName?userName&dbName&dataname → [{colname,colcnname,datatype,length,precision_val}]
 *   （表名中的 YYYYMMDD、YYYYMM、CITY 按分表匹配，取最新一张）；
 * 库：?userName&dbName → [{dbName,driverClassName,userName,password(DES+Base64，密钥 DES_KEY_),alias,url}]；
 * 表：?userName&dbName&dataName → [{dataName,dataCnName,schemaName}]。
 */
@Component
public class DacpStub extends StubHttpSupport {

	@Value("${DynamicParam.DACP_FIELD_URL}")
	private String fieldUrl;
	@Value("${DynamicParam.DACP_DB_URL_SINGLE}")
	private String dbUrl;
	@Value("${DynamicParam.DACP_TABLE_URL_SINGLE}")
	private String tableUrl;
	@Value("${jdbc.password}")
	String dbPassword;
	@Autowired
	DataSource dataSource;

	@Override
	protected String url() {
		return fieldUrl;
	}

	@Override
	protected void contexts(HttpServer server) throws Exception {
		StubHttpSupport.context(server, new URL(fieldUrl).getPath() + "getFieldByUserDbDataName", this::fields);
		StubHttpSupport.context(server, new URL(dbUrl).getPath(), this::db);
		StubHttpSupport.context(server, new URL(tableUrl).getPath(), this::table);
	}

	private JSONObject fields(Map<String, String> p) throws Exception {
		String table = findTable(p, p.get("dataname"));
		if (table == null) {
			return fail("表不存在：" + p.get("dataname"));
		}
		return ok(query("select c.column_name colname, col_description(format('%I.%I', c.table_schema, c.table_name)::regclass, c.ordinal_position::int) colcnname, c.data_type datatype,"
				+ " coalesce(c.character_maximum_length, case when c.numeric_precision_radix = 10 then c.numeric_precision end) length,"
				+ " c.numeric_scale precision_val from information_schema.columns c"
				+ " where c.table_schema = ? and c.table_name = ? order by c.ordinal_position", p.get("dbName"), table));
	}

	private JSONObject db(Map<String, String> p) throws Exception {
		if (!dbExists(p)) {
			return fail("数据库不存在：" + p.get("dbName"));
		}
		JSONObject o = new JSONObject(true);
		try (Connection conn = dataSource.getConnection()) {
			DatabaseMetaData md = conn.getMetaData();
			String url = md.getURL();
			o.put("dbName", p.get("dbName"));
			o.put("driverClassName", "org.postgresql.Driver");
			o.put("userName", md.getUserName());
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("DES_KEY_".getBytes(StandardCharsets.UTF_8), "DES"));
			o.put("password", Base64.getEncoder().encodeToString(cipher.doFinal(dbPassword.getBytes(StandardCharsets.UTF_8))));
			o.put("alias", md.getDatabaseProductName().toLowerCase());
			o.put("url", (url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'))) + "?currentSchema=" + p.get("dbName"));
		}
		return ok(new JSONArray(Arrays.asList((Object) o)));
	}

	private JSONObject table(Map<String, String> p) throws Exception {
		String table = findTable(p, p.get("dataName"));
		if (table == null) {
			return fail("表不存在：" + p.get("dataName"));
		}
		return ok(query("select ? \"dataName\", coalesce(obj_description(t.oid, 'pg_class'), t.relname) \"dataCnName\", n.nspname \"schemaName\""
				+ " from pg_class t join pg_namespace n on n.oid = t.relnamespace where n.nspname = ? and t.relname = ?",
				p.get("dataName"), p.get("dbName"), table));
	}

	/** 模式 dbName 中名为 name 的表（不分大小写）；名中带 YYYYMMDD、YYYYMM、CITY 时取匹配的最新分表 */
	private String findTable(Map<String, String> p, String name) throws Exception {
		if (name == null || !name.matches("\\w+") || !dbExists(p)) {
			return null;
		}
		String regex = "^" + name.replace("YYYYMMDD", "[0-9]{8}").replace("YYYYMM", "[0-9]{6}").replace("CITY", "[a-z0-9]+") + "$";
		JSONArray hit = query("select table_name from information_schema.tables where table_schema = ? and (lower(table_name) = lower(?)"
				+ " or table_name ~* ?) order by lower(table_name) = lower(?) desc, table_name desc limit 1", p.get("dbName"), name, regex, name);
		return hit.isEmpty() ? null : hit.getJSONObject(0).getString("table_name");
	}

	/** 校验 userName 并查模式 dbName 是否存在 */
	private boolean dbExists(Map<String, String> p) throws Exception {
		if (p.get("userName") == null || p.get("userName").isEmpty()) {
			throw new IllegalArgumentException("缺少 userName");
		}
		return !query("select 1 from information_schema.schemata where schema_name = ?", p.get("dbName")).isEmpty();
	}

	private JSONArray query(String sql, Object... args) throws Exception {
		JSONArray arr = new JSONArray();
		try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					JSONObject row = new JSONObject(true);
					for (int j = 1; j <= md.getColumnCount(); j++) {
						row.put(md.getColumnLabel(j), rs.getObject(j));
					}
					arr.add(row);
				}
			}
		}
		return arr;
	}

	private static JSONObject ok(JSONArray content) {
		return new JSONObject().fluentPut("status", 0).fluentPut("content", content);
	}

	private static JSONObject fail(String message) {
		return new JSONObject().fluentPut("status", 1).fluentPut("message", message);
	}
}
