/*
 * Calls the configured open-API endpoint with a form POST and returns its JSON text. call builds
 * the form from the bean plus a page and row count, checks RespCode, and turns IO errors and
 * non-zero codes into IllegalStateException. getTotalNum makes a one-row request to read
 * BodyResp.TotalNum, and resetFulAPIByPage fetches pages of PAGE_ROWS rows. paramEncrypt prepares
 * a parameter value separately when isDes is "1".
 */
package org.bi.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bi.bace.ApiBaseInfoBean;
import org.bi.platform.param.DynamicParam;

import com.alibaba.fastjson.JSONObject;

/**
 * 开放接口（Open API）数据服务调用工具。
 * 请求：POST DynamicParam.OPENAPI_URL，表单参数 accessKey、paramInfoStr（code=value,code=value）、isDes、page、rows；
 * 应答：{"RespCode":"0","RespDesc":"..","BodyResp":{"TotalNum":n,"RespData":[...] 或 isDes=1 时为 DES 密文}}。
 * DES 约定：DES/ECB/PKCS5Padding，密钥取 accessKey 的 UTF-8 前 8 字节（不足补 0），密文 Base64。
 */
public class OpenAPIUtil {

	/** 每页行数 */
	private static final int PAGE_ROWS = 10;

	/**
	 * 参数值加密：isDes 为 "1" 时用 accessKey 做 DES 加密，否则原样返回
	 */
	public static String paramEncrypt(String isDes, String accessKey, String paramRuleData) {
		// isDes is trimmed, so " 1 " also enables encryption, and null data is returned as null.
		if (!"1".equals(isDes == null ? null : isDes.trim()) || paramRuleData == null) {
			return paramRuleData;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// Arrays.copyOf cuts the key bytes at 8 or pads them with zero bytes up to 8; a null
			// accessKey throws NullPointerException here, which is not wrapped.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(accessKey.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(paramRuleData.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("参数DES加密失败", e);
		}
	}

	/**
	 * 按查询参数取总记录数
	 */
	public static int getTotalNum(ApiBaseInfoBean bean) {
		// Page 1 with one row keeps the count request small; a reply without BodyResp gives a
		// NullPointerException.
		return JSONObject.parseObject(call(bean, 1, 1)).getJSONObject("BodyResp").getIntValue("TotalNum");
	}

	/**
	 * 取第 page 页数据，返回接口应答的 JSON 文本
	 */
	public static String resetFulAPIByPage(ApiBaseInfoBean bean, int page) {
		return call(bean, page, PAGE_ROWS);
	}

	private static String call(ApiBaseInfoBean bean, int page, int rows) {
		try {
			// Each value is URL-encoded, null is sent as an empty value, and isDes is trimmed as
			// in paramEncrypt.
			String form = "accessKey=" + encode(bean.getAccessKey()) + "&paramInfoStr=" + encode(bean.getParamInfoStr())
					+ "&isDes=" + encode(bean.getIsDes() == null ? null : bean.getIsDes().trim()) + "&page=" + page + "&rows=" + rows;
			HttpURLConnection conn = (HttpURLConnection) new URL(DynamicParam.OPENAPI_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The connect limit is 10 s and the read limit is 30 s, so a stalled server ends in an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			String text;
			try (Scanner sc = new Scanner(conn.getInputStream(), "UTF-8")) {
				// The \A delimiter reads the whole body as one token; an empty body gives "",
				// which parseObject turns into null and which is reported as no reply.
				text = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
			}
			JSONObject reply = JSONObject.parseObject(text);
			// Only a RespCode of exactly "0" counts as success, and RespDesc goes into the
			// exception message.
			if (reply == null || !"0".equals(reply.getString("RespCode"))) {
				throw new IllegalStateException("开放接口调用失败：" + (reply == null ? "无应答" : reply.getString("RespDesc")));
			}
			return text;
		} catch (IOException e) {
			throw new IllegalStateException("开放接口调用失败", e);
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
}
