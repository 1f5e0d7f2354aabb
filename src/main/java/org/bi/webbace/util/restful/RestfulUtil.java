/*
 * Fetches a project's staff as a JSON string, then maps each array element onto RestUserBean by
 * property name.
 */
package org.bi.webbace.util.restful;

import java.util.List;

import org.bi.platform.param.DynamicParam;
import org.bi.webbace.bean.RestUserBean;
import org.springframework.web.client.RestTemplate;

import com.alibaba.fastjson.JSON;

/**
 * 人员 REST 服务调用
 */
public class RestfulUtil {

	/**
	 * 取项目成员：GET DynamicParam.STAFF_REST_URL?projectId=proId，应答 [{"userID":..,"userName":..}]；
	 * 失败时抛 RestClientException
	 */
	public static List<RestUserBean> getStaffByProject(RestTemplate template, String proId) {
		// The {proId} template variable makes RestTemplate URL-encode the id instead of pasting it
		// in raw.
		String json = template.getForObject(DynamicParam.STAFF_REST_URL + "?projectId={proId}", String.class, proId);
		return JSON.parseArray(json, RestUserBean.class);
	}
}
