/*
 * Rebuilds a DecimalFormat from the JSON object written by DecimalFormatJsonSerializer, using the
 * same key names. It starts from a format with the default locale's pattern and symbols and
 * applies only the keys that are present. A nested symbols object is turned into a
 * DecimalFormatSymbols by readSymbols, and its single-character settings go through firstChar.
 */
package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Jackson deserializer for DecimalFormat objects. Fields not contained in the
 * JSON string keep their default values.
 *
 */
public class DecimalFormatJsonDeserializer extends JsonDeserializer<DecimalFormat> {

    @Override
    public DecimalFormat deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {       

        JsonNode node = p.getCodec().readTree(p);
        // The baseline is the default locale of the reading machine, so any key absent from the
        // JSON keeps that locale's value.
        DecimalFormat df = new DecimalFormat();

        // asBoolean gives false and asInt gives 0 for a value of the wrong kind, such as an
        // object, so such an entry is applied with that value rather than skipped.
        if (node.has("groupingUsed")) {
            df.setGroupingUsed(node.get("groupingUsed").asBoolean());
        }

        // The key names mix short and long forms ("maxFractionDigits" but "maximumIntegerDigits").
        // Each must match the serializer's key exactly, or that setting quietly stays at its
        // default.
        if (node.has("maxFractionDigits")) {
            df.setMaximumFractionDigits(node.get("maxFractionDigits").asInt());
        }

        if (node.has("maximumIntegerDigits")) {
            df.setMaximumIntegerDigits(node.get("maximumIntegerDigits").asInt());
        }

        // The minimum is set after the maximum, and DecimalFormat raises the maximum when a new
        // minimum exceeds it. For example, a maximum of 2 followed by a minimum of 3 ends with
        // both at 3.
        if (node.has("minFractionDigits")) {
            df.setMinimumFractionDigits(node.get("minFractionDigits").asInt());
        }

        if (node.has("minimumIntegerDigits")) {
            df.setMinimumIntegerDigits(node.get("minimumIntegerDigits").asInt());
        }

        if (node.has("parseIntegerOnly")) {
            df.setParseIntegerOnly(node.get("parseIntegerOnly").asBoolean());
        }

        if (node.has("decimalSeparatorAlwaysShown")) {
            df.setDecimalSeparatorAlwaysShown(node.get("decimalSeparatorAlwaysShown").asBoolean());
        }

        if (node.has("groupingSize")) {
            df.setGroupingSize(node.get("groupingSize").asInt());
        }

        if (node.has("multiplier")) {
            df.setMultiplier(node.get("multiplier").asInt());
        }

        if (node.has("negativePrefix")) {
            df.setNegativePrefix(node.get("negativePrefix").asText());
        }

        if (node.has("negativeSuffix")) {
            df.setNegativeSuffix(node.get("negativeSuffix").asText());
        }

        if (node.has("parseBigDecimal")) {
            df.setParseBigDecimal(node.get("parseBigDecimal").asBoolean());
        }

        if (node.has("positivePrefix")) {
            df.setPositivePrefix(node.get("positivePrefix").asText());
        }

        if (node.has("positiveSuffix")) {
            df.setPositiveSuffix(node.get("positiveSuffix").asText());
        }

        // The symbols are applied last and replace the format's whole symbol set; when the key is
        // absent, the default locale's symbols stay.
        JsonNode symbolsNode = node.get("symbols");
        if (symbolsNode != null) {
            df.setDecimalFormatSymbols(readSymbols(symbolsNode));
        }

        return df;
    }

    private DecimalFormatSymbols readSymbols(JsonNode node) {
        // Starts from the default locale's symbols, so each key absent from the nested object
        // keeps that locale's character or string.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        if (node.has("currencySymbol")) {
            dfs.setCurrencySymbol(node.get("currencySymbol").asText());
        }

        if (node.has("decimalSeparator")) {
            dfs.setDecimalSeparator(firstChar(node, "decimalSeparator", dfs.getDecimalSeparator()));
        }

        if (node.has("digit")) {
            dfs.setDigit(firstChar(node, "digit", dfs.getDigit()));
        }

        if (node.has("exponentSeparator")) {
            dfs.setExponentSeparator(node.get("exponentSeparator").asText());
        }

        if (node.has("groupingSeparator")) {
            dfs.setGroupingSeparator(firstChar(node, "groupingSeparator", dfs.getGroupingSeparator()));
        }

        if (node.has("infinity")) {
            dfs.setInfinity(node.get("infinity").asText());
        }

        if (node.has("intlCurrencySymbol")) {
            dfs.setInternationalCurrencySymbol(node.get("intlCurrencySymbol").asText());
        }

        if (node.has("minusSign")) {
            dfs.setMinusSign(firstChar(node, "minusSign", dfs.getMinusSign()));
        }

        if (node.has("monetaryDecimalSeparator")) {
            dfs.setMonetaryDecimalSeparator(firstChar(node, "monetaryDecimalSeparator", dfs.getMonetaryDecimalSeparator()));
        }

        if (node.has("naN")) {
            dfs.setNaN(node.get("naN").asText());
        }

        if (node.has("patternSeparator")) {
            dfs.setPatternSeparator(firstChar(node, "patternSeparator", dfs.getPatternSeparator()));
        }

        if (node.has("perMill")) {
            dfs.setPerMill(firstChar(node, "perMill", dfs.getPerMill()));
        }

        if (node.has("percent")) {
            dfs.setPercent(firstChar(node, "percent", dfs.getPercent()));
        }

        if (node.has("zeroDigit")) {
            dfs.setZeroDigit(firstChar(node, "zeroDigit", dfs.getZeroDigit()));
        }

        return dfs;
    }

    /**
     * Reads a one-character setting. An empty string keeps defaultValue, and a longer string uses
     * only its first character, so "ab" gives 'a'. It is only called after a has(field) check, so
     * get(field) is not null here.
     */
    private char firstChar(JsonNode node, String field, char defaultValue) {
        String text = node.get(field).asText();
        return text.isEmpty() ? defaultValue : text.charAt(0);
    }
}
