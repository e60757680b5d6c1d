package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Writes a caught exception to the Android log. */
    public static void log(Exception ex) {
        // valueOf turns a null message into the text "null".
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
