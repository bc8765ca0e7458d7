package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

/**
 * Writes a {@code Map} whose keys and/or values are not JSON-friendly as an
 * array of {@code {keyType, key, valueType, value}} objects. Each non-null
 * key/value is recorded with its Java class name (a {@code null} key or value
 * is written with a {@code null} type), so the map can be reconstituted by
 * {@link com.solleren.clusterfinder.utils.jackson.PolymorphicKeyMapDeserializer}.
 */
public class PolymorphicKeyMapSerializer extends JsonSerializer<Map<?, ?>> {

    @Override
    public void serialize(Map<?, ?> map, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // An empty map is written as an empty array.
        gen.writeStartArray();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            gen.writeStartObject();

            // Type fields are written before their values because the deserializer reads key and
            // value using the type already seen.
            writeTyped(gen, serializers, "keyType", "key", entry.getKey());
            writeTyped(gen, serializers, "valueType", "value", entry.getValue());

            gen.writeEndObject();
        }
        gen.writeEndArray();
    }

    /**
     * Records a value's concrete class name under {@code typeField} and then
     * delegates the value to its registered serializer so custom objects are
     * written in full (not via their {@code toString()}).
     */
    private void writeTyped(JsonGenerator gen, SerializerProvider serializers,
            String typeField, String valueField, Object value) throws IOException {
        if (value == null) {
            gen.writeNullField(typeField);
            gen.writeNullField(valueField);
            return;
        }
        // The runtime class name is recorded, so the value is read back as that same class.
        gen.writeStringField(typeField, value.getClass().getName());
        gen.writeFieldName(valueField);
        serializers.defaultSerializeValue(value, gen);
    }
}
