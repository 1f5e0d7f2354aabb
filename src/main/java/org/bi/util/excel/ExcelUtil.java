/*
 * Writes a string grid into one fresh sheet and saves it to the path, in the format chosen by the
 * xlsx flag; nothing from an existing file is read or kept.
 */
package org.bi.util.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel写入工具：把二维数组写成一个工作表，第0行为标题（加粗）
 */
public class ExcelUtil {

    private final String filePath;

    private final boolean xlsx;

    ExcelUtil(String filePath, boolean xlsx) {
        this.filePath = filePath;
        this.xlsx = xlsx;
    }

    /**
     * 写入并覆盖文件，null单元格留空
     */
    public void write(String[][] contents) throws IOException {
        // FileOutputStream empties the file as soon as it opens, before any cell is built; both
        // resources are closed even if writing fails.
        try (Workbook wb = xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
                OutputStream out = new FileOutputStream(filePath)) {
            Sheet sheet = wb.createSheet();
            CellStyle head = wb.createCellStyle();
            Font font = wb.createFont();
            font.setBold(true);
            head.setFont(font);
            // Row i of the sheet is contents[i]; a null row still yields an empty sheet row, so
            // later rows keep their indexes.
            for (int i = 0; i < contents.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; contents[i] != null && j < contents[i].length; j++) {
                    if (contents[i][j] != null) {
                        row.createCell(j).setCellValue(contents[i][j]);
                        if (i == 0) {
                            row.getCell(j).setCellStyle(head);
                        }
                    }
                }
            }
            wb.write(out);
        }
    }
}
