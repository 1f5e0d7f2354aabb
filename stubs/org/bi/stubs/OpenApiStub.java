// 替身：开放接口（Open API）数据服务，OpenAPIUtil 所调；数据取自给定的数据文件（stubs.openapi.file）
package org.bi.stubs;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import org.bi.util.OpenAPIUtil;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asiainfo.openapi.encrypt.DesUtils;
import com.sun.net.httpserver.HttpServer;

/**
 * 监听 DynamicParam.OPENAPI_URL（POST/GET，参数 accessKey、paramInfoStr、isDes、page、rows）。
 * 数据文件：{"accessKey":{"desParams":["须DES加密的参数"],"rows":[{...},...]}}；
 * 按参数（code=value，逗号分隔，加密参数用 accessKey 解密）等值过滤后分页，isDes=1 时 RespData 用 accessKey 加密。
 */
@Component
public class OpenApiStub extends StubHttpSupport {

	@Value("${DynamicParam.OPENAPI_URL}")
	private String url;
	@Value("${stubs.openapi.file}")
	private String file;

	@Override
	protected String url() {
		return url;
	}

	@Override
	protected void contexts(HttpServer server) throws Exception {
		StubHttpSupport.context(server, new URL(url).getPath(), this::answer);
	}

	private JSONObject answer(Map<String, String> p) throws Exception {
		String key = p.get("accessKey");
		JSONObject api = key == null ? null : JSON.parseObject(StubHttpSupport.readFile(file)).getJSONObject(key);
		if (api == null) {
			return fail("1001", "accessKey无效");
		}
		JSONArray rows = api.getJSONArray("rows");
		JSONArray desParams = api.getJSONArray("desParams");
		List<Object> hit = new ArrayList<>(rows);
		String paramStr = p.get("paramInfoStr");
		for (String kv : paramStr == null || paramStr.isEmpty() ? new String[0] : paramStr.split(",")) {
			int i = kv.indexOf('=');
			String code = i < 0 ? kv : kv.substring(0, i);
			String value = i < 0 ? "" : kv.substring(i + 1);
			if (rows.isEmpty() || !rows.getJSONObject(0).containsKey(code)) {
				return fail("1002", "未知参数：" + code);
			}
			if (desParams != null && desParams.contains(code)) {
				try {
					value = DesUtils.decrypt(value, key);
				} catch (IllegalArgumentException e) {
					return fail("1003", "参数解密失败：" + code);
				}
			}
			String v = value;
			hit.removeIf(r -> !v.equals(((JSONObject) r).getString(code)));
		}
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		int size = Math.max(1, Integer.parseInt(p.getOrDefault("rows", "10")));
		String data = JSON.toJSONString(hit.subList(Math.min((page - 1) * size, hit.size()), Math.min(page * size, hit.size())));
		JSONObject body = new JSONObject();
		body.put("TotalNum", hit.size());
		body.put("RespData", "1".equals(p.get("isDes")) ? OpenAPIUtil.paramEncrypt("1", key, data) : JSON.parseArray(data));
		return new JSONObject().fluentPut("RespCode", "0").fluentPut("RespDesc", "成功").fluentPut("BodyResp", body);
	}

	private static JSONObject fail(String code, String desc) {
		return new JSONObject().fluentPut("RespCode", code).fluentPut("RespDesc", desc);
	}
}
