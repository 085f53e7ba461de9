/*
 * Maps file name extensions to a MimeTypeCategory, a MIME type string and an icon drawable name,
 * read from the R.raw.mime_types properties resource. getIconName, getCategory and getMimeType
 * load the table lazily through loadMimeTypes, which parses under a static lock and publishes the
 * finished map into a volatile field. Lookups lowercase the extension with Locale.ROOT before
 * reading the map, and icon names get a size suffix chosen by ImageStyleUtils.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.systemui.SystemUIApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public final class MimeTypeHelper {
    /**
     * Major types whose subtypes parseMimeTypes collapses to a wildcard.
     */
    public static final List<String> majorTypes = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(new String[]{"audio",
            "video"})));
    private static final Object lock = new Object();
    /**
     * Stays null until a load succeeds. It is volatile, so a map assigned under the lock is seen
     * by readers that check it without locking.
     */
    private static volatile HashMap mimeTypeMap = null;

    /**
     * MediaScanHelper.getMediaType switches on these ordinals, so adding or moving constants at or
     * before OFFICEFILE shifts the values it relies on.
     */
    public enum MimeTypeCategory {
        NONE,
        SYSTEM,
        APP,
        BINARY,
        TEXT,
        COMMONTEXT,
        DOCUMENT,
        EBOOK,
        MAIL,
        COMPRESS,
        EXEC,
        DATABASE,
        FONT,
        IMAGE,
        AUDIO,
        VIDEO,
        EXTRAVIDEO,
        SECURITY,
        BT,
        FOLDER,
        WINDOWS_EXEC,
        SH,
        PACKAGE,
        COMPOUNDFILE,
        ENGINEERINGFILE,
        OFFICEFILE,
        DEVELOPMENTFILE,
        SUBTITLEFILE,
        MIRROR,
        SYMBOLIC,
        VCF,
        VCS
    }

    /**
     * Parsed value of one properties entry: the category, the MIME type after wildcard reduction,
     * and the icon base name without its size suffix.
     */
    private static final class MimeTypeInfo {
        private MimeTypeCategory category;
        private String drawable;
        private String mimeType;

        MimeTypeInfo() {
        }

        /**
         * Two infos are equal when category, drawable and mimeType all match, with two nulls
         * counting as a match. A matching non-null field logs a warning and the comparison
         * continues.
         */
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof MimeTypeInfo)) {
                return false;
            }
            MimeTypeInfo otherInfo = (MimeTypeInfo) other;
            if (getClass() != otherInfo.getClass() || this.category != otherInfo.category) {
                return false;
            }
            String drawable = this.drawable;
            if (drawable == null) {
                if (otherInfo.drawable != null) {
                    return false;
                }
            } else if (drawable.equals(otherInfo.drawable)) {
                LogUtils.logWarn("MimeTypeHelper", "The current value is incorrect.");
            } else {
                return false;
            }
            String mimeType = this.mimeType;
            if (mimeType == null) {
                if (otherInfo.mimeType != null) {
                    return false;
                }
            } else if (mimeType.equals(otherInfo.mimeType)) {
                LogUtils.logWarn("MimeTypeHelper", "useless branch");
            } else {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            // Combines the fields as ((category + 31) * 31 + drawable) * 31 + mimeType, with each
            // null field contributing 0, which stays consistent with equals.
            int hashCode = ((this.category == null ? 0 : this.category.hashCode()) + 31) * 31;
            String drawable = this.drawable;
            int mimeTypeHash = 0;
            int hashCode2 = (hashCode + (drawable == null ? 0 : drawable.hashCode())) * 31;
            String mimeType = this.mimeType;
            if (mimeType != null) {
                mimeTypeHash = mimeType.hashCode();
            }
            return hashCode2 + mimeTypeHash;
        }

        public final String toString() {
            StringBuilder builder = new StringBuilder("MimeTypeInfo [mCategory=");
            builder.append(this.category);
            builder.append(", mMimeType=");
            builder.append(this.mimeType);
            builder.append(", mDrawable=");
            return builder.append(this.drawable).append("]").toString();
        }
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtils.logWarn("MimeTypeHelper", "close is fail");
            }
        }
    }

    /**
     * A name without an extension, or with one absent from the table, gets the generic file icon.
     * For example, "Report.PDF" is looked up as "pdf", and its drawable gets _small or _large
     * appended.
     */
    public static String getIconName(String fileName) {
        String fileExtension = FileUtils.getFileExtension(fileName);
        if (fileExtension == null) {
            return getSizedIconName("file");
        }
        if (mimeTypeMap == null) {
            loadMimeTypes();
        }
        MimeTypeInfo mimeTypeInfo = (MimeTypeInfo) mimeTypeMap.get(fileExtension.toLowerCase(Locale.ROOT));
        return mimeTypeInfo == null ? getSizedIconName("file") : getSizedIconName(mimeTypeInfo.drawable);
    }

    public static String getSizedIconName(String iconName) {
        // Style 0 gives _small and any other style gives _large; for example, "pdf" at style 0
        // becomes "pdf_small".
        int imageStyle = ImageStyleUtils.getImageStyle();
        if (imageStyle == 0) {
            return iconName + "_small";
        } else if (imageStyle != 1) {
            return iconName + "_large";
        } else {
            return iconName + "_large";
        }
    }

    /**
     * Returns NONE for a missing extension or for one not in the table.
     */
    public static final MimeTypeCategory getCategory(String fileName) {
        if (mimeTypeMap == null) {
            loadMimeTypes();
        }
        MimeTypeCategory mimeTypeCategory = MimeTypeCategory.NONE;
        String fileExtension = FileUtils.getFileExtension(fileName);
        if (fileExtension != null) {
            if (mimeTypeMap == null) {
                loadMimeTypes();
            }
            MimeTypeInfo mimeTypeInfo = (MimeTypeInfo) mimeTypeMap.get(fileExtension.toLowerCase(Locale.ROOT));
            if (mimeTypeInfo != null) {
                mimeTypeCategory = mimeTypeInfo.category;
            }
        }
        return mimeTypeCategory;
    }

    public static final String getMimeType(Context context, FileSystemObject fileSystemObject) {
        String mimeType = null;
        // The whole lookup runs under the load lock. Null arguments return null, folders return
        // the fixed string "FOLDER" before any extension check, and unknown extensions return
        // null.
        synchronized (lock) {
            if (context == null || fileSystemObject == null) {
                return null;
            }
            if (mimeTypeMap == null) {
                loadMimeTypes();
            }
            if (fileSystemObject.isFolder()) {
                return "FOLDER";
            }
            String fileExtension = FileUtils.getFileExtension(fileSystemObject.name);
            if (fileExtension != null) {
                MimeTypeInfo mimeTypeInfo = (MimeTypeInfo) mimeTypeMap.get(fileExtension.toLowerCase(Locale.ROOT));
                if (mimeTypeInfo != null) {
                    mimeType = mimeTypeInfo.mimeType;
                }
            }
            return mimeType;
        }
    }

    public static void loadMimeTypes() {
        // The null check is repeated inside the lock, so concurrent first callers parse only once.
        // When opening or reading the resource fails, the map stays null and the next lookup tries
        // again.
        synchronized (lock) {
            Context applicationContext = SystemUIApplication.getAppContext().getApplicationContext();
            if (mimeTypeMap == null) {
                InputStream inputStream = null;
                try {
                    Properties properties = new Properties();
                    inputStream = applicationContext.getResources().openRawResource(R.raw.mime_types);
                    properties.load(inputStream);
                    parseMimeTypes(properties);
                } catch (IOException e) {
                    LogUtils.logError("MimeTypeHelper", "Fail to load mime types raw file.");
                } catch (Exception e) {
                    LogUtils.logError("MimeTypeHelper", "load mime types meet some unknown error.");
                } finally {
                    // Closes the stream whether or not parsing succeeded; close errors are only
                    // logged.
                    closeQuietly(inputStream);
                }
            }
        }
    }

    // Each value has the form "category|mimeType|drawable"; audio and video types are reduced to "type/*".
    private static void parseMimeTypes(Properties properties) {
        HashMap map = new HashMap(properties.size());
        Enumeration<Object> keys = properties.keys();
        while (keys.hasMoreElements()) {
            try {
                Object nextElement = keys.nextElement();
                if (nextElement instanceof String) {
                    String extension = (String) nextElement;
                    String[] parts = properties.getProperty(extension).split("\\|");
                    // Entries with fewer than three fields are skipped. An unknown category name
                    // makes valueOf throw, and the per-entry catch logs it before moving to the
                    // next key.
                    if (parts.length >= 3) {
                        MimeTypeInfo mimeTypeInfo = new MimeTypeInfo();
                        mimeTypeInfo.category = MimeTypeCategory.valueOf(parts[0].trim());
                        String trimmed = parts[1].trim();
                        if (!trimmed.contains("/")) {
                            mimeTypeInfo.mimeType = trimmed;
                        } else {
                            String majorType = trimmed.substring(0, trimmed.indexOf("/"));
                            if (majorTypes.contains(majorType)) {
                                mimeTypeInfo.mimeType = majorType + "/*";
                            } else {
                                mimeTypeInfo.mimeType = trimmed;
                            }
                        }
                        mimeTypeInfo.drawable = parts[2].trim();
                        // Keys are stored exactly as written, but lookups lowercase the extension,
                        // so only lowercase keys can ever match.
                        map.put(extension, mimeTypeInfo);
                    }
                }
            } catch (Exception e) {
                LogUtils.logWarn("MimeTypeHelper", " loadMimeTypes exception");
            }
        }
        // The map is assigned only after every key is processed, so readers never see a partly
        // filled table.
        mimeTypeMap = map;
    }
}
