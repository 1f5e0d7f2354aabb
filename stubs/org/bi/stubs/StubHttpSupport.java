// 替身服务器（开放接口、人员 REST、DACP）共用的 JDK HttpServer 基类：启停、解析参数、回 JSON；本身不替代任何服务
package org.bi.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

abstract class StubHttpSupport {

	/** 应答体：由参数算出 */
	interface Answer {
		Object answer(Map<String, String> params) throws Exception;
	}

	@Value("${stubs.enabled}")
	private boolean enabled;
	private HttpServer server;

	/** 替身的地址（端口取自它） */
	protected abstract String url();

	/** 注册各路径的应答 */
	protected abstract void contexts(HttpServer server) throws Exception;

	/** 在 127.0.0.1、url() 的端口上启动 */
	@PostConstruct
	public void start() throws Exception {
		if (!enabled) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(url()).getPort()), 0);
		contexts(server);
		server.start();
	}

	@PreDestroy
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** 注册路径；Answer 抛 IllegalArgumentException 时回 400，其他异常回 500 */
	static void context(HttpServer server, String path, Answer answer) {
		server.createContext(path, ex -> {
			int code = 200;
			Object body;
			try {
				Map<String, String> params = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), params);
				parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
				body = answer.answer(params);
			} catch (IllegalArgumentException e) {
				code = 400;
				body = new JSONObject().fluentPut("message", e.getMessage());
			} catch (Exception e) {
				code = 500;
				body = new JSONObject().fluentPut("message", String.valueOf(e));
			}
			byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	/** 读数据文件（UTF-8 文本） */
	static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
