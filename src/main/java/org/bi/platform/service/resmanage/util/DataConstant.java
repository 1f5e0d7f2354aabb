/*
 * Shared string constants for resource management: numeric codes, separators, operation types and
 * formula markers, some in both literal and escaped form. The escaped forms exist because split
 * and replaceAll treat their arguments as regular expressions or replacement strings, and there
 * '.', '$', '[' and ']' have special meaning.
 */
package org.bi.platform.service.resmanage.util;

/**
 * 资源管理常量
 */
public class DataConstant {

	public static final String DATA_ZERO = "0";
	public static final String DATA_ONE = "1";
	public static final String DATA_TWO = "2";
	public static final String DATA_THREE = "3";
	public static final String DATA_FOUR = "4";
	public static final String DATA_MINUS_ONE = "-1";

	/** 分隔符 */
	public static final String DATA_COMMA = ",";
	public static final String DATA_PERIOD = ".";
	/** 句点的正则形式（用于 split） */
	public static final String DATA_SPLIT_PERIOD = "\\.";
	/** 临时目录与文件名之间的路径分隔符 */
	public static final String DATA_SLASH = "/";

	/** 操作类型：新增、修改、追加文件 */
	public static final String DATA_ADD = "add";
	public static final String DATA_EDIT = "edit";
	public static final String DATA_APPEND = "append";

	public static final String DATA_SUCCESS = "success";
	/** 字段被选中（AttrConfigBean.isUsed） */
	public static final String DATA_USED = "1";

	/** 公式中的列引用前缀（$A、$AB），及其在替换串中的转义形式 */
	public static final String DATA_COLUMN_REFERENCE = "$";
	/**
	 * As a regex, \\$ matches a literal $ instead of the end of input, and in a replacement string
	 * it gives a literal $ instead of a group reference such as $1.
	 */
	public static final String DATA_REPLACEALL_REFERENCE = "\\$";

	/** 公式中包裹字段名的标记，及其正则（替换串）转义形式 */
	public static final String DATA_FILENAME_LEFT_IDENTIFICATION = "[";
	public static final String DATA_FILENAME_RIGHT_IDENTIFICATION = "]";
	public static final String DATA_FILENAME_REPLACEALL_LEFT = "\\[";
	public static final String DATA_FILENAME_REPLACEALL_RIGHT = "\\]";

	/** 文本列类型（不能参与公式计算） */
	public static final String DATA_COLUMN_TYPE_TEXT = "text";
}
