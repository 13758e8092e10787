/*
 * Writes a record of each uncaught exception to a log file, then passes the exception on.
 * uncaughtException runs writeCrash inside a catch-all and afterwards forwards to previous, the
 * default handler captured when INSTANCE was built. context, set from outside, decides whether a
 * file is written at all.
 */
package devicesetup;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's default uncaught-exception handler. Each crash is appended, with its full stack
 * trace, to crash/crash.log under the app's external files dir, then handed to the handler that
 * was the default when this one was created.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    public static final String CRASH_DIR = "crash";
    public static final String CRASH_FILE = "crash.log";

    /**
     * Set by App before installing; without it nothing is written.
     */
    public Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
        // INSTANCE is built during class initialization, which finishes before INSTANCE can be
        // installed, so this never captures itself.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            writeCrash(thread, throwable);
        } catch (Throwable t) {
            // Writing must never stop the crash from reaching the previous handler.
            t.printStackTrace();
        }
        if (previous != null) {
            // On Android the earlier default handler is what reports the crash and ends the
            // process.
            previous.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    private void writeCrash(Thread thread, Throwable throwable) throws IOException {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable. The mkdirs check
        // covers a folder that is still missing.
        File dir = ctx.getExternalFilesDir(CRASH_DIR);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        // true opens the file in append mode, so it grows across crashes. try-with-resources
        // closes it even if printing throws.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, CRASH_FILE), true))) {
            // Locale.US keeps the timestamp digits plain ASCII whatever the device language.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            out.println(time + " thread " + thread.getName());
            throwable.printStackTrace(out);
            out.println();
        }
    }
}
