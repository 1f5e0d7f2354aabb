// 替身：UploadUtil 上传模式0的 HDFS（只实现其 WebHDFS REST 接口用到的 CREATE 两步写入与 GETFILESTATUS，文件存放在本地目录）。
package org.bi.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * NameNode 收到 PUT op=CREATE 时返回 307，Location 指向本服务带 datanode=true 的同一地址（充当 DataNode），
 * 第二步 PUT 写入数据返回 201；GET op=GETFILESTATUS 返回 FileStatus，不存在时 404 FileNotFoundException。
 */
@Component
public class WebHdfsStub {

    private static final String PREFIX = "/webhdfs/v1";

    @Value("${stubs.enabled}")
    private boolean enabled;

    @Value("${UploadUtil.HDFS_PORT}")
    private int port;

    @Value("${stubs.hdfs.dir}")
    private String dir;

    private File root;

    private HttpServer server;

    @PostConstruct
    public void start() throws IOException {
        if (!enabled) {
            return;
        }
        root = new File(dir).getCanonicalFile();
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    @PreDestroy
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(PREFIX.length()), "UTF-8");
            Map<String, String> query = new HashMap<String, String>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int eq = kv.indexOf('=');
                query.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            File file = new File(root, path).getCanonicalFile();
            String op = String.valueOf(query.get("op")).toUpperCase();
            if (!file.toPath().startsWith(root.toPath())) {
                error(ex, 400, "IllegalArgumentException", "Invalid path: " + path);
            } else if ("CREATE".equals(op) && "PUT".equals(ex.getRequestMethod())) {
                if (!"true".equals(query.get("datanode"))) {
                    ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + ex.getRequestURI().getRawPath()
                            + "?" + raw + "&datanode=true");
                    ex.sendResponseHeaders(307, -1);
                } else if (file.exists() && !"true".equals(query.get("overwrite"))) {
                    error(ex, 403, "FileAlreadyExistsException", path + " for client already exists");
                } else {
                    file.getParentFile().mkdirs();
                    Files.copy(ex.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ex.getResponseHeaders().set("Location", "hdfs://127.0.0.1:" + port + path);
                    ex.sendResponseHeaders(201, -1);
                }
            } else if ("GETFILESTATUS".equals(op) && "GET".equals(ex.getRequestMethod())) {
                if (!file.exists()) {
                    error(ex, 404, "FileNotFoundException", "File does not exist: " + path);
                } else {
                    // FileStatus carries only these five fields, and owner echoes the request's
                    // user.name (null if absent) rather than the file's owner as real WebHDFS
                    // reports; fields such as permission, group and replication are absent.
                    JSONObject status = new JSONObject();
                    status.put("type", file.isDirectory() ? "DIRECTORY" : "FILE");
                    status.put("length", file.isDirectory() ? 0 : file.length());
                    status.put("modificationTime", file.lastModified());
                    status.put("pathSuffix", "");
                    status.put("owner", query.get("user.name"));
                    JSONObject body = new JSONObject();
                    body.put("FileStatus", status);
                    send(ex, 200, body);
                }
            } else {
                error(ex, 400, "IllegalArgumentException", "Invalid value for webhdfs parameter \"op\": " + op);
            }
        } finally {
            ex.close();
        }
    }

    private void error(HttpExchange ex, int code, String exception, String message) throws IOException {
        JSONObject remote = new JSONObject();
        remote.put("exception", exception);
        remote.put("message", message);
        JSONObject body = new JSONObject();
        body.put("RemoteException", remote);
        send(ex, code, body);
    }

    private void send(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
