package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the {@link PolymorphicKeyMapSerializer} format back into a real {@code
 * Map}: each array element is a {@code {keyType, key, valueType, value}} object
 * whose {@code key} and {@code value} are resolved against their recorded class
 * names.
 */
public class PolymorphicKeyMapDeserializer extends JsonDeserializer<Map<Object, Object>> {

    @Override
    public Map<Object, Object> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The map must be stored as an array; any other token, such as a plain JSON object, fails.
        if (p.currentToken() != JsonToken.START_ARRAY) {
            throw ctxt.wrongTokenException(p, Map.class, JsonToken.START_ARRAY,
                    "Expected a JSON array of {keyType, key, valueType, value} entries for a polymorphic-key map");
        }

        // LinkedHashMap keeps entries in array order. A repeated key keeps the last value.
        Map<Object, Object> result = new LinkedHashMap<>();
        while (p.nextToken() != JsonToken.END_ARRAY) {
            if (p.currentToken() != JsonToken.START_OBJECT) {
                throw ctxt.wrongTokenException(p, Map.class, JsonToken.START_OBJECT,
                        "Expected a {keyType, key, valueType, value} object inside a polymorphic-key map array");
            }

            String keyType = null, valueType = null;
            Object key = null, value = null;
            // Field order matters: key and value are resolved with the type read so far, so
            // keyType must come before key and valueType before value, or the key or value is read
            // as null. The serializer writes them in that order.
            while (p.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = p.currentName();
                // Moves to the field's value before it is read or skipped.
                p.nextToken();
                switch (fieldName) {
                    case "keyType":
                        keyType = p.getValueAsString();
                        break;
                    case "valueType":
                        valueType = p.getValueAsString();
                        break;
                    case "key":
                        key = readTyped(p, ctxt, keyType);
                        break;
                    case "value":
                        value = readTyped(p, ctxt, valueType);
                        break;
                    default:
                        // Unknown fields are skipped, including nested objects or arrays, so the
                        // parser stays aligned.
                        p.skipChildren();
                        break;
                }
            }
            // An entry without key fields is stored under a null key.
            result.put(key, value);
        }
        return result;
    }

    /**
     * Materializes the current value token as the named class. A {@code null}
     * type name (or a JSON {@code null}) is read as Java {@code null}.
     */
    private Object readTyped(JsonParser p, DeserializationContext ctxt, String className) throws IOException {
        if (className == null || p.currentToken() == JsonToken.VALUE_NULL) {
            return null;
        }
        // The class name is checked against the configured polymorphic type validator before any
        // value is built from it.
        JavaType resolvedType = ctxt.resolveAndValidateSubType(ctxt.constructType(Object.class), className,
                ctxt.getConfig().getPolymorphicTypeValidator());
        if (resolvedType == null) {
            throw new IOException("Unknown type '" + className + "' in polymorphic-key map entry");
        }
        return ctxt.readValue(p, resolvedType);
    }
}
