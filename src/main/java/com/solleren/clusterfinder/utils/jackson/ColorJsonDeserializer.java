/*
 * Builds an AWT Color from a JSON object with optional red, green, blue and alpha fields.
 */
package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.io.IOException;

public class ColorJsonDeserializer extends JsonDeserializer<Color> {

    @Override
    public Color deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        // A missing channel reads as 0 and a missing alpha as 255, so {"red":255} gives opaque red
        // and an empty object gives opaque black.
        int red = node.has("red") ? node.get("red").asInt() : 0;
        int green = node.has("green") ? node.get("green").asInt() : 0;
        int blue = node.has("blue") ? node.get("blue").asInt() : 0;
        int alpha = node.has("alpha") ? node.get("alpha").asInt() : 255;

        // Color throws IllegalArgumentException for any channel outside 0 to 255.
        return new Color(red, green, blue, alpha);
    }
}
