package org.bi.platform.param;

import org.bi.webbace.util.InitParamUtil;

/**
 * 运行参数：启动时从 classpath 的 bi.properties 读取（键为 DynamicParam.字段名）
 */
public class DynamicParam {

	/** 保存报表页是否显示导航 */
	public static String IS_NAVY_SHOW;

	/** 邮件：SMTP 主机、端口、发件地址、登录名、密码 */
	public static String EMAIL_SMPT;
	public static int EMAIL_PORT;
	public static String EMAIL_FROM_ADDRESS;
	public static String EMAIL_SEND_LOGIN_NAME;
	public static String EMAIL_SEND_LOGIN_PWD;

	/** 文件存储方式：0 HDFS，1 FTP，2 FastDFS */
	public static int FILE_HANDLE_MODE;

	/** DACP 元数据服务：字段查询基地址（以 / 结尾）、单库查询、单表查询 */
	public static String DACP_FIELD_URL;
	public static String DACP_DB_URL_SINGLE;
	public static String DACP_TABLE_URL_SINGLE;

	/** 开放接口（Open API）数据服务地址 */
	public static String OPENAPI_URL;
	/** 人员 REST 服务：按项目查询人员 */
	public static String STAFF_REST_URL;

	static {
		InitParamUtil.load(DynamicParam.class);
	}
}
