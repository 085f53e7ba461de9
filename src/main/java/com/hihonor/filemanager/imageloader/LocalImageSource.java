package com.hihonor.filemanager.imageloader;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.LogUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Local image source
 *
 */
public final class LocalImageSource {
    /**
     * file bean
     */
    private final FileSystemObject file;

    /**
     * Constructor
     *
     * @param path file path
     */
    public LocalImageSource(String path) {
        // createObject may yield null; openInputStream and getLength both check for that, so a bad
        // path never throws here.
        file = FileSystemObject.createObject(path);
    }

    /**
     * Open InputStream
     *
     * @return InputStream, or null if it can not be opened
     */
    public InputStream openInputStream() {
        // Returns null when the path gave no file or opening fails for any reason, so callers must
        // null-check rather than catch.
        if (file == null) {
            return null;
        }

        try {
            return file.openInputStream();
        } catch (FileNotFoundException e) {
            LogUtils.logError(LocalImageSource.class.getSimpleName(), " file not found");
        } catch (Exception e) {
            LogUtils.logError(LocalImageSource.class.getSimpleName(),
                    " getInputStream meet some unknown exception");
        }
        return null;
    }

    /**
     * get file length
     *
     * @return file length
     */
    public long getLength() {
        // 0 doubles as "no file", so callers treat a zero length as not decodable.
        if (file == null) {
            return 0L;
        }
        return file.getSize();
    }

}
