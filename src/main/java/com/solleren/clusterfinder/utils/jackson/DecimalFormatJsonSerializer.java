/*
 * Writes every DecimalFormat setting as a flat JSON object with a nested symbols object, in the
 * layout that DecimalFormatJsonDeserializer reads. serialize opens and closes the object itself.
 * serializeWithType lets the TypeSerializer open it with type information and later close it. Both
 * paths share writeFields for the contents, so they produce identical fields.
 */
package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Jackson serializer for DecimalFormat objects. All format settings and the
 * format symbols (as a nested {@code symbols} object) are written.
 *
 */
public class DecimalFormatJsonSerializer extends JsonSerializer<DecimalFormat> {

    @Override
    public void serialize(DecimalFormat df, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // writeFields writes fields only, so the enclosing object must already be open here.
        gen.writeStartObject();
        writeFields(df, gen);
        gen.writeEndObject();
    }

    @Override
    public void serializeWithType(DecimalFormat df, JsonGenerator gen, SerializerProvider serializers,
            TypeSerializer typeSer) throws IOException {
        // Passing START_OBJECT makes the type serializer open the JSON object and place the type
        // id according to the configured inclusion style; writeTypeSuffix closes it again.
        WritableTypeId typeId = typeSer.writeTypePrefix(gen, typeSer.typeId(df, JsonToken.START_OBJECT));
        writeFields(df, gen);
        typeSer.writeTypeSuffix(gen, typeId);
    }

    private void writeFields(DecimalFormat df, JsonGenerator gen) throws IOException {
        // Every setting is written unconditionally, so a round trip restores all of them. These
        // key names are exactly the ones the deserializer looks up.
        gen.writeBooleanField("groupingUsed", df.isGroupingUsed());
        gen.writeNumberField("maxFractionDigits", df.getMaximumFractionDigits());
        gen.writeNumberField("maximumIntegerDigits", df.getMaximumIntegerDigits());
        gen.writeNumberField("minFractionDigits", df.getMinimumFractionDigits());
        gen.writeNumberField("minimumIntegerDigits", df.getMinimumIntegerDigits());
        gen.writeBooleanField("parseIntegerOnly", df.isParseIntegerOnly());
        gen.writeBooleanField("decimalSeparatorAlwaysShown", df.isDecimalSeparatorAlwaysShown());
        gen.writeNumberField("groupingSize", df.getGroupingSize());
        gen.writeNumberField("multiplier", df.getMultiplier());
        gen.writeStringField("negativePrefix", df.getNegativePrefix());
        gen.writeStringField("negativeSuffix", df.getNegativeSuffix());
        gen.writeBooleanField("parseBigDecimal", df.isParseBigDecimal());
        gen.writeStringField("positivePrefix", df.getPositivePrefix());
        gen.writeStringField("positiveSuffix", df.getPositiveSuffix());

        // The symbols are written in full, so a reader with a different default locale restores
        // this format's separators instead of its own.
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        gen.writeObjectFieldStart("symbols");
        gen.writeStringField("currencySymbol", dfs.getCurrencySymbol());
        // Character symbols are written as one-character strings, and the deserializer takes back
        // the first character of each.
        gen.writeStringField("decimalSeparator", String.valueOf(dfs.getDecimalSeparator()));
        gen.writeStringField("digit", String.valueOf(dfs.getDigit()));
        gen.writeStringField("exponentSeparator", dfs.getExponentSeparator());
        gen.writeStringField("groupingSeparator", String.valueOf(dfs.getGroupingSeparator()));
        gen.writeStringField("infinity", dfs.getInfinity());
        gen.writeStringField("intlCurrencySymbol", dfs.getInternationalCurrencySymbol());
        gen.writeStringField("minusSign", String.valueOf(dfs.getMinusSign()));
        gen.writeStringField("monetaryDecimalSeparator", String.valueOf(dfs.getMonetaryDecimalSeparator()));
        gen.writeStringField("naN", dfs.getNaN());
        gen.writeStringField("patternSeparator", String.valueOf(dfs.getPatternSeparator()));
        gen.writeStringField("perMill", String.valueOf(dfs.getPerMill()));
        gen.writeStringField("percent", String.valueOf(dfs.getPercent()));
        gen.writeStringField("zeroDigit", String.valueOf(dfs.getZeroDigit()));

        // Closes only the nested symbols object; the outer object is closed by serialize or by
        // writeTypeSuffix.
        gen.writeEndObject();
    }
}
