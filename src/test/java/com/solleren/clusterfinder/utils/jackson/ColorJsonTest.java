package com.solleren.clusterfinder.utils.jackson;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorJsonTest {

    static class Holder {
        Color color;
        Object paint;
    }

    /** A colour survives the project mapper both as a Color field and, with its type id, as an Object. */
    @Test
    void colorRoundTrip() throws Exception {
        ObjectMapper mapper = ProjectJsonMapper.get();
        Holder h = new Holder();
        h.color = new Color(255, 85, 85);
        // Alpha 4 checks that transparency survives. The Object field needs its type id to come
        // back as a Color.
        h.paint = new Color(1, 2, 3, 4);
        Holder back = mapper.readValue(mapper.writeValueAsString(h), Holder.class);
        assertEquals(h.color, back.color);
        assertEquals(h.paint, back.paint);
    }
}
