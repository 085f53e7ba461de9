package hashing;

import android.net.Uri;
import android.os.Bundle;

import com.hihonor.filemanager.helpers.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * Key helpers: safe reads of task bundles and URI parameters, and disk-cache keys. An instance
 * serves as the desktop's selection token.
 */
public final class CacheKeys {
    private static final String TAG = "BundleUtils";

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        try {
            return bundle.getInt(key, defaultValue);
        } catch (Exception e) {
            LogUtils.logError(TAG, "getInt: Catch Exception!");
            return defaultValue;
        }
    }

    /**
     * The source paths of a multi-file task, stored under KEY:MULTI:SRC.
     */
    public static Optional<String[]> getSourceList(Bundle bundle) {
        try {
            return Optional.ofNullable(bundle.getStringArray("KEY:MULTI:SRC"));
        } catch (Exception e) {
            LogUtils.logError(TAG, "getStringArray: Catch Exception!");
            return Optional.empty();
        }
    }

    /**
     * The query parameter, or null when it is missing or the URI has no query part to parse.
     */
    public static String getQueryParam(Uri uri, String key) {
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            LogUtils.logError(TAG, "getQueryParameter: Catch Exception!");
            return null;
        }
    }

    /**
     * A disk-cache key for any string: the lower-case hex MD5 of its UTF-8 bytes.
     */
    public static String toKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
