/*
 * Static helpers for file paths and sizes: string handling of paths, turning provider-style URIs
 * into filesystem paths, recursive deletion with cancellation and progress, locale-aware size,
 * percent and date text, and generating names that do not collide. Several build on each other:
 * genNewName uses getFileName and getParentPath, both of which first strip slashes with
 * trimTrailingSlash, and formatSize picks the number of fraction digits and hands off to
 * formatFileSize.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.systemui.SystemUIApplication;

import app.mediafilter.ProgressListener;
import cancel.CancelSignal;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * file path util
 */
public final class FileUtils {
    /**
 * protect list.
 */
public static final List<String> PROTECTED_NAMES =
            Collections.unmodifiableList(new ArrayList<>(Arrays.asList("bootmgr",
                    "Recovery")));

    private static final int ONE_HUNDRED = 100;

    private static final int ONE_THOUSAND = 1000;

    private static final double ONE_MILLION = 1000000L;

    private static final double ONE_BILLION = 1000000000L;

    /**
     * Equals 1024 to the fourth power and serves only as the GB/TB threshold; the TB divisor is
     * ONE_T_BIT, 10 to the twelfth.
     */
    private static final long ONE_TRILLION = 1099511627776L;

    private static final double ONE_T_BIT = 1.0E12;

    private static final Map<String, String> EXTENSION_MAP = new HashMap<>(10);

    /**
     * Multi-part suffixes are checked before the last-dot rule, so "a.tar.gz" yields "tar.gz"
     * rather than "gz".
     */
    private static final String[] ARCHIVE_SUFFIXES = {
            "tar.gz",
            "tar.bz2",
            "tar.lzma"
    };

    /**
     * Returns the path ending in exactly one separator: "/a/b//" gives "/a/b/", "/a/b" gives
     * "/a/b/", and "///" gives "/".
     */
    public static String trimTrailingSeparators(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int pos = path.length() - 1;
        int fromPos;
        int toPos;
        // Skip over trailing slashes
        while (path.charAt(pos) == File.separatorChar && --pos >= 0);
        // No trailing separator was found, so one is appended.
        if (pos == path.length() - 1) {
            return new StringBuilder(path).append(File.separator).toString();
        }
        // The path was all separators, so only the first one is kept.
        if (pos < 0) {
            fromPos = 0;
            toPos = 1;
        } else {
            fromPos = 0;
            toPos = pos + 2;
        }
        return path.substring(fromPos, toPos);
    }

    /**
     * 获取真实文件路径
     */
    public static String convertFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // 简单判断存在FILEPROVIDER路径分隔符才进行转换
        boolean isConvert = filePath.contains("com.hihonor.desktop.systemui.fileprovider")
                && (filePath.startsWith("content://") || filePath.startsWith("/files-path")
                || filePath.startsWith("/external-path") || filePath.startsWith("/root-path"));
        // Without the provider authority the path is only URI-decoded, and a leading "/root" (5
        // characters) is cut, e.g. "/root/sdcard/x" becomes "/sdcard/x".
        if (!isConvert) {
            filePath = Uri.decode(filePath);
            if (filePath.startsWith("/root")) {
                filePath = filePath.substring(5);
            }
            return filePath;
        }
        filePath = Uri.decode(filePath);
        String rePath;
        int index = 0;
        // Everything after the first occurrence of the matching tag is appended to its base
        // directory; a decoded path ending in "root-path/sdcard/a.txt" becomes "/sdcard/a.txt".
        if (filePath.contains("files-path")) {
            index = filePath.indexOf("files-path") + "files-path".length();
            rePath = SystemUIApplication.getAppContext().getFilesDir().getPath();
        } else if (filePath.contains("external-path")) {
            index = filePath.indexOf("external-path") + "external-path".length();
            rePath = Environment.getExternalStorageDirectory().getPath();
        } else if (filePath.contains("root-path")) {
            index = filePath.indexOf("root-path") + "root-path".length();
            rePath = "";
        } else {
            LogUtils.logError("FileHelper", "convertFilePath else do nothing");
            rePath = "/";
            // Reached when the authority is present but none of the three tags is; index -1
            // returns the decoded path unchanged.
            index = -1;
        }
        if (index > -1) {
            filePath = rePath + filePath.substring(index);
        }
        return filePath;
    }

    /**
     * Deletes depth-first, removing children before the directory itself. Cancellation is checked
     * only on entry to each directory, the first failed delete returns false and leaves the rest
     * in place, and the listener gets 1 per regular file removed, never for directories.
     */
    public static boolean deleteFolder(File file, CancelSignal cancelSignal, final ProgressListener listener) {
        if (null != cancelSignal && cancelSignal.isCancelled()) {
            return false;
        }
        if (file == null) {
            LogUtils.logInfo("FileHelper", "fail to deleteFolder: folder == null.");
            return false;
        }
        final File[] children = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, so the entry is
        // deleted directly.
        if (children == null) {
            return file.delete();
        }
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory()) {
                if (!deleteFolder(children[i], cancelSignal, listener)) {
                    return false;
                }
            } else {
                if (!children[i].delete()) {
                    return false;
                }
                if (listener != null) {
                    listener.onPerformed(1L);
                }
            }
        }
        return file.delete();
    }

    public static double round2(double value) {
        // new BigDecimal(double) takes the double's exact binary value before HALF_UP rounding to
        // two places.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * format date and time with the app's locale
     */
    public static String formatDateTime(long milliseconds) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                SystemUIApplication.getAppContext().getResources().getConfiguration().locale)
                .format(new Date(milliseconds));
    }

    /**
     * Size thresholds are powers of 1024 but divisors are powers of 1000: 1,500,000 bytes passes
     * the 1048576 test, is divided by 1e6, and with 2 digits prints "1.50" plus the MB string.
     * Zero or negative sizes print "0" with the KB string.
     */
    public static String formatFileSize(int fractionDigits, long size) {
        if (size <= 0) {
            return joinWithSpace(NumberFormat.getNumberInstance().format(0),
                    ResourceHelper.getString(R.string.format_file_size_kb));
        }

        // Builds the DecimalFormat pattern, e.g. fractionDigits 2 gives "##0.00" and 0 or less
        // gives "##0".
        StringBuffer patten = new StringBuffer("##0.");
        if (fractionDigits <= 0) {
            patten = new StringBuffer("##0");
        } else {
            for (int i = 0; i < fractionDigits; i++) {
                patten.append("0");
            }
        }
        NumberFormat formatter = new DecimalFormat(patten.toString());
        // size is in bytes
        if (size < 1024) {
            return joinWithSpace(formatter.format(round2(size)),
                    ResourceHelper.getString(R.string.format_file_size_byte));
        } else if (size < 1048576) {
            // 1024 * 1024 = 1MB

            return joinWithSpace(formatter.format(round2((double) size / ONE_THOUSAND)),
                    ResourceHelper.getString(R.string.format_file_size_kb));
        } else if (size < 1073741824) {
            return joinWithSpace(formatter.format(round2(size / ONE_MILLION)),
                    ResourceHelper.getString(R.string.format_file_size_mb));
        } else if (size < ONE_TRILLION) {
            // 1024*1024*1024*1024 = 1TB
            return joinWithSpace(formatter.format(round2(size / ONE_BILLION)),
                    ResourceHelper.getString(R.string.format_file_size_gb));
        } else {
            return joinWithSpace(formatter.format(round2((double) size / ONE_T_BIT)),
                    ResourceHelper.getString(R.string.format_file_size_tb));
        }
    }

    /**
     * Formats a size, with two decimals when its value in the chosen unit is below 100.
     */
    public static String formatSize(long size) {
        long intSize = size;
        long divider = ONE_THOUSAND;
        // Divides by 1000 until the quotient is zero, leaving intSize as the value in the unit
        // reached: 150,000 gives intSize 150, so no fraction digits and "150" KB; 5,000 gives 5,
        // so two digits and "5.00" KB.
        while (size / divider > 0 && divider <= ONE_BILLION) {
            divider *= ONE_THOUSAND;
            intSize /= ONE_THOUSAND;
        }

        if (intSize >= ONE_HUNDRED) {
            return formatFileSize(0, size);
        } else {
            return formatFileSize(2, size);
        }
    }

    /**
     * Integer percent to string
     */
    public static String formatPercent(int value) {
        // Scales the integer to a fraction for the percent formatter, e.g. 45 becomes 0.45, shown
        // as "45%" in the default locale.
        final NumberFormat percentFormat = NumberFormat.getPercentInstance();
        return percentFormat.format((double) value / ONE_HUNDRED);
    }

    /**
     * Returns the plain file name if the path does not exist; otherwise probes name(1).ext,
     * name(2).ext and so on in the same parent until one is free, e.g. taken "/a/b.txt" with free
     * "/a/b(1).txt" yields "b(1).txt".
     */
    public static String genNewName(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.logError("FileHelper", "genNewName path is empty");
            return "";
        }
        FileSystemObject fileObject = FileSystemObject.createObject(path);

        String fileName = getFileName(path);
        if (fileObject == null || !fileObject.isExists()) {
            return fileName;
        }
        String name = fileObject.name;
        int size = 1;
        int i = name.lastIndexOf('.');
        // With no dot, or only a leading dot, the counter goes at the end: ".rc" becomes ".rc(1)".
        if (i <= 0) {
            i = name.length();
        }
        String newPath = path;
        String newName = name;
        // Stops after candidate (999) even if it exists and returns that last name; a trailing
        // separator on the input is kept on each probe path.
        while (fileObject.isExists() && size < ONE_THOUSAND) {
            newName = name.substring(0, i) + "(" + size + ")" + name.substring(i);
            size++;
            newPath = getParentPath(fileObject.getUri()) + newName
                    + (path.endsWith(File.separator) ? File.separator : "");
            fileObject = FileSystemObject.createObject(newPath);
        }
        return newName;
    }

    /**
     * Same counter scheme checked against a list: "a.txt" with list ["a.txt", "a(1).txt"] yields
     * "a(2).txt". A null or empty list, an empty name, or running out of counters returns the
     * input name unchanged.
     */
    public static String genUniqueName(String name, List nameList) {
        if (nameList == null || nameList.size() == 0 || TextUtils.isEmpty(name)) {
            LogUtils.logError("FileHelper", "genNewName: nameList is null or name is empty");
            return name;
        }
        int size = 1;
        int i = name.lastIndexOf('.');
        if (i <= 0) {
            i = name.length();
        }
        StringBuffer sb = new StringBuffer(name);
        while (size < ONE_THOUSAND) {
            if (nameList.contains(sb.toString())) {
                sb.delete(0, sb.length()).append(name.substring(0, i)).append("(")
                        .append(size).append(")").append(name.substring(i));
                size++;
            } else {
                return sb.toString();
            }
        }
        return name;
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (context == null) {
            LogUtils.logInfo("FileHelper", "fail to getDiskCacheDir: context == null.");
            return null;
        }
        File cacheDir;
        // Prefers the external cache when storage is mounted or not removable, falls back to the
        // internal cache, and yields null if the directory neither exists nor can be created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = null;
        }
        if (null == cacheDir) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs())) {
            cachePath = cacheDir.getPath();
        }
        return cachePath;
    }

    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int i = path.lastIndexOf('.');
        // No extension when there is no dot, the dot is first, it is the first character of the
        // last segment (".rc"), or it lies in a directory part ("/a.b/c").
        if (i == -1 || i == 0 || i <= path.lastIndexOf(File.separatorChar) + 1) {
            return null;
        }

        for (String suffix : ARCHIVE_SUFFIXES) {
            if (path.endsWith("." + suffix)) {
                return suffix;
            }
        }
        return path.substring(i + 1, path.length());
    }

    /**
     * Trailing slashes are stripped first, so "/a/b/" gives "b"; null, empty or all-slash input
     * gives "/".
     */
    public static String getFileName(String path) {
        path = trimTrailingSlash(path);
        if (TextUtils.isEmpty(path)) {
            return File.separator;
        }
        String fileName;
        if (path.contains(File.separator)) {
            fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        } else {
            fileName = path;
        }
        return fileName;
    }

    /**
     * Gets the parent path of a given directory.
     *
     * @param path String giving path to a directory.
     * @return String giving path to parent.
     */
    public static String getParentPath(String path) {
        // The parent keeps its trailing separator: "/a/b/" gives "/a/", "/a" gives "/" (index 0),
        // and "a" gives "/" (index -1).
        path = trimTrailingSlash(path);
        if (TextUtils.isEmpty(path)) {
            return File.separator;
        }
        int index = path.lastIndexOf(File.separator);
        String parentPath;
        if (index <= 0) {
            parentPath = File.separator;
        } else {
            parentPath = path.substring(0, index + 1);
        }
        return parentPath;
    }

    /**
     * compare file systems.
     *
     * @param srcPath  src
     * @param destPath dst
     * @return true if same
     */
    public static boolean isSameFileSystem(String srcPath, String destPath) {
        // Equal block count, block size, free and available blocks on both StatFs snapshots are
        // taken to mean one file system; an invalid path leaves a null snapshot and returns false.
        StatFs disk1 = null;
        StatFs disk2 = null;
        try {
            disk1 = new StatFs(srcPath);
            disk2 = new StatFs(destPath);
        } catch (IllegalArgumentException iae) {
            LogUtils.logError("FileHelper", "Invalid path: src or dst");
        }
        return disk1 != null
                && disk2 != null
                && disk1.getBlockCountLong() == disk2.getBlockCountLong()
                && disk1.getBlockSizeLong() == disk2.getBlockSizeLong()
                && disk1.getFreeBlocksLong() == disk2.getFreeBlocksLong()
                && disk1.getAvailableBlocksLong() == disk2.getAvailableBlocksLong();
    }

    public static String trimTrailingSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path.replaceFirst("/*$", "");
    }

    public static String joinWithSpace(String first, String second) {
        return first + " " + second;
    }
}
