/*
 * Validates a text parameter as an e-mail address; storage and editing are inherited.
 */
package com.solleren.clusterfinder.parameters.types;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * An e-mail address; checkValue accepts only name@domain.tld.
 */
public class EmailParameter extends StringParameter {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    public EmailParameter(String name, String description) {
        super(name, description);
    }

    @Override
    public boolean checkValue(Collection<String> errorMessages) {
        if (value != null && EMAIL.matcher(value.trim()).matches()) return true;
        errorMessages.add(getName() + ": \"" + (value == null ? "" : value) + "\" is not a valid e-mail address");
        return false;
    }
}
