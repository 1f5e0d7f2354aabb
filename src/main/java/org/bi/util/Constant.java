/*
 * Shared string codes: column class codes, database interface flags, and the source column type
 * names treated as date-time.
 */
package org.bi.util;

/**
 * 公共常量
 */
public class Constant {

	/** 字段类别：普通列、自定义（公式）列 */
	public static final String DATA_ATTR_CLASS_COMMON = "1";
	/**
	 * All codes are strings, so compare them with equals.
	 */
	public static final String DATA_ATTR_CLASS_CUSTOM = "2";

	/** 数据库接口类型（DBConfigBean.interfaceFlag）：普通、直连、DACP 注册 */
	public static final String INTERFACE_FLAG_COMMON = "0";
	public static final String INTERFACE_FLAG_CONNECT = "1";
	public static final String INTERFACE_FLAG_DACP = "2";

	/** 视为日期时间的源库字段类型 */
	public static final String[] dateTypeArray = {"DATE", "DATETIME", "DATETIME2", "SMALLDATETIME", "TIMESTAMP",
			"TIMESTAMPTZ", "TIMESTAMP WITHOUT TIME ZONE", "TIMESTAMP WITH TIME ZONE"};
}
