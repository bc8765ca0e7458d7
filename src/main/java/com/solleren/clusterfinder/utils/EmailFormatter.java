package com.solleren.clusterfinder.utils;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter for e-mail text fields: an empty field or a plausible address is accepted,
 * anything else is rejected (the field then reverts to its last valid value).
 */
public class EmailFormatter extends DefaultFormatter {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public EmailFormatter() {
        setOverwriteMode(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        // Null counts as empty, and the trimmed text is the stored value.
        String value = text == null ? "" : text.trim();
        if (!value.isEmpty() && !EMAIL.matcher(value).matches()) {
            throw new ParseException("Not a valid e-mail address: " + value, 0);
        }
        return value;
    }
}
