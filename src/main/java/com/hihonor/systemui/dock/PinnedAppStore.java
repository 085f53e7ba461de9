/*
 * Persists a list of pinned-app strings as UTF-8 text, one entry per line, and reads it back into
 * an ArrayList. The singleton's instance methods resolve the file "pined_app_settings" under the
 * context's files directory on the first call that gets a context, then reuse that file on every
 * later call. The static helpers do the same reading and writing for any file the caller passes
 * in. Every save truncates the file and rewrites the whole list. I/O errors are logged and
 * swallowed, so a caller gets an empty or partly filled list instead of an exception.
 */
package com.hihonor.systemui.dock;

import android.content.Context;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

public final class PinnedAppStore {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile PinnedAppStore sPinedAppStore = null;
    /**
     * Set only once, by the first load or save that receives a non-null context; later calls keep
     * this path even if they pass a different context.
     */
    private File mSettingsFile = null;

    private PinnedAppStore() {
    }

    /**
     * The outer check avoids taking the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static PinnedAppStore getInstance() {
        if (sPinedAppStore == null) {
            synchronized (PinnedAppStore.class) {
                if (sPinedAppStore == null) {
                    sPinedAppStore = new PinnedAppStore();
                }
            }
        }
        return sPinedAppStore;
    }

    /**
     * A missing file gives an empty list with capacity 10. The list is passed to Utils.readLines
     * by reference, so whatever it added before an IOException is still returned.
     */
    public static ArrayList loadFromFile(File filesDir) {
        ArrayList mPinedAppList = new ArrayList(10);
        if (filesDir.exists()) {
            BufferedReader reader = null;
            FileInputStream fis = null;
            try {
                // The argument is opened as a regular file, despite its parameter name.
                fis = new FileInputStream(filesDir);
                reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                Utils.readLines(reader, mPinedAppList);
            } catch (FileNotFoundException e) {
                SystemUiHelper.logWarn("PinedAppSettings", "FileNotFoundException :");
            } catch (IOException e2) {
                SystemUiHelper.logWarn("PinedAppSettings", "loadPinedAppFromFile has exception");
            } finally {
                // Both close calls are guarded separately, so a failure closing the reader is
                // logged and the stream close is still attempted.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e3) {
                        SystemUiHelper.logWarn("PinedAppSettings", "loadPinedAppFromFile reader close has exception");
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e4) {
                        SystemUiHelper.logWarn("PinedAppSettings", "loadPinedAppFromFile reader close has exception");
                    }
                }
            }
        }
        return mPinedAppList;
    }

    /**
     * Uses the same writer as savePinedApps with a context, including the sync to disk.
     */
    public static void saveToFile(File filesDir, ArrayList pinedAppList) {
        writeLinesToFile(filesDir, pinedAppList);
    }

    /**
     * Each element is cast to String, which throws ClassCastException for any other element type.
     * That exception is not caught here, though the finally block still runs. For example, ["a",
     * "b"] becomes "a", separator, "b", separator, where the separator is System.lineSeparator().
     */
    private static void writeLinesToFile(File filesDir, ArrayList pinedAppList) {
        OutputStream bufferOs = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filesDir);
            bufferOs = new BufferedOutputStream(fos);
            Iterator it = pinedAppList.iterator();
            while (it.hasNext()) {
                bufferOs.write(((String) it.next()).getBytes("UTF-8"));
                bufferOs.write(System.lineSeparator().getBytes("UTF-8"));
            }
            // Flushing pushes buffered bytes into fos so the sync in finally covers them. On an
            // error path, bytes still buffered reach the file only when bufferOs is closed, after
            // the sync.
            bufferOs.flush();
        } catch (UnsupportedEncodingException e) {
            SystemUiHelper.logWarn("PinedAppSettings", "UnsupportedEncodingException");
        } catch (FileNotFoundException e2) {
            SystemUiHelper.logWarn("PinedAppSettings", "FileNotFoundException");
        } catch (IOException e3) {
            SystemUiHelper.logWarn("PinedAppSettings", "IOException");
        } finally {
            // Force the written data to disk before the stream is closed.
            if (fos != null) {
                try {
                    fos.getFD().sync();
                } catch (SyncFailedException e4) {
                    SystemUiHelper.logWarn("PinedAppSettings", "SyncFailedException");
                } catch (IOException e5) {
                    SystemUiHelper.logWarn("PinedAppSettings", "IOException");
                }
            }
            // Closing the buffered stream also closes the underlying fos.
            if (bufferOs != null) {
                try {
                    bufferOs.close();
                } catch (IOException e6) {
                    SystemUiHelper.logWarn("PinedAppSettings", "bufferOs.close IOException ");
                }
            }
        }
    }

    /**
     * Each call returns a new list. A null context returns it empty without resolving or using
     * mSettingsFile.
     */
    public final ArrayList loadPinedApps(Context context) {
        ArrayList mPinedAppList = new ArrayList(10);
        if (context == null) {
            SystemUiHelper.logWarn("PinedAppSettings", "warning: context is null");
            return mPinedAppList;
        }
        File filesDir = context.getFilesDir();
        // Only the first context's files directory is used to build the cached path.
        if (this.mSettingsFile == null) {
            this.mSettingsFile = new File(filesDir, "pined_app_settings");
        }
        // A missing file, as on first use, yields an empty list.
        if (this.mSettingsFile.exists()) {
            BufferedReader reader = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(this.mSettingsFile);
                reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                Utils.readLines(reader, mPinedAppList);
            } catch (FileNotFoundException e3) {
                SystemUiHelper.logWarn("PinedAppSettings", "warning: FileNotFoundException");
            } catch (IOException e4) {
                SystemUiHelper.logWarn("PinedAppSettings", "warning: has exception");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e6) {
                        SystemUiHelper.logWarn("PinedAppSettings", "reader close has exception");
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e7) {
                        SystemUiHelper.logWarn("PinedAppSettings", "fis close has exception");
                    }
                }
            }
        }
        return mPinedAppList;
    }

    /**
     * With a context, the list is written through writeLinesToFile, which syncs to disk. Without
     * one, the cached file is written through a BufferedWriter and is not synced.
     */
    public final void savePinedApps(Context context, ArrayList pinedAppList) {
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (this.mSettingsFile == null) {
                this.mSettingsFile = new File(filesDir, "pined_app_settings");
            }
            writeLinesToFile(this.mSettingsFile, pinedAppList);
            return;
        }
        // Without a context, write to the settings file resolved earlier.
        BufferedWriter writer = null;
        FileOutputStream out = null;
        try {
            // Requires an earlier load or save with a context to have set mSettingsFile.
            out = new FileOutputStream(this.mSettingsFile);
            writer = new BufferedWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")));
            Iterator it = pinedAppList.iterator();
            while (it.hasNext()) {
                writer.write((String) it.next());
                // newLine writes the platform line separator, so this path gives the same format
                // as writeLinesToFile and loadPinedApps can read either.
                writer.newLine();
            }
        } catch (FileNotFoundException e3) {
            SystemUiHelper.logWarn("PinedAppSettings", "mSettingsFile NotFoundException");
        } catch (IOException e6) {
            SystemUiHelper.logWarn("PinedAppSettings", "mSettingsFile has exception");
        } finally {
            // Closing the writer flushes its buffered text and closes out as well.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e9) {
                    SystemUiHelper.logWarn("PinedAppSettings", "writer close has exception");
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e10) {
                    SystemUiHelper.logWarn("PinedAppSettings", "out close has exception");
                }
            }
        }
    }
}
