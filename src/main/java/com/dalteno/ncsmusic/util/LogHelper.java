/*
 * Wraps android.util.Log: makeLogTag uses a class's simple name as the tag, and v and d join their
 * message parts before logging.
 */
package com.dalteno.ncsmusic.util;

import android.util.Log;

public class LogHelper {

    public static String makeLogTag(Class cls) {
        return cls.getSimpleName();
    }

    public static void v(String tag, Object... messages) {
        Log.v(tag, join(messages));
    }

    public static void d(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    /**
     * Appends each part with no separator, so a null part becomes "null".
     */
    private static String join(Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object m : messages) {
            sb.append(m);
        }
        return sb.toString();
    }
}
