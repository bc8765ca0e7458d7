package com.solleren.clusterfinder.utils;

import java.util.Collection;

/**
 * Text helpers. Plate rows are numbered from 1 and shown as letters from A.
 */
public class TextUtils {

    /** 1 gives "A", 2 "B" and so on. */
    public static String getCapitalForNumber(int number) {
        // Only 1 to 26 give letters; 0 gives '@' and 27 gives '['.
        return String.valueOf((char) ('A' + number - 1));
    }

    /** 'A' (or 'a') gives 1, 'B' 2 and so on. */
    public static int letterToNumber(char letter) {
        // Characters other than letters give numbers outside 1 to 26.
        return Character.toUpperCase(letter) - 'A' + 1;
    }

    /** The strings joined with the separator between them. */
    public static String implode(String separator, Collection<String> strings) {
        return String.join(separator, strings);
    }
}
