/*
 * Reads bi.properties once per load call and assigns matching values to public static fields; the
 * static block runs this for its own fields on first use. Values are trimmed, so " 8 " parses as
 * 8. Any failure, such as no file or a non-number for an int field, becomes IllegalStateException
 * and here makes class initialization fail.
 */
package org.bi.webbace.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * 系统初始化参数：启动时从 classpath 的 bi.properties 读取（键为 InitParamUtil.字段名）
 */
public class InitParamUtil {

	/** 应用访问路径前缀 */
	public static String WEB_PATH;
	/** 静态资源地址前缀 */
	public static String RES_PATH;
	/** URL 设置：导航数量、信息数量 */
	public static int URL_NAVIGATION_NUM;
	public static int URL_INFO_NUM;

	static {
		load(InitParamUtil.class);
	}

	/**
	 * 把 bi.properties 中“类名.字段名”的值赋给 cls 的公共静态（非 final）字段，int 字段按整数解析
	 */
	public static void load(Class<?> cls) {
		Properties props = new Properties();
		try (InputStream in = InitParamUtil.class.getClassLoader().getResourceAsStream("bi.properties")) {
			if (in == null) {
				throw new IllegalStateException("classpath 中没有 bi.properties");
			}
			props.load(new InputStreamReader(in, "UTF-8"));
			for (Field f : cls.getFields()) {
				int mod = f.getModifiers();
				String value = props.getProperty(cls.getSimpleName() + "." + f.getName());
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || value == null) {
					continue;
				}
				value = value.trim();
				// A field type other than int or String, e.g. long, makes set throw, which the
				// catch below wraps.
				f.set(null, f.getType() == int.class ? (Object) Integer.valueOf(value) : value);
			}
		} catch (Exception e) {
			throw new IllegalStateException("读取 bi.properties 失败: " + cls.getName(), e);
		}
	}
}
