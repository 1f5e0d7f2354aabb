// 替身：人员 REST 服务（RestfulUtil.getStaffByProject 所调）；项目成员取自给定的数据文件（stubs.staff.file）
package org.bi.stubs;

import java.net.URL;
import java.util.Map;


import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpServer;

/**
 * 监听 DynamicParam.STAFF_REST_URL：GET ?projectId=xx 应答 [{"userID":..,"userName":..}]；
 * 数据文件 {"项目编号":[{"userID":..,"userName":..}]}；缺 projectId 或项目不存在回 400。
 */
@Component
public class StaffRestStub extends StubHttpSupport {

	@Value("${DynamicParam.STAFF_REST_URL}")
	private String url;
	@Value("${stubs.staff.file}")
	private String file;

	@Override
	protected String url() {
		return url;
	}

	@Override
	protected void contexts(HttpServer server) throws Exception {
		StubHttpSupport.context(server, new URL(url).getPath(), this::answer);
	}

	private JSONArray answer(Map<String, String> p) throws Exception {
		String proId = p.get("projectId");
		JSONArray staff = proId == null ? null : JSON.parseObject(StubHttpSupport.readFile(file)).getJSONArray(proId);
		if (staff == null) {
			throw new IllegalArgumentException("项目不存在：" + proId);
		}
		return staff;
	}
}
