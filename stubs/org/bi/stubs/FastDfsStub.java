// 替身：UploadUtil 上传模式2的 FastDFS（tracker 与 storage 二进制协议中 fastdfs-client-java 上传与 query_file_info 用到的命令，文件存放在本地目录）。
package org.bi.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 报文：8字节包体长度 + 1字节命令 + 1字节状态，再接包体（数字均为大端8字节）。
 * tracker：101 查询可上传的 storage，102/103 查询文件所在 storage，111 心跳，82 退出。
 * storage：11 上传文件（返回 组名 + M00/00/00/&lt;随机名&gt;.&lt;扩展名&gt;），22 查询文件信息（大小、创建时间、CRC32、源IP；不存在时状态2），111，82。
 */
@Component
public class FastDfsStub {

    private static final String GROUP = "group1";

    private static final String IP = "127.0.0.1";

    @Value("${stubs.enabled}")
    private boolean enabled;

    /** tracker 地址 host:port */
    @Value("${UploadUtil.FASTDFS_TRACKER}")
    private String tracker;

    @Value("${stubs.fastdfs.storagePort}")
    private int storagePort;

    @Value("${stubs.fastdfs.dir}")
    private String dir;

    private File root;

    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

    private ExecutorService pool;

    @PostConstruct
    public void start() throws IOException {
        if (!enabled) {
            return;
        }
        root = new File(dir).getCanonicalFile();
        root.mkdirs();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fastdfs-stub");
            t.setDaemon(true);
            return t;
        });
        listen(Integer.parseInt(tracker.substring(tracker.lastIndexOf(':') + 1)), true);
        listen(storagePort, false);
    }

    @PreDestroy
    public void stop() throws IOException {
        for (ServerSocket ss : sockets) {
            ss.close();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private void listen(int port, boolean isTracker) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(IP));
        sockets.add(ss);
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s, isTracker));
                } catch (IOException e) {
                    // 关闭时退出
                }
            }
        });
    }

    private void serve(Socket socket, boolean isTracker) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                long len;
                try {
                    len = in.readLong();
                } catch (EOFException e) {
                    return;
                }
                byte cmd = in.readByte();
                in.readByte();
                if (cmd == 82) { // QUIT
                    return;
                } else if (cmd == 111) { // ACTIVE_TEST
                    reply(out, 0, new byte[0]);
                } else if (isTracker && cmd == 101) { // QUERY_STORE_WITHOUT_GROUP_ONE
                    ByteArrayOutputStream body = storageAddress();
                    body.write(0); // store path index
                    reply(out, 0, body.toByteArray());
                } else if (isTracker && (cmd == 102 || cmd == 103)) { // QUERY_FETCH_ONE / QUERY_UPDATE
                    String group = new String(read(in, len), 0, 16, StandardCharsets.UTF_8).trim();
                    // Answers with the single local storage whenever the group is group1, ignoring
                    // the file name that follows; a real tracker looks up the storage that holds
                    // that file.
                    reply(out, GROUP.equals(group) ? 0 : 2, GROUP.equals(group) ? storageAddress().toByteArray() : new byte[0]);
                } else if (!isTracker && cmd == 11) { // UPLOAD_FILE
                    // The store path index sent by the client is read and ignored, whereas a real
                    // storage server uses it to pick where to store.
                    in.readByte();
                    long size = in.readLong();
                    String ext = new String(read(in, 6), StandardCharsets.UTF_8).trim();
                    // Every upload lands in M00/00/00 under a random hex name, unlike a real
                    // storage server, whose generated names encode file details and spread files
                    // over subdirectories.
                    String name = "M00/00/00/" + UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
                    File file = new File(root, name);
                    file.getParentFile().mkdirs();
                    try (OutputStream fo = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (long left = size; left > 0;) {
                            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                            if (n < 0) {
                                throw new EOFException();
                            }
                            fo.write(buf, 0, n);
                            left -= n;
                        }
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    body.write(fixed(GROUP, 16));
                    body.write(name.getBytes(StandardCharsets.UTF_8));
                    reply(out, 0, body.toByteArray());
                } else if (!isTracker && cmd == 22) { // QUERY_FILE_INFO
                    byte[] req = read(in, len);
                    String group = new String(req, 0, 16, StandardCharsets.UTF_8).trim();
                    File file = new File(root, new String(req, 16, req.length - 16, StandardCharsets.UTF_8)).getCanonicalFile();
                    if (!GROUP.equals(group) || !file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                        reply(out, 2, new byte[0]);
                        continue;
                    }
                    CRC32 crc = new CRC32();
                    crc.update(Files.readAllBytes(file.toPath()));
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    DataOutputStream data = new DataOutputStream(body);
                    data.writeLong(file.length());
                    data.writeLong(file.lastModified() / 1000);
                    data.writeLong(crc.getValue());
                    data.write(fixed(IP, 16));
                    reply(out, 0, body.toByteArray());
                } else {
                    read(in, len);
                    // Any other command, e.g. download or delete, has its body skipped and gets
                    // status 22, where a real server would carry it out.
                    reply(out, 22, new byte[0]); // EINVAL
                }
            }
        } catch (IOException e) {
            // 客户端断开
        }
    }

    /** 组名(16) + storage IP(15) + 端口(8) */
    private ByteArrayOutputStream storageAddress() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(fixed(GROUP, 16));
        body.write(fixed(IP, 15));
        new DataOutputStream(body).writeLong(storagePort);
        return body;
    }

    private static byte[] fixed(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), n);
    }

    private static byte[] read(DataInputStream in, long len) throws IOException {
        byte[] b = new byte[(int) len];
        in.readFully(b);
        return b;
    }

    /** 报文头与包体一次写出（客户端用一次 read 读取10字节报文头） */
    private static void reply(OutputStream out, int status, byte[] body) throws IOException {
        ByteArrayOutputStream pkg = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(pkg);
        data.writeLong(body.length);
        data.writeByte(100);
        data.writeByte(status);
        data.write(body);
        out.write(pkg.toByteArray());
        out.flush();
    }
}
