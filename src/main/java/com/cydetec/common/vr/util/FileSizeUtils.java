/*
 * Measures a file or a whole directory tree in bytes. It then either converts the count to a
 * chosen unit rounded to two decimals, or formats it as text with B, KB, MB or GB. Directory sizes
 * are summed recursively through getDirLength and getFileLength. Measuring a path that does not
 * exist creates an empty file there. Any exception while measuring is printed, and the size is
 * then reported as 0.
 */
package com.cydetec.common.vr.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件大小转换工具类
 */

public class FileSizeUtils {

    // 常用存储单位
    public final static int UNIT_B = 1;
    /**
     * UNIT_B to UNIT_GB select the divisor in convertSize: 1, 1024, 1024² and 1024³. Any other
     * code yields 0.
     */
    public final static int UNIT_KB = 2;
    public final static int UNIT_MB = 3;
    public final static int UNIT_GB = 4;

    private static final String TAG = "j";

    /**
     * 根据文件路径算出大小
     *
     * @param filePath 文件路径
     * @param unit     目标单位
     * @return convertSize(long bytes, int unit)
     */
    public static double getSizeInUnit(String filePath, int unit) {
        double calculatedSize = 0;
        long fileByteSize = 0;

        File file = new File(filePath);
        try {
            // 获取文件大小
            if (file.isDirectory()) {
                fileByteSize = getDirLength(file);
            } else {
                fileByteSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        calculatedSize = convertSize(fileByteSize, unit);
        return calculatedSize;
    }

    /**
     * 获得文件大小
     *
     * @param path 文件路径
     * @return 格式化后的文件大小
     */
    public static String getFormattedSize(String path) {
        long size = 0;
        File f = new File(path);
        try {
            // 获取文件大小
            if (f.isDirectory()) {
                size = getDirLength(f);
            } else {
                size = getFileLength(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    /**
     * 取得文件大小，文件不存在时创建空文件
     *
     * @param f 文件
     * @return 文件大小
     * @throws Exception 读取或创建文件失败时抛出异常
     */
    private static long getFileLength(File f) throws Exception {
        // Opening a FileInputStream first makes a file that cannot be opened throw before its
        // length is taken.
        long size;
        if (f.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(f);
            try {
                size = f.length();
            } finally {
                fis.close();
            }
        } else {
            // A missing path is created as an empty file, so measuring has this side effect on
            // disk.
            f.createNewFile();
            size = 0;
        }
        return size;
    }

    /**
     * 取得文件夹大小
     *
     * @param f 文件夹
     * @return 文件夹大小
     * @throws Exception 无法列出文件或读取文件失败时抛出异常
     */
    private static long getDirLength(File f) throws Exception {
        long size = 0;
        // listFiles returns null for a directory it cannot list, and then flist.length throws. The
        // exception climbs the whole recursion, so callers report 0 for the entire tree.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirLength(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * 格式化大小
     *
     * @param size 文件大小
     * @return 格式化后的文件大小
     */
    private static String formatSize(long size) {
        // The divisors are powers of 1024, and "#.00" always shows two decimals: 512 bytes gives
        // "512.00B" and 1536 gives "1.50KB". Zero is handled separately as "0B". The default
        // locale is used, so the decimal separator may be a comma.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 转换大小，单位B
     *
     * @param bytes 字节数
     * @param unit  目标单位
     * @return 目标单位大小
     */
    public static double convertSize(long bytes, int unit) {
        double size = 0;
        // Locale.ROOT fixes the separator to '.', so Double.valueOf can parse the formatted text.
        // The round trip rounds to two decimals: 1000 bytes in UNIT_KB is 0.9765625, formatted as
        // ".98", which parses to 0.98.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        switch (unit) {
            case UNIT_B:
                size = Double.valueOf(df.format((double) bytes));
                break;
            case UNIT_KB:
                size = Double.valueOf(df.format((double) bytes / 1024));
                break;
            case UNIT_MB:
                size = Double.valueOf(df.format((double) bytes / 1048576));
                break;
            case UNIT_GB:
                size = Double.valueOf(df.format((double) bytes / 1073741824));
                break;
        }
        return size;
    }
}
