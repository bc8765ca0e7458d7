/*
 * Checks that parameter validation refuses bad values. checkValue returns false, and for the email
 * parameter it adds exactly one message to the given list. That list is reused for the later valid
 * address, whose check returns true even though the earlier message is still in it.
 */
package com.solleren.clusterfinder.parameters.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ParameterCheckTest {

    @Test
    void emailWithoutAtIsRefused() {
        EmailParameter ep = new EmailParameter("ep", "ep");
        ArrayList<String> messages = new ArrayList<>();
        ep.setValue("user.example.org");
        assertFalse(ep.checkValue(messages));
        assertEquals(1, messages.size());
        ep.setValue("user@example.org");
        assertTrue(ep.checkValue(messages));
    }

    @Test
    void msLevelBelowOneIsRefused() {
        MSLevelParameter level = new MSLevelParameter();
        // 0 lies below the lowest MS level, 1, that the test name calls acceptable.
        level.setValue(0);
        assertFalse(level.checkValue(new ArrayList<>()));
    }
}
