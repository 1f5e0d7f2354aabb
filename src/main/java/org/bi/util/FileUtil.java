/*
 * Decodes Base64 image data, plain or in data-URL form, and writes the bytes to a file, returning
 * false instead of throwing when anything fails.
 */
package org.bi.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * 文件工具
 */
public class FileUtil {

    private static final Logger logger = Logger.getLogger(FileUtil.class);

    /**
     * 把Base64编码的图片数据写成文件
     *
     * @param base64Data 图片数据（可带 data:image/png;base64, 前缀）
     * @param filePath 目标文件路径
     * @return 成功返回true
     */
    public static boolean generateImage(String base64Data, String filePath) {
        if (base64Data == null) {
            return false;
        }
        // For a data URL, everything up to the first comma, including the media type, is dropped.
        String data = base64Data.startsWith("data:") ? base64Data.substring(base64Data.indexOf(',') + 1) : base64Data;
        // The absolute form makes getParentFile non-null even for a bare file name.
        File file = new File(filePath).getAbsoluteFile();
        // Directories are created before decoding, so they stay even when decoding then fails.
        file.getParentFile().mkdirs();
        try {
            // 表单传递时 '+' 可能变成空格；换行为分行的Base64
            byte[] bytes = Base64.getDecoder().decode(data.replace(' ', '+').replaceAll("[\\r\\n\\t]", ""));
            // An empty payload returns false without creating the file.
            if (bytes.length == 0) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return true;
        } catch (Exception e) {
            logger.error("生成图片失败：" + filePath, e);
            return false;
        }
    }
}
