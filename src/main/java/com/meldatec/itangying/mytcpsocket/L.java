/*
 * Static logger that appends tab-separated lines to a per-launch text file in the app's external
 * files directory, but only while writeFile is true. Every write is flushed at once. The file and
 * writer are created in the static initializer, so the first use of any method opens them. The
 * Class overloads join the level letter to the class's simple name, and the tag overloads write
 * the tag in place of the level letter.
 */
package com.meldatec.itangying.mytcpsocket;

import com.meldatec.itangying.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L {

    private static final String TAG = "way";
    /**
     * Set once by the static initializer and shared by every method; it stays null if opening the
     * writer failed.
     */
    static BufferedWriter fs;
    public static boolean isDebug = true;
    /**
     * False by default, so no method writes to the file until this is set to true.
     */
    public static boolean writeFile = false;

    static {
        // One file per class load, named to the second, for example 2024-01-05-09-30-00_log.txt;
        // App.instance must already be set or class initialization fails.
        String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "_log.txt";
        File f = new File(App.instance.getExternalFilesDir("") + File.separator + fileName);
        try {
            // createNewFile returns false without error when the file already exists, and
            // FileWriter then truncates it because append mode is not requested.
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // On failure the stack trace is printed and fs stays null.
            fs = new BufferedWriter(new FileWriter(f));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void v(String s) {
        if (writeFile) {
            try {
                // A line has the form level letter, tab, message, CRLF, such as "v\tstarted\r\n".
                // Flushing after each line keeps the file current even if the process ends
                // abruptly.
                fs.write("v" + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                // A failed write is printed and ignored, so logging never throws IOException to
                // the caller.
                e.printStackTrace();
            }
        }
    }

    public static void d(String s) {
        if (writeFile) {
            try {
                fs.write("d" + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void i(String s) {
        if (writeFile) {
            try {
                fs.write("i" + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String s) {
        if (writeFile) {
            try {
                fs.write("e" + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void v(Class<?> clazz, String s) {
        if (writeFile) {
            try {
                fs.write("v" + clazz.getSimpleName() + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isDebug) {
            clazz.getName();
        }
    }

    public static void d(Class<?> clazz, String s) {
        if (writeFile) {
            try {
                // No separator sits between the level letter and the class name, so a call passing
                // AVFrameQueue.class writes "dAVFrameQueue\t" followed by the message.
                fs.write("d" + clazz.getSimpleName() + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isDebug) {
            clazz.getName();
        }
    }

    public static void i(Class<?> clazz, String s) {
        if (writeFile) {
            try {
                fs.write("i" + clazz.getSimpleName() + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isDebug) {
            clazz.getName();
        }
    }

    public static void e(Class<?> clazz, String s) {
        if (writeFile) {
            try {
                fs.write("e" + clazz.getSimpleName() + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isDebug) {
            clazz.getName();
        }
    }

    public static void v(String tag, String s) {
        if (writeFile) {
            try {
                // The caller's tag replaces the level letter, so v, d, i and e with a tag produce
                // identical lines.
                fs.write(tag + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String tag, String s) {
        if (writeFile) {
            try {
                fs.write(tag + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void i(String tag, String s) {
        if (writeFile) {
            try {
                fs.write(tag + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String tag, String s) {
        if (writeFile) {
            try {
                fs.write(tag + "\t" + s + "\r\n");
                fs.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
