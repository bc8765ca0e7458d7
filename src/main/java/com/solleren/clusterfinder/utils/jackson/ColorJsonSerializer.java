package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import java.awt.Color;
import java.io.IOException;

/**
 * Writes a Color as an object with red, green, blue and alpha fields, the shape
 * ColorJsonDeserializer reads. A Color held in an Object, Paint or Map field also gets its
 * type id.
 */
public class ColorJsonSerializer extends JsonSerializer<Color> {

    @Override
    public void serialize(Color color, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        writeFields(color, gen);
        gen.writeEndObject();
    }

    @Override
    public void serializeWithType(Color color, JsonGenerator gen, SerializerProvider serializers,
            TypeSerializer typeSer) throws IOException {
        // The type prefix opens the object itself because of START_OBJECT, so writeStartObject and
        // writeEndObject must not be called here as well.
        WritableTypeId typeId = typeSer.writeTypePrefix(gen, typeSer.typeId(color, JsonToken.START_OBJECT));
        writeFields(color, gen);
        typeSer.writeTypeSuffix(gen, typeId);
    }

    /**
     * Components are 0 to 255 each, and alpha is always written, e.g. opaque red becomes 255, 0,
     * 0, 255.
     */
    private void writeFields(Color color, JsonGenerator gen) throws IOException {
        gen.writeNumberField("red", color.getRed());
        gen.writeNumberField("green", color.getGreen());
        gen.writeNumberField("blue", color.getBlue());
        gen.writeNumberField("alpha", color.getAlpha());
    }
}
