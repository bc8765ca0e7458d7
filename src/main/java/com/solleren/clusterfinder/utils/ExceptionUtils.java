package com.solleren.clusterfinder.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

    /** The exception with its stack trace as text. */
    public static String exceptionToString(Throwable t) {
        StringWriter sw = new StringWriter();
        // printStackTrace also prints the causes.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
