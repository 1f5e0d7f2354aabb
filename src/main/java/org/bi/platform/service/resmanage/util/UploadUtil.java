/*
 * Uploads a local file to one of three file stores and checks whether a stored file exists there;
 * uploads report their outcome as {"retVal": boolean}. Each call opens its own FTP, HTTP or
 * tracker connection. A FastDFS remote ID is only known after upload, so it is written to a local
 * properties file that isFileExists reads back; reads and rewrites of that file hold the lock on
 * UploadUtil.class. Exceptions are logged and end as false instead of being thrown.
 */
package org.bi.platform.service.resmanage.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;

import org.bi.webbace.util.InitParamUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * 上传文件到文件服务器（FTP、HDFS、FastDFS）及检查文件是否存在。
 * 远程文件名为 &lt;dataId&gt;.&lt;后缀&gt;：FTP 放在用户目录下的 &lt;companyId&gt; 目录，HDFS 放在 HDFS_PATH/&lt;companyId&gt;；
 * FastDFS 的文件名由存储服务器生成，返回的文件ID（group/M00/...）记录在本地索引文件 FASTDFS_INDEX 中（键为 dataId.后缀）。
 * 配置取自 bi.properties 中的 UploadUtil.&lt;字段名&gt;。
 */
public class UploadUtil {

    private static final Logger logger = Logger.getLogger(UploadUtil.class);

    public static String FTP_HOST;
    public static int FTP_PORT = 21;
    public static String FTP_USER;
    public static String FTP_PASSWORD;
    /** WebHDFS（NameNode HTTP）地址及端口 */
    public static String HDFS_HOST;
    public static int HDFS_PORT = 50070;
    public static String HDFS_USER;
    /** HDFS 上的上传根目录 */
    public static String HDFS_PATH;
    /** FastDFS tracker 地址，host:port */
    public static String FASTDFS_TRACKER;
    /** FastDFS 文件ID索引文件 */
    public static String FASTDFS_INDEX;

    /**
     * Set once ClientGlobal has been initialized, so the tracker list is configured only once;
     * read and written only inside the synchronized fastDfsTracker.
     */
    private static boolean fastDfsInited = false;

    static {
        InitParamUtil.load(UploadUtil.class);
    }

    /**
     * 上传到FTP服务器的 &lt;companyId&gt; 目录
     */
    public static JSONObject uploadFileToFtp(String localAbsolutePath, String companyId) {
        File file = new File(localAbsolutePath);
        FTPClient ftp = new FTPClient();
        boolean ok = false;
        // Opening the local stream first means a missing local file fails before any connection is
        // made; ftpClose then does nothing because the client never connected.
        try (InputStream in = new FileInputStream(file)) {
            if (ftpLogin(ftp)) {
                ftp.makeDirectory(companyId); // 已存在时失败，忽略
                // The path is relative to the login directory, e.g. company c1 and file d1.csv
                // give c1/d1.csv; a negative server reply makes storeFile return false.
                ok = ftp.storeFile(companyId + "/" + file.getName(), in);
                if (!ok) {
                    logger.error("FTP上传失败：" + ftp.getReplyString());
                }
            }
        } catch (Exception e) {
            logger.error("FTP上传出错：", e);
        } finally {
            ftpClose(ftp);
        }
        return result(ok);
    }

    /**
     * 通过WebHDFS上传到 HDFS_PATH/&lt;companyId&gt;：先向NameNode发CREATE取得307跳转地址，再把数据PUT到该地址
     */
    public static JSONObject uploadFileToHdfs(String localAbsolutePath, String companyId) {
        File file = new File(localAbsolutePath);
        boolean ok = false;
        try {
            // This first request has no body: the NameNode only answers with where the data must
            // go.
            HttpURLConnection conn = hdfsConn(companyId + "/" + file.getName(), "CREATE&overwrite=true", "PUT");
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            if (code == 307 && location != null) { // Temporary Redirect 到 DataNode
                conn = (HttpURLConnection) new URL(location).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                // Fixed-length streaming sends the file without buffering it all in memory and
                // sets Content-Length to its size.
                conn.setFixedLengthStreamingMode(file.length());
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = conn.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                code = conn.getResponseCode();
                conn.disconnect();
                // Only 201 Created counts as a finished write; any other code, including 200,
                // leaves ok false.
                ok = code == HttpURLConnection.HTTP_CREATED;
            }
            if (!ok) {
                logger.error("HDFS上传失败，返回码：" + code);
            }
        } catch (Exception e) {
            logger.error("HDFS上传出错：", e);
        }
        return result(ok);
    }

    /**
     * 上传到FastDFS，并把返回的文件ID记入索引（键为 dataId.后缀）
     */
    public static JSONObject uploadFileToFastDFS(String localAbsolutePath, String dataId) {
        String name = new File(localAbsolutePath).getName();
        int dot = name.lastIndexOf('.');
        TrackerServer tracker = null;
        boolean ok = false;
        try {
            tracker = fastDfsTracker();
            // The extension goes without its dot, e.g. d1.csv gives csv, or null when the name has
            // no dot; ret holds the group and remote name, or null on failure.
            String[] ret = new StorageClient(tracker, null).upload_file(localAbsolutePath, dot < 0 ? null : name.substring(dot + 1), null);
            if (ret != null) {
                // Load, update and store run under one lock so two concurrent uploads cannot both
                // read the old index and drop each other's entry.
                synchronized (UploadUtil.class) {
                    Properties index = fastDfsIndex();
                    // The key is the local file name, so isFileExists finds it only when that name
                    // is dataId.suffix; the value is e.g. group1/M00/00/00/abc.csv.
                    index.setProperty(name, ret[0] + "/" + ret[1]);
                    try (OutputStream out = new FileOutputStream(FASTDFS_INDEX)) {
                        index.store(out, "FastDFS file ids");
                    }
                }
                ok = true;
            }
        } catch (Exception e) {
            logger.error("FastDFS上传出错：", e);
        } finally {
            closeQuietly(tracker);
        }
        return result(ok);
    }

    /**
     * 检查文件服务器上文件是否存在
     *
     * @param fileHandleMode 0：HDFS，1：FTP，2：FastDFS
     */
    public static boolean isFileExists(int fileHandleMode, String companyId, String dataId, String fileSuffix) {
        String name = dataId + DataConstant.DATA_PERIOD + fileSuffix;
        try {
            // A mode other than 0, 1 or 2 falls through to false.
            if (fileHandleMode == 1) {
                FTPClient ftp = new FTPClient();
                try {
                    return ftpLogin(ftp) && ftp.mlistFile(companyId + "/" + name) != null;
                } finally {
                    ftpClose(ftp);
                }
            } else if (fileHandleMode == 0) {
                HttpURLConnection conn = hdfsConn(companyId + "/" + name, "GETFILESTATUS", "GET");
                // A missing path answers 404 and reads as not found; GETFILESTATUS also succeeds
                // for directories, hence the type check.
                boolean found = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                if (found) {
                    try (InputStream in = conn.getInputStream()) {
                        JSONObject status = JSONObject.parseObject(in, JSONObject.class);
                        found = "FILE".equals(status.getJSONObject("FileStatus").getString("type"));
                    }
                }
                conn.disconnect();
                return found;
            } else if (fileHandleMode == 2) {
                String fileId;
                synchronized (UploadUtil.class) {
                    fileId = fastDfsIndex().getProperty(name);
                }
                if (fileId == null) {
                    return false;
                }
                TrackerServer tracker = fastDfsTracker();
                try {
                    // Splits at the first slash, e.g. group1/M00/00/00/abc.csv into group1 and
                    // M00/00/00/abc.csv; an ID without a slash makes substring throw, which ends
                    // as false.
                    int slash = fileId.indexOf('/');
                    return new StorageClient(tracker, null).query_file_info(fileId.substring(0, slash), fileId.substring(slash + 1)) != null;
                } finally {
                    closeQuietly(tracker);
                }
            }
        } catch (Exception e) {
            logger.error("检查文件是否存在出错：", e);
        }
        return false;
    }

    private static JSONObject result(boolean ok) {
        JSONObject json = new JSONObject();
        json.put("retVal", ok);
        return json;
    }

    private static boolean ftpLogin(FTPClient ftp) throws Exception {
        // Set before connect so non-ASCII file and directory names are sent as UTF-8.
        ftp.setControlEncoding("UTF-8");
        ftp.setConnectTimeout(10000);
        ftp.connect(FTP_HOST, FTP_PORT);
        // Returns false while still connected, so callers must still run ftpClose.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(FTP_USER, FTP_PASSWORD)) {
            logger.error("FTP登录失败：" + ftp.getReplyString());
            return false;
        }
        ftp.enterLocalPassiveMode();
        // Binary type keeps ASCII line-ending conversion from altering the file bytes.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        return true;
    }

    private static void ftpClose(FTPClient ftp) {
        try {
            if (ftp.isConnected()) {
                try {
                    // Wrapped so disconnect still runs when logout throws.
                    ftp.logout();
                } finally {
                    ftp.disconnect();
                }
            }
        } catch (Exception e) {
            logger.error("FTP连接关闭异常：", e);
        }
    }

    /** WebHDFS 请求：http://HDFS_HOST:HDFS_PORT/webhdfs/v1HDFS_PATH/&lt;path&gt;?op=... ，不自动跟随跳转 */
    private static HttpURLConnection hdfsConn(String path, String op, String method) throws Exception {
        URL url = new URL("http://" + HDFS_HOST + ":" + HDFS_PORT + "/webhdfs/v1" + HDFS_PATH + "/" + path
                + "?op=" + op + "&user.name=" + HDFS_USER);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // Following redirects automatically would hide the 307 and its Location header, which
        // uploadFileToHdfs needs.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /**
     * Synchronized so concurrent first calls configure the trackers once; each call returns a new
     * connection that the caller closes.
     */
    private static synchronized TrackerServer fastDfsTracker() throws Exception {
        if (!fastDfsInited) {
            ClientGlobal.initByTrackers(FASTDFS_TRACKER);
            fastDfsInited = true;
        }
        return new TrackerClient().getConnection();
    }

    private static Properties fastDfsIndex() throws Exception {
        Properties index = new Properties();
        File file = new File(FASTDFS_INDEX);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                index.load(in);
            }
        } else {
            // A missing index gives an empty set and its directory is created so the later write
            // can succeed; getAbsoluteFile avoids a null parent for a bare file name.
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        return index;
    }

    private static void closeQuietly(TrackerServer tracker) {
        try {
            if (tracker != null) {
                tracker.close();
            }
        } catch (Exception e) {
            logger.error("FastDFS连接关闭异常：", e);
        }
    }
}
