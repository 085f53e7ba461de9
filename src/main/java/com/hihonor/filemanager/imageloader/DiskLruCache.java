package com.hihonor.filemanager.imageloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A size-bounded cache of one file per key in a directory. The least recently used entries are
 * removed once the total size exceeds maxSize; the order survives restarts through the files'
 * modification times. An entry becomes readable only when its editor commits.
 */
public final class DiskLruCache {
    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;
    /**
     * key to entry size, in access order
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    private final List<String> editing = new ArrayList<>();
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed, and reads the entries already there.
     */
    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File file : files) {
                if (file.getName().endsWith(TEMP_SUFFIX)) {
                    // left over from an edit that never committed
                    file.delete();
                } else if (file.isFile()) {
                    cache.entries.put(file.getName(), file.length());
                    cache.size += file.length();
                }
            }
        }
        cache.trimToSize();
        return cache;
    }

    /**
     * Returns a snapshot of the entry, or null if there is none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        if (!entries.containsKey(key)) {
            return null;
        }
        File file = new File(directory, key);
        try {
            InputStream in = new FileInputStream(file);
            file.setLastModified(System.currentTimeMillis());
            return new Snapshot(in);
        } catch (FileNotFoundException e) {
            // deleted behind the cache's back
            remove(key);
            return null;
        }
    }

    /**
     * Returns an editor for the entry, or null if another edit of it is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized void close() {
        closed = true;
    }

    /**
     * Closes the cache and deletes all of its files.
     */
    public void delete() throws IOException {
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.exists() && !file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
        synchronized (this) {
            entries.clear();
            size = 0;
        }
    }

    private void remove(String key) {
        Long length = entries.remove(key);
        if (length != null) {
            size -= length;
        }
        new File(directory, key).delete();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            it.remove();
            size -= eldest.getValue();
            new File(directory, eldest.getKey()).delete();
        }
    }

    private void checkNotClosed() throws IOException {
        if (closed) {
            throw new IOException("cache is closed");
        }
    }

    synchronized void commit(String key, File temp) throws IOException {
        editing.remove(key);
        if (closed) {
            temp.delete();
            throw new IOException("cache is closed");
        }
        File file = new File(directory, key);
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot commit " + key);
        }
        Long old = entries.put(key, file.length());
        size += file.length() - (old == null ? 0 : old);
        trimToSize();
    }

    /**
     * The value of an entry at the time it was read.
     */
    public static final class Snapshot {
        private final InputStream inputStream;

        Snapshot(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public Optional<InputStream> getInputStream() {
            return Optional.ofNullable(inputStream);
        }

        public void close() {
            try {
                inputStream.close();
            } catch (IOException e) {
                // already unusable
            }
        }
    }

    /**
     * Writes an entry into a temporary file that commit() puts in place.
     */
    public final class Editor {
        private final String key;
        private final File temp;

        Editor(String key) {
            this.key = key;
            this.temp = new File(directory, key + TEMP_SUFFIX);
        }

        public OutputStream newOutputStream() throws IOException {
            return new FileOutputStream(temp);
        }

        public void commit() throws IOException {
            DiskLruCache.this.commit(key, temp);
        }
    }
}
