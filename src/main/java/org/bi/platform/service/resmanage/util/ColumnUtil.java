/*
 * Builds column names for the temporary import table and spreadsheet-style column labels.
 * getSqlColumnName joins the array from getSqlColumnNameByNum, so both give the same names in the
 * same order.
 */
package org.bi.platform.service.resmanage.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列名工具：存储临时表的列名（col1, col2, …）与表格列标签（A…Z, AA, AB, …）
 */
public class ColumnUtil {

    /** columnNum 个临时表列名，以逗号连接：col1,col2,… */
    public static String getSqlColumnName(int columnNum) {
        StringBuilder sb = new StringBuilder();
        for (String name : getSqlColumnNameByNum(columnNum)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /** columnNum 个临时表列名（与 getSqlColumnName 顺序一致） */
    public static String[] getSqlColumnNameByNum(int columnNum) {
        // A negative count gives an empty array, so getSqlColumnName returns "" for it.
        String[] names = new String[Math.max(columnNum, 0)];
        for (int i = 0; i < names.length; i++) {
            names[i] = "col" + (i + 1);
        }
        return names;
    }

    /** columnNum 个列标签，与电子表格相同：A…Z, AA…AZ, BA… */
    public static List<String> getColumnNameList(int columnNum) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= columnNum; i++) {
            StringBuilder sb = new StringBuilder();
            // This is base 26 with no zero digit: for i=28, n=28 gives (27%26)=1, which is 'B',
            // then n=27/26=1 gives 'A' in front, so the label is "AB"; for i=26 the first step
            // gives 'Z' and then n=25/26=0 ends the loop.
            for (int n = i; n > 0; n = (n - 1) / 26) {
                sb.insert(0, (char) ('A' + (n - 1) % 26));
            }
            list.add(sb.toString());
        }
        return list;
    }
}
