// 替身：UploadUtil 上传模式1的 FTP 文件服务器（用 Apache FtpServer 在 127.0.0.1 上提供，用户与目录取自设置）。
package org.bi.stubs;

import java.io.File;
import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FtpServerStub {

    @Value("${stubs.enabled}")
    private boolean enabled;

    @Value("${UploadUtil.FTP_PORT}")
    private int port;

    @Value("${UploadUtil.FTP_USER}")
    private String user;

    @Value("${UploadUtil.FTP_PASSWORD}")
    private String password;

    /** 用户主目录 */
    @Value("${stubs.ftp.dir}")
    private String dir;

    private FtpServer server;

    @PostConstruct
    public void start() throws Exception {
        if (!enabled) {
            return;
        }
        File home = new File(dir).getAbsoluteFile();
        home.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getPath());
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(u);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    @PreDestroy
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
