/*
 * Checks an uploaded txt, csv or Excel file and works out the column metadata for loading it into
 * a temporary table. Each public check method turns the file into a list of string rows, with null
 * for a blank line, and passes it to check. check takes the first non-null row as the titles,
 * requires every later non-blank row to have the same width, infers each column's type, length and
 * scale, and builds the values string. Results and errors go into the FileConfigBean passed in,
 * and its checkFlag reports success.
 */
package org.bi.platform.service.resmanage.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bi.platform.service.resmanage.bean.FileConfigBean;
import org.bi.util.DateUtil;

/**
 * 上传文件格式校验：解析 txt、csv、xls/xlsx 文件（第一行为标题），
 * 推断每列的类型（"1"数值、"2"日期、"3"字符）、长度、精度及筛选类型（"2"数值、"6"日期、"9"字符），
 * 并生成导入临时表用的 values 串：('v1',null,...,'vn',1),('…',2)。
 * 文本文件的编码按 UTF-8 读取，不是合法 UTF-8 时按 GBK 读取；空行跳过；值去掉首尾空白，空值为 null。
 */
public class FileUplodadUtil {

    private static final Logger logger = Logger.getLogger(FileUplodadUtil.class);

    /** 数值列最大总位数，超过按字符处理 */
    private static final int MAX_PRECISION = 38;

    /** 数值；以0开头的多位整数部分（如编码 007、电话 0512…）不算数值，按字符保留前导0 */
    private static final Pattern NUMBER = Pattern.compile("[-+]?((0|[1-9]\\d*)(\\.\\d*)?|\\.\\d+)");

    /**
     * 校验txt文件。分隔符由标题行决定：标题行含制表符则按制表符分隔，否则按逗号分隔。
     */
    public static FileConfigBean checkTxtFile(File file, FileConfigBean bean) {
        try {
            String text = readText(file);
            // Only the first line picks the separator, so one tab anywhere in the title row makes
            // the whole file tab-separated; a file with no newline is all title row.
            int end = text.indexOf('\n');
            String head = end < 0 ? text : text.substring(0, end);
            return check(bean, parseText(text, head.indexOf('\t') >= 0 ? '\t' : ','));
        } catch (Exception e) {
            return fail(bean, "文件读取失败！", e);
        }
    }

    /**
     * 校验csv文件（逗号分隔，双引号包围的值可含逗号、换行，引号内的""表示一个"）
     */
    public static FileConfigBean checkCsvFile(File file, FileConfigBean bean) {
        try {
            return check(bean, parseText(readText(file), ','));
        } catch (Exception e) {
            return fail(bean, "文件读取失败！", e);
        }
    }

    /**
     * 校验Excel文件（xls/xlsx，只读第一个工作表）
     */
    public static FileConfigBean checkXlsFile(File file, FileConfigBean bean) {
        List<String[]> rows = new ArrayList<String[]>();
        // The workbook is opened read-only with no password, and try-with-resources closes it
        // before check runs.
        try (Workbook wb = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = wb.getSheetAt(0);
            // getLastRowNum is an inclusive zero-based index and getRow returns null for a missing
            // row, which is stored as blank so that list index plus one stays the sheet row
            // number.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                int width = 0;
                // getLastCellNum is one past the last cell index and is -1 for a row without
                // cells, hence the max with 0.
                String[] vals = new String[row == null ? 0 : Math.max(row.getLastCellNum(), 0)];
                for (int c = 0; c < vals.length; c++) {
                    vals[c] = cellValue(row.getCell(c));
                    // width ends as the position just after the last cell holding non-blank text.
                    if (vals[c] != null && vals[c].trim().length() > 0) {
                        width = c + 1;
                    }
                }
                // 行尾的空单元格不算列；数据行不足标题列数时补空值
                int head = firstRow(rows) == null ? width : Math.max(width, firstRow(rows).length);
                // Example: with 3 titles, a data row filled only in A and B has width 2, so head
                // is 3 and the third value stays null (empty in check); a row with 4 filled cells
                // gets head 4 and is rejected by the column-count check.
                String[] out = new String[head];
                System.arraycopy(vals, 0, out, 0, Math.min(vals.length, head));
                // A row whose cells are all blank is stored as null and skipped like a blank text
                // line.
                rows.add(width == 0 ? null : out);
            }
        } catch (Exception e) {
            return fail(bean, "文件不是有效的Excel文件！", e);
        }
        return check(bean, rows);
    }

    /** 第一个非空行（标题行） */
    private static String[] firstRow(List<String[]> rows) {
        for (String[] row : rows) {
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** 单元格的文本值：数值去掉多余的0，日期为 yyyy-MM-dd[ HH:mm:ss]，公式取缓存结果 */
    private static String cellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        // A formula cell is read from its cached result type, so formulas are not evaluated here.
        CellType type = cell.getCellTypeEnum();
        if (type == CellType.FORMULA) {
            type = cell.getCachedFormulaResultTypeEnum();
        }
        switch (type) {
        case NUMERIC:
            double d = cell.getNumericCellValue();
            if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
                // A whole serial number such as 45000.0 has no time part and prints as a date
                // only, while 45000.5 also prints the time.
                String pattern = d == Math.floor(d) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
                return new SimpleDateFormat(pattern).format(cell.getDateCellValue());
            }
            // new BigDecimal(double) keeps the full binary expansion, so rounding to 15
            // significant digits trims it: 0.1 gives "0.1", and 100.0 gives "100" because
            // toPlainString writes out the 1E+2 left by stripTrailingZeros.
            return new BigDecimal(d).round(new MathContext(15)).stripTrailingZeros().toPlainString();
        case STRING:
            return cell.getStringCellValue();
        case BOOLEAN:
            // Booleans become "true" or "false"; blank and error cells fall to the default branch
            // and give null.
            return String.valueOf(cell.getBooleanCellValue());
        default:
            return null;
        }
    }

    /** 读取文本文件：UTF-8（去掉BOM），不是合法UTF-8时按GBK */
    private static String readText(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text;
        try {
            // A strict decoder is needed because new String(bytes, UTF_8) would replace bad bytes
            // silently instead of throwing, and the GBK fallback would never be reached.
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        // The byte-order mark is removed on both paths so the first title does not begin with
        // U+FEFF.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** 按分隔符拆分文本为行，支持双引号包围的值；空行记为 null */
    private static List<String[]> parseText(String text, char sep) {
        List<String[]> rows = new ArrayList<String[]>();
        List<String> cur = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // While quoted is set, separators and line breaks are kept as text.
        boolean quoted = false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') {
                    sb.append(c);
                } else if (i + 1 < len && text.charAt(i + 1) == '"') {
                    // Inside quotes a doubled quote is one literal quote: "a""b" gives a"b, and
                    // i++ skips the second quote.
                    sb.append(c);
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"' && sb.length() == 0) {
                // A quote opens a quoted value only at the start of a field; in ab"c it is kept as
                // a literal character.
                quoted = true;
            } else if (c == sep) {
                // Fields are stored untrimmed; check trims them later.
                cur.add(sb.toString());
                sb.setLength(0);
            } else if (c == '\n' || c == '\r') {
                // CRLF counts as one line break, and a lone CR also ends a row.
                if (c == '\r' && i + 1 < len && text.charAt(i + 1) == '\n') {
                    i++;
                }
                endRow(rows, cur, sb);
            } else {
                sb.append(c);
            }
        }
        // Flushes a last line that has no trailing newline; after a trailing newline both are
        // empty, so no extra blank row is added.
        if (sb.length() > 0 || !cur.isEmpty()) {
            endRow(rows, cur, sb);
        }
        return rows;
    }

    private static void endRow(List<String[]> rows, List<String> cur, StringBuilder sb) {
        cur.add(sb.toString());
        sb.setLength(0);
        // Only a row with a single whitespace-only field counts as blank; a line like "," has two
        // empty fields and is kept.
        boolean blank = cur.size() == 1 && cur.get(0).trim().length() == 0;
        rows.add(blank ? null : cur.toArray(new String[cur.size()]));
        cur.clear();
    }

    /**
     * 校验各行列数并推断列信息、生成 values 串。rows 中 null 为空行，下标+1 为文件中的行号。
     */
    private static FileConfigBean check(FileConfigBean bean, List<String[]> rows) {
        // titles is the same array object that is stored in rows, so trimming it in place also
        // changes the list.
        String[] titles = firstRow(rows);
        if (titles == null) {
            return fail(bean, "文件内容为空！", null);
        }
        int n = titles.length;
        for (int j = 0; j < n; j++) {
            // Excel padding can leave null titles; for example, titles in A and C with B empty
            // gives width 3 and fails with column 2.
            titles[j] = titles[j] == null ? "" : titles[j].trim();
            if (titles[j].length() == 0) {
                return fail(bean, "标题行第" + (j + 1) + "列的标题为空！", null);
            }
        }
        String[] typeArr = new String[n];
        String[] filterArr = new String[n];
        int[] lengthArr = new int[n];
        int[] scaleArr = new int[n];
        boolean[] notNum = new boolean[n];
        boolean[] notDate = new boolean[n];
        int[] intDigits = new int[n];
        StringBuilder values = new StringBuilder();
        int rowNum = 0;
        // rows.indexOf uses array equals, which is identity, so it finds this exact title array
        // even when another row has the same content.
        for (int i = rows.indexOf(titles) + 1; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row == null) {
                continue;
            }
            // i+1 is the row number because blank rows stay in the list as null.
            if (row.length != n) {
                return fail(bean, "第" + (i + 1) + "行有" + row.length + "列数据，与标题行的" + n + "列不一致！", null);
            }
            // rowNum counts only non-blank data rows and also ends each tuple as its sequence
            // number.
            ++rowNum;
            // Example: a second data row ["a", "", "O'Neil"] adds ,('a',null,'O''Neil',2).
            values.append(rowNum == 1 ? "(" : ",(");
            for (int j = 0; j < n; j++) {
                String v = row[j] == null ? "" : row[j].trim();
                if (v.length() == 0) {
                    values.append("null,");
                    continue;
                }
                // Single quotes are doubled for the SQL string literal.
                values.append('\'').append(v.replace("'", "''")).append("',");
                // Length is the character count of the trimmed value and is taken before any type
                // decision.
                lengthArr[j] = Math.max(lengthArr[j], v.length());
                // NUMBER accepts "0.50", ".5", "-12." and "+3", but rejects "007" (a leading 0
                // must stand alone) and exponents such as "1e5"; once notNum is set, later values
                // in that column are no longer parsed.
                if (!notNum[j] && NUMBER.matcher(v).matches()) {
                    BigDecimal num = new BigDecimal(v);
                    // Example: "123" and "4.567" give scale max(0,3)=3 and integer digits
                    // max(3,1)=3, so the column length becomes 6.
                    scaleArr[j] = Math.max(scaleArr[j], num.scale());
                    // For "0.05", precision minus scale is 1-2=-1, so the starting 0 is kept.
                    intDigits[j] = Math.max(intDigits[j], num.precision() - num.scale());
                } else {
                    notNum[j] = true;
                }
                // A column stays a date column only while every non-empty value gets a non-zero
                // category from judgeTimeField.
                if (!notDate[j] && DateUtil.judgeTimeField(v) <= 0) {
                    notDate[j] = true;
                }
            }
            values.append(rowNum).append(')');
        }
        // Rows that are all blank after the title also end here.
        if (rowNum == 0) {
            return fail(bean, "文件中只有标题行，没有数据！", null);
        }
        for (int j = 0; j < n; j++) {
            // A column with no non-empty value falls to character type with length 1.
            boolean empty = lengthArr[j] == 0;
            // Numeric is tested before date, so a column of eight-digit yyyyMMdd values, which are
            // also valid dates, becomes numeric; more than 38 total digits falls through to date
            // or character.
            if (!empty && !notNum[j] && intDigits[j] + scaleArr[j] <= MAX_PRECISION) {
                typeArr[j] = "1";
                filterArr[j] = "2";
                lengthArr[j] = Math.max(intDigits[j] + scaleArr[j], 1);
            } else {
                // For date and character columns the length is the longest trimmed value, at least
                // 1, and the scale is reset to 0.
                typeArr[j] = !empty && !notDate[j] ? "2" : "3";
                filterArr[j] = !empty && !notDate[j] ? "6" : "9";
                lengthArr[j] = Math.max(lengthArr[j], 1);
                scaleArr[j] = 0;
            }
        }
        // The bean is filled only on success, and errInfo is cleared so an earlier error does not
        // remain.
        bean.setTitleArr(titles);
        bean.setTypeArr(typeArr);
        bean.setFilterArr(filterArr);
        bean.setLengthArr(lengthArr);
        bean.setScaleArr(scaleArr);
        bean.setColumnNum(n);
        bean.setValuesStr(values.toString());
        bean.setCheckFlag(true);
        bean.setErrInfo(null);
        return bean;
    }

    /**
     * Logging happens only when a cause is passed, so plain validation errors are returned without
     * log entries.
     */
    private static FileConfigBean fail(FileConfigBean bean, String errInfo, Exception e) {
        if (e != null) {
            logger.error(errInfo, e);
        }
        bean.setCheckFlag(false);
        bean.setErrInfo(errInfo);
        return bean;
    }
}
