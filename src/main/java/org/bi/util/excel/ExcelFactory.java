/*
 * Builds an ExcelUtil for a path; the suffix test ignores case, so "A.XLS" also gets HSSF.
 */
package org.bi.util.excel;

/**
 * 取Excel写入工具
 */
public class ExcelFactory {

    /**
     * 按文件后缀取写入工具：.xls 用 HSSF，其余用 XSSF（xlsx）。只写不读，文件可以是空文件。
     */
    public static ExcelUtil getInstance(String filePath) {
        return new ExcelUtil(filePath, !filePath.toLowerCase().endsWith(".xls"));
    }
}
