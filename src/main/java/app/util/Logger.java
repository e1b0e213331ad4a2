package app.util;

import android.util.Log;

import java.util.Locale;

/**
 * Writes to the Android log. The tag is the simple name of the given class, or of the given
 * object's class.
 */
public final class Logger {

    private Logger() {
    }

    private static String tagOf(Object tag) {
        Class<?> type = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        return type.getSimpleName();
    }

    public static void log(Object tag, String message) {
        Log.i(tagOf(tag), message);
    }

    public static void debug(Object tag, String format, Object... args) {
        Log.d(tagOf(tag), String.format(Locale.US, format, args));
    }

    public static void d(Object tag, String message, Throwable throwable) {
        Log.d(tagOf(tag), message, throwable);
    }

    public static void warn(Object tag, String message, Throwable throwable) {
        Log.w(tagOf(tag), message, throwable);
    }

    public static void error(Object tag, String message, Throwable throwable) {
        Log.e(tagOf(tag), message, throwable);
    }
}
