/*
 * Maps file names to a category and an icon drawable through an extension table read lazily from
 * the raw resource mime_types. That resource is a properties file whose values hold
 * "CATEGORY|mime/type|drawable". Both public lookups extract the extension, lowercase it and query
 * the shared static map. The map is loaded at most once under a lock, and icon names get a size
 * suffix from ImageStyle.
 */
package com.hihonor.systemui.dock.search;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;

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
     * Media types under these prefixes are collapsed to a wildcard subtype while loading.
     */
    private static final List<String> mediaTypePrefixes =
            Collections.unmodifiableList(new ArrayList<String>(Arrays.asList("audio", "video")));

    private static final Object lock = new Object();

    /**
     * Stays null until the first load. It is keyed by extension exactly as written in the
     * resource, and lookups use the lowercased extension.
     */
    private static HashMap mimeTypes;

    /**
     * Checked before the plain last-dot rule, so "backup.tar.gz" yields "tar.gz" rather than "gz".
     */
    private static final String[] compoundExtensions =
            new String[]{"tar.gz", "tar.bz2", "tar.lzma"};

    /**
     * Traced example with style 0: "Photo.JPG" gives extension "JPG", looked up as "jpg", and that
     * entry's drawable name plus "_small". Names with no extension or an unknown one use
     * "file_small".
     */
    static int getIconResId(Context context, String str) {
        String iconName;
        String extension = getExtension(str);
        if (extension != null) {
            // This unlocked check is a fast path; loadMimeTypes repeats it under the lock.
            if (mimeTypes == null) {
                loadMimeTypes(context);
            }
            MimeTypeInfo mimeTypeInfo =
                    (MimeTypeInfo) mimeTypes.get(extension.toLowerCase(Locale.ROOT));
            if (mimeTypeInfo != null) {
                // An entry with fewer than three fields has a null drawable, giving the name
                // "null_large" or "null_small", which falls through to the default icon below.
                iconName = getIconName(mimeTypeInfo.drawable);
            } else {
                iconName = getIconName("file");
            }
        } else {
            iconName = getIconName("file");
        }
        int identifier = context.getResources().getIdentifier(iconName, "drawable",
                context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name. The generic file icon in the
        // current size is used instead.
        if (identifier == 0) {
            if (ImageStyle.getIconStyle() != 0) {
                return R.drawable.file_large;
            }
            return R.drawable.file_small;
        }
        return identifier;
    }

    /**
     * Only style 0 yields "_small"; style 1 and any other value yield "_large".
     */
    private static String getIconName(String str) {
        int iconStyle = ImageStyle.getIconStyle();
        if (iconStyle != 0) {
            if (iconStyle == 1) {
                return str + "_large";
            }
            return str + "_large";
        }
        return str + "_small";
    }

    /**
     * Returns null for an empty name, a name without a dot, or one whose only dot is first, such
     * as ".bashrc". "a.tar.bz2" gives "tar.bz2". The compound check is case-sensitive, so
     * "A.TAR.GZ" gives "GZ".
     */
    private static String getExtension(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        int lastIndexOf = str.lastIndexOf('.');
        if (lastIndexOf != -1 && lastIndexOf != 0) {
            for (String str2 : compoundExtensions) {
                if (str.endsWith("." + str2)) {
                    return str2;
                }
            }
            return str.substring(lastIndexOf + 1);
        }
        return null;
    }

    /**
     * Returns NONE when the name has no extension or the table has no entry for it.
     */
    static MimeTypeCategory getCategory(Context context, String str) {
        if (mimeTypes == null) {
            loadMimeTypes(context);
        }
        MimeTypeCategory mimeTypeCategory = MimeTypeCategory.NONE;
        String extension = getExtension(str);
        if (extension != null) {
            if (mimeTypes == null) {
                loadMimeTypes(context);
            }
            MimeTypeInfo mimeTypeInfo =
                    (MimeTypeInfo) mimeTypes.get(extension.toLowerCase(Locale.ROOT));
            if (mimeTypeInfo != null) {
                return mimeTypeInfo.category;
            }
            return mimeTypeCategory;
        }
        return mimeTypeCategory;
    }

    /**
     * Replaces the map with one sized to the property count and fills it key by key. Fields
     * missing from a value stay null.
     */
    private static void loadProperties(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.load(inputStream);
        mimeTypes = new HashMap(properties.size());
        Enumeration<Object> keys = properties.keys();
        while (keys.hasMoreElements()) {
            Object nextElement = keys.nextElement();
            if (nextElement instanceof String) {
                String str = (String) nextElement;
                String[] split = properties.getProperty(str).split("\\|");
                MimeTypeInfo mimeTypeInfo = new MimeTypeInfo();
                if (split.length > 0) {
                    // valueOf needs the exact constant name and throws IllegalArgumentException
                    // for any other text.
                    mimeTypeInfo.category = MimeTypeCategory.valueOf(split[0].trim());
                }
                if (split.length > 1) {
                    String trim = split[1].trim();
                    if (!trim.contains("/")) {
                        mimeTypeInfo.mimeType = trim;
                    } else {
                        String substring = trim.substring(0, trim.indexOf("/"));
                        if (mediaTypePrefixes.contains(substring)) {
                            mimeTypeInfo.mimeType = substring + "/*";
                        } else {
                            mimeTypeInfo.mimeType = trim;
                        }
                    }
                }
                if (split.length > 2) {
                    mimeTypeInfo.drawable = split[2].trim();
                }
                mimeTypes.put(str, mimeTypeInfo);
            }
        }
    }

    private static void loadMimeTypes(Context context) {
        // The check under the lock ensures that two threads asking at the same time, such as the
        // two search tasks, load the table only once.
        synchronized (lock) {
            if (mimeTypes == null) {
                InputStream openRawResource =
                        context.getResources().openRawResource(R.raw.mime_types);
                try {
                    loadProperties(openRawResource);
                } catch (IOException e2) {
                    SystemUiHelper.logWarn("MimeTypeHelper", "warning: " + e2.toString());
                } finally {
                    try {
                        // The stream is closed in finally, whether or not parsing threw.
                        openRawResource.close();
                    } catch (IOException e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("warning: ");
                        sb.append(e.toString());
                        SystemUiHelper.logWarn("MimeTypeHelper", sb.toString());
                    }
                }
            } else {
                SystemUiHelper.logVerbose("MimeTypeHelper", "warning: sMimeTypes not null");
            }
        }
    }

    /**
     * Constant names are also used as string resource names for the type labels shown in search
     * results.
     */
    public enum MimeTypeCategory {
        NONE, SYSTEM, APP, BINARY, TEXT, COMMONTEXT, DOCUMENT, EBOOK, MAIL, COMPRESS, EXEC,
        DATABASE, FONT, IMAGE, AUDIO, VIDEO, EXTRAVIDEO, SECURITY, BT, FOLDER, WINDOWS_EXEC, SH,
        PACKAGE, COMPOUNDFILE, ENGINEERINGFILE, OFFICEFILE, DEVELOPMENTFILE, SUBTITLEFILE, MIRROR,
        SYMBOLIC, VCF, VCS
    }

    /**
     * One parsed table row. Its fields are written only while loading.
     */
    private static final class MimeTypeInfo {
        private MimeTypeCategory category;
        private String mimeType;
        private String drawable;

        MimeTypeInfo() {
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The exact class comparison already rules out other types, so the instanceof test
            // after it always passes.
            if (o == null || MimeTypeInfo.class != o.getClass()) {
                return false;
            }
            if (!(o instanceof MimeTypeInfo)) {
                return false;
            }
            MimeTypeInfo mimeTypeInfo = (MimeTypeInfo) o;
            if (this.category != mimeTypeInfo.category) {
                return false;
            }
            if (this.drawable == null) {
                if (mimeTypeInfo.drawable != null) {
                    return false;
                }
                return this.mimeType == null ? mimeTypeInfo.mimeType == null : this.mimeType
                        .equals(mimeTypeInfo.mimeType);
            } else if (!this.drawable.equals(mimeTypeInfo.drawable)) {
                return false;
            } else {
                SystemUiHelper.logInfo("MimeTypeHelper", "else branch, judgement continue");
                return this.mimeType == null ? mimeTypeInfo.mimeType == null : this.mimeType
                        .equals(mimeTypeInfo.mimeType);
            }
        }

        @Override
        public final int hashCode() {
            int i = 0;
            // Combines category, drawable and mimeType with the usual 31 multiplier, counting null
            // as 0. These are the same three fields that equals compares.
            int hashCode = ((this.category == null ? 0 : this.category.hashCode()) + 31) * 31;
            int hashCode2 = (this.drawable == null ? 0 : this.drawable.hashCode()) + hashCode;
            int i2 = hashCode2 * 31;
            if (this.mimeType != null) {
                i = this.mimeType.hashCode();
            }
            return i2 + i;
        }

        @Override
        public final String toString() {
            return new StringBuilder("MimeTypeInfo [mCategory=")
                    .append(this.category).append(", mMimeType=").append(this.mimeType)
                    .append(", mDrawable=").append(this.drawable).append("]").toString();
        }
    }
}
