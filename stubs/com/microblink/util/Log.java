/*
 * Stand-in for the scanning SDK's log helper: tags each line with the caller's class name, fills
 * "{}" placeholders with the arguments in order and writes through android.util.Log.
 */
package com.microblink.util;

public final class Log {

    /**
     * The stand-in has no quieter setting: it always logs everything.
     */
    public enum LogLevel {
        LOG_VERBOSE
    }

    private Log() {
    }

    public static LogLevel getCurrentLogLevel() {
        return LogLevel.LOG_VERBOSE;
    }

    public static void v(Object tag, String message, Object... args) {
        android.util.Log.v(tagOf(tag), format(message, args));
    }

    public static void d(Object tag, String message, Object... args) {
        android.util.Log.d(tagOf(tag), format(message, args));
    }

    public static void i(Object tag, String message, Object... args) {
        android.util.Log.i(tagOf(tag), format(message, args));
    }

    public static void w(Object tag, String message, Object... args) {
        android.util.Log.w(tagOf(tag), format(message, args));
    }

    public static void w(Object tag, Throwable t, String message, Object... args) {
        android.util.Log.w(tagOf(tag), format(message, args), t);
    }

    public static void e(Object tag, String message, Object... args) {
        android.util.Log.e(tagOf(tag), format(message, args));
    }

    public static void e(Object tag, Throwable t, String message, Object... args) {
        android.util.Log.e(tagOf(tag), format(message, args), t);
    }

    /**
     * A class is its own tag, any other object is tagged by its class; the package is left out,
     * so an anonymous class gives, for example, "Camera2Manager$1".
     */
    private static String tagOf(Object tag) {
        String name = (tag instanceof Class ? (Class<?>) tag : tag.getClass()).getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Each "{}" takes the next argument; placeholders without an argument stay as they are, and
     * extra arguments are dropped.
     */
    private static String format(String message, Object... args) {
        StringBuilder s = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            s.append(message, from, at).append(arg);
            from = at + 2;
        }
        return s.append(message.substring(from)).toString();
    }
}
