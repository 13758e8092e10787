/*
 * Copies bytes from a stream or a file to a destination while reporting progress. writeFileFromIS
 * and copy each check their inputs and open what they need, then pass both streams to copyStream.
 * copyStream loops in 8 KB blocks, notifies the listener and always closes both streams. The two
 * listener interfaces let the caller show progress and decide whether an existing file may be
 * overwritten.
 */
package com.meldatec.itangying.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file copies that report their progress. Failures are logged and returned as false,
 * never thrown.
 */
public final class FileUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Told after each block: the name of what is copied (null for a bare stream), the bytes copied
     * so far and the total expected (for a stream, what was available when the copy began).
     */
    public interface OnProcessListener {
        void onCopyProcess(String name, int progress, int total);
    }

    /**
     * Asked whether an existing target may be overwritten; a null listener overwrites.
     */
    public interface OnReplaceListener {
        boolean onReplace(File target);
    }

    private FileUtils() {
    }

    /**
     * Copies everything from is to os and closes both, even on failure. Returns whether the whole
     * stream was written; a null stream gives false.
     */
    public static boolean writeFileFromIS(OutputStream os, InputStream is, OnProcessListener listener) {
        if (os == null || is == null) {
            closeQuietly(os);
            closeQuietly(is);
            return false;
        }
        int total;
        try {
            // available() counts only what can be read without blocking, often less than the whole
            // stream, so total is an estimate.
            total = is.available();
        } catch (IOException e) {
            // 0 means unknown. copyStream then reports the running progress as the total.
            total = 0;
        }
        return copyStream(null, os, is, total, listener);
    }

    /**
     * Copies the file at from to to, making the target's folders. An existing target is replaced
     * unless replaceListener says no (then false). Copying a file onto itself leaves it as it is
     * and succeeds.
     */
    public static boolean copy(String from, String to, OnReplaceListener replaceListener, OnProcessListener listener) {
        File src = new File(from);
        File dest = new File(to);
        if (!src.isFile()) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links, so two spellings of the same file
            // are caught. Without this check the delete below would remove the source before it is
            // read.
            if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (dest.exists()) {
            if (replaceListener != null && !replaceListener.onReplace(dest)) {
                return false;
            }
            // The old target is deleted before copying, so if the copy later fails nothing remains
            // at to.
            if (!dest.delete()) {
                return false;
            }
        }
        File parent = dest.getParentFile();
        // A null parent means a bare relative name, and no folder is made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream is;
        OutputStream os;
        try {
            is = new FileInputStream(src);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            os = new FileOutputStream(dest);
        } catch (IOException e) {
            e.printStackTrace();
            // copyStream has not taken the streams yet, so the already open input is closed here.
            closeQuietly(is);
            return false;
        }
        // The length is capped to fit the int total passed to the listener.
        return copyStream(src.getName(), os, is, (int) Math.min(src.length(), Integer.MAX_VALUE), listener);
    }

    private static boolean copyStream(String name, OutputStream os, InputStream is, int total, OnProcessListener listener) {
        boolean ok = false;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int progress = 0;
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
                progress += read;
                if (listener != null) {
                    // Reporting the larger of total and progress keeps progress from exceeding
                    // total when available() was low: with total 100 and 8192 bytes read, the
                    // listener gets 8192 of 8192.
                    listener.onCopyProcess(name, progress, Math.max(total, progress));
                }
            }
            // Success is set only after flush, so a failure while pushing out buffered bytes still
            // returns false.
            os.flush();
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, so callers of the public methods never close
            // them.
            closeQuietly(is);
            closeQuietly(os);
        }
        return ok;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
