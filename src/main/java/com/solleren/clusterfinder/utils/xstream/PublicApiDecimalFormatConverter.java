/*
 * Writes a DecimalFormat as XML through XStream using only its public getters, and rebuilds one
 * through its public setters. marshal emits a NumberFormat block and then a DecimalFormat block,
 * each holding a "default" element of named fields, and the DecimalFormat block nests a symbols
 * block written by marshalDecimalFormatSymbols. unmarshal picks blocks by element name rather than
 * by position, gathers each block's text values into string maps, and passes them to
 * reconstructDecimalFormat. That method applies each field through a setter and uses a fixed
 * default for any field that is absent.
 */
package com.solleren.clusterfinder.utils.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Map;

public class PublicApiDecimalFormatConverter implements Converter {

    /**
     * Written as the serialVersionOnStream field of the NumberFormat, DecimalFormat and symbols
     * blocks respectively.
     */
    private static final int NUMBER_FORMAT_SERIAL_VERSION = 1;
    private static final int DECIMAL_FORMAT_SERIAL_VERSION = 4;
    private static final int DECIMAL_FORMAT_SYMBOLS_SERIAL_VERSION = 3;

    @Override
    public boolean canConvert( Class type ) {
        // Matches the exact class only, so subclasses of DecimalFormat are not claimed by this
        // converter.
        return type == DecimalFormat.class;
    }

    @Override
    public void marshal( Object source, HierarchicalStreamWriter writer, MarshallingContext context ) {
        DecimalFormat df = (DecimalFormat) source;
        writer.addAttribute( "serialization", "custom" );
        // The NumberFormat block is written first, but unmarshal does not depend on that order
        // because it selects blocks by element name.
        marshalNumberFormatBlock( df, writer );
        marshalDecimalFormatBlock( df, writer );
    }

    @Override
    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context ) {
        // The maps start empty, so a missing block leaves all of its fields at the defaults chosen
        // in reconstructDecimalFormat; symbols stays null unless a symbols element appears, and
        // then default-locale symbols are used.
        Map<String, String> numberFormatFields = new LinkedHashMap<String, String>();
        Map<String, String> decimalFormatFields = new LinkedHashMap<String, String>();
        DecimalFormatSymbols symbols = null;
        while ( reader.hasMoreChildren() ) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            // Each top-level child is entered by the moveDown above and left by the matching
            // moveUp at the end of the loop; children with other names are skipped unread.
            if ( "java.text.NumberFormat".equals( nodeName ) ) {
                // Steps into the first child, the "default" element, whose children are the
                // fields.
                reader.moveDown();
                numberFormatFields = readFieldMap( reader );
                reader.moveUp();
            } else if ( "java.text.DecimalFormat".equals( nodeName ) ) {
                reader.moveDown();
                // Fields are read one at a time here rather than through readFieldMap, so that the
                // nested symbols element is parsed as a structure instead of being stored as a
                // text value.
                while ( reader.hasMoreChildren() ) {
                    reader.moveDown();
                    if ( "symbols".equals( reader.getNodeName() ) ) {
                        symbols = unmarshalSymbols( reader );
                    } else {
                        decimalFormatFields.put( reader.getNodeName(), reader.getValue() );
                    }
                    reader.moveUp();
                }
                reader.moveUp();
            }
            reader.moveUp();
        }
        return reconstructDecimalFormat( numberFormatFields, decimalFormatFields, symbols );
    }

    /**
     * Each setting becomes a child element whose text is the value, for example groupingUsed with
     * the text "true".
     */
    private void marshalNumberFormatBlock( DecimalFormat df, HierarchicalStreamWriter writer ) {
        writer.startNode( "java.text.NumberFormat" );
        writer.startNode( "default" );
        writeElement( writer, "groupingUsed", df.isGroupingUsed() );
        writeElement( writer, "maxFractionDigits", df.getMaximumFractionDigits() );
        writeElement( writer, "maximumIntegerDigits", df.getMaximumIntegerDigits() );
        writeElement( writer, "minFractionDigits", df.getMinimumFractionDigits() );
        writeElement( writer, "minimumIntegerDigits", df.getMinimumIntegerDigits() );
        writeElement( writer, "parseIntegerOnly", df.isParseIntegerOnly() );
        writeElement( writer, "serialVersionOnStream", NUMBER_FORMAT_SERIAL_VERSION );
        writer.endNode();
        writer.endNode();
    }

    /**
     * Exponent settings have no getter, so they are derived from the pattern string; the symbols
     * are nested inside this block.
     */
    private void marshalDecimalFormatBlock( DecimalFormat df, HierarchicalStreamWriter writer ) {
        writer.startNode( "java.text.DecimalFormat" );
        writer.startNode( "default" );
        writeElement( writer, "decimalSeparatorAlwaysShown", df.isDecimalSeparatorAlwaysShown() );
        writeElement( writer, "groupingSize", df.getGroupingSize() );
        // The exponent digits are the zeros after the 'E' of the pattern; none means no exponent.
        String exponentDigits = df.toPattern().replaceFirst( "^[^E]*E?(0*).*$", "$1" );
        // Example: for the pattern "0.###E00", [^E]* stops at the E and the group captures "00",
        // giving 2; for "#,##0.00", [^E]* consumes the whole string and the group is empty, giving
        // 0.
        writeElement( writer, "minExponentDigits", exponentDigits.length() );
        writeElement( writer, "multiplier", df.getMultiplier() );
        writeElement( writer, "negativePrefix", df.getNegativePrefix() );
        writeElement( writer, "negativeSuffix", df.getNegativeSuffix() );
        writeElement( writer, "parseBigDecimal", df.isParseBigDecimal() );
        writeElement( writer, "positivePrefix", df.getPositivePrefix() );
        writeElement( writer, "positiveSuffix", df.getPositiveSuffix() );
        writeElement( writer, "roundingMode", df.getRoundingMode().name() );
        writeElement( writer, "serialVersionOnStream", DECIMAL_FORMAT_SERIAL_VERSION );
        // Derived from the same string as minExponentDigits, so a true flag always comes with a
        // count of at least 1, which the rebuild turns into at least one exponent zero.
        writeElement( writer, "useExponentialNotation", !exponentDigits.isEmpty() );
        writer.startNode( "symbols" );
        marshalDecimalFormatSymbols( df.getDecimalFormatSymbols(), writer );
        writer.endNode();
        writer.endNode();
        writer.endNode();
    }

    /**
     * The layout has three levels: a class-named element carrying serialization="custom", an inner
     * class-named element, then a "default" element of fields; unmarshalSymbols walks exactly
     * these levels.
     */
    private void marshalDecimalFormatSymbols( DecimalFormatSymbols dfs, HierarchicalStreamWriter writer ) {
        writer.startNode( "java.text.DecimalFormatSymbols" );
        writer.addAttribute( "serialization", "custom" );
        writer.startNode( "java.text.DecimalFormatSymbols" );
        writer.startNode( "default" );
        writeElement( writer, "currencySymbol", dfs.getCurrencySymbol() );
        writeElement( writer, "decimalSeparator", dfs.getDecimalSeparator() );
        writeElement( writer, "digit", dfs.getDigit() );
        String exponentSeparator = dfs.getExponentSeparator();
        // Writes the first character of the exponent separator, or 'E' when the separator is
        // empty; on unmarshal, only exponentialSeparator is read back.
        writeElement( writer, "exponential", exponentSeparator.isEmpty() ? 'E' : exponentSeparator.charAt( 0 ) );
        writeElement( writer, "exponentialSeparator", exponentSeparator );
        writeElement( writer, "groupingSeparator", dfs.getGroupingSeparator() );
        writeElement( writer, "infinity", dfs.getInfinity() );
        writeElement( writer, "intlCurrencySymbol", dfs.getInternationalCurrencySymbol() );
        writeElement( writer, "minusSign", dfs.getMinusSign() );
        writeElement( writer, "monetaryDecimalSeparator", dfs.getMonetaryDecimalSeparator() );
        writeElement( writer, "naN", dfs.getNaN() );
        writeElement( writer, "patternSeparator", dfs.getPatternSeparator() );
        writeElement( writer, "perMill", dfs.getPerMill() );
        writeElement( writer, "percent", dfs.getPercent() );
        writeElement( writer, "serialVersionOnStream", DECIMAL_FORMAT_SYMBOLS_SERIAL_VERSION );
        writeElement( writer, "zeroDigit", dfs.getZeroDigit() );
        writer.endNode();
        writer.endNode();
        writer.endNode();
    }

    /**
     * Called with the reader on the symbols element. It descends through the outer class element,
     * the inner class element and "default", taking the first child at each level. It then climbs
     * the same three levels, so the caller's moveUp leaves symbols.
     */
    private DecimalFormatSymbols unmarshalSymbols( HierarchicalStreamReader reader ) {
        reader.moveDown();
        reader.moveDown();
        reader.moveDown();
        Map<String, String> fields = readFieldMap( reader );
        reader.moveUp();
        reader.moveUp();
        reader.moveUp();
        return reconstructSymbols( fields );
    }

    private DecimalFormatSymbols reconstructSymbols( Map<String, String> fields ) {
        // Starts from default-locale symbols and overrides only the fields present, so an absent
        // field keeps its locale value; each character field takes the first character of its
        // stored text.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        if ( fields.containsKey( "currencySymbol" ) ) {
            dfs.setCurrencySymbol( fields.get( "currencySymbol" ) );
        }
        if ( fields.containsKey( "decimalSeparator" ) ) {
            dfs.setDecimalSeparator( fields.get( "decimalSeparator" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "digit" ) ) {
            dfs.setDigit( fields.get( "digit" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "exponentialSeparator" ) ) {
            dfs.setExponentSeparator( fields.get( "exponentialSeparator" ) );
        }
        if ( fields.containsKey( "groupingSeparator" ) ) {
            dfs.setGroupingSeparator( fields.get( "groupingSeparator" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "infinity" ) ) {
            dfs.setInfinity( fields.get( "infinity" ) );
        }
        if ( fields.containsKey( "intlCurrencySymbol" ) ) {
            dfs.setInternationalCurrencySymbol( fields.get( "intlCurrencySymbol" ) );
        }
        if ( fields.containsKey( "minusSign" ) ) {
            dfs.setMinusSign( fields.get( "minusSign" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "monetaryDecimalSeparator" ) ) {
            dfs.setMonetaryDecimalSeparator( fields.get( "monetaryDecimalSeparator" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "naN" ) ) {
            dfs.setNaN( fields.get( "naN" ) );
        }
        if ( fields.containsKey( "patternSeparator" ) ) {
            dfs.setPatternSeparator( fields.get( "patternSeparator" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "perMill" ) ) {
            dfs.setPerMill( fields.get( "perMill" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "percent" ) ) {
            dfs.setPercent( fields.get( "percent" ).charAt( 0 ) );
        }
        if ( fields.containsKey( "zeroDigit" ) ) {
            dfs.setZeroDigit( fields.get( "zeroDigit" ).charAt( 0 ) );
        }
        return dfs;
    }

    /**
     * Only public setters are used; a missing field gets a fixed default, for example
     * maxFractionDigits 3 and roundingMode HALF_EVEN.
     */
    private DecimalFormat reconstructDecimalFormat( Map<String, String> nfFields, Map<String, String> dfFields, DecimalFormatSymbols symbols ) {
        if ( symbols == null )
            symbols = new DecimalFormatSymbols();

        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols( symbols );
        // Exponent notation has no setter of its own; the pattern sets it, and the setters below
        // then replace everything else the pattern set.
        if ( parseBoolean( dfFields, "useExponentialNotation", false ) )
            df.applyPattern( "0E" + "0".repeat( parseInt( dfFields, "minExponentDigits", 1 ) ) );

        // Example: with the flag true and minExponentDigits 2, the applied pattern is "0E00". The
        // digit limits set from here on replace the single integer digit and zero fraction digits
        // that this pattern gave.
        df.setGroupingUsed( parseBoolean( nfFields, "groupingUsed", true ) );
        // Each maximum is set before its minimum, and setMinimum raises the maximum when needed;
        // so a stored pair such as max 5, min 2 ends with both values exactly as stored.
        df.setMaximumFractionDigits( parseInt( nfFields, "maxFractionDigits", 3 ) );
        df.setMaximumIntegerDigits( parseInt( nfFields, "maximumIntegerDigits", 309 ) );
        df.setMinimumFractionDigits( parseInt( nfFields, "minFractionDigits", 0 ) );
        df.setMinimumIntegerDigits( parseInt( nfFields, "minimumIntegerDigits", 1 ) );
        df.setParseIntegerOnly( parseBoolean( nfFields, "parseIntegerOnly", false ) );

        df.setDecimalSeparatorAlwaysShown( parseBoolean( dfFields, "decimalSeparatorAlwaysShown", false ) );
        df.setGroupingSize( parseInt( dfFields, "groupingSize", 3 ) );
        df.setMultiplier( parseInt( dfFields, "multiplier", 1 ) );
        // An absent affix falls back to "-" for the negative prefix and to an empty string for the
        // others.
        df.setNegativePrefix( dfFields.getOrDefault( "negativePrefix", "-" ) );
        df.setNegativeSuffix( dfFields.getOrDefault( "negativeSuffix", "" ) );
        df.setParseBigDecimal( parseBoolean( dfFields, "parseBigDecimal", false ) );
        df.setPositivePrefix( dfFields.getOrDefault( "positivePrefix", "" ) );
        df.setPositiveSuffix( dfFields.getOrDefault( "positiveSuffix", "" ) );
        // An unknown name makes RoundingMode.valueOf throw IllegalArgumentException.
        df.setRoundingMode(
                RoundingMode.valueOf( dfFields.getOrDefault( "roundingMode", RoundingMode.HALF_EVEN.name() ) ) );

        return df;
    }

    /**
     * Reads each child of the current element as a name mapped to its text; a repeated name keeps
     * the last value, and the reader ends on the element it started on.
     */
    private Map<String, String> readFieldMap( HierarchicalStreamReader reader ) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        while ( reader.hasMoreChildren() ) {
            reader.moveDown();
            fields.put( reader.getNodeName(), reader.getValue() );
            reader.moveUp();
        }
        return fields;
    }

    /**
     * A null value still writes the element, left empty, so the field name always appears.
     */
    private void writeElement( HierarchicalStreamWriter writer, String name, String value ) {
        writer.startNode( name );
        if ( value != null )
            writer.setValue( value );
        writer.endNode();
    }

    private void writeElement( HierarchicalStreamWriter writer, String name, boolean value ) {
        writeElement( writer, name, String.valueOf( value ) );
    }

    private void writeElement( HierarchicalStreamWriter writer, String name, int value ) {
        writeElement( writer, name, String.valueOf( value ) );
    }

    private void writeElement( HierarchicalStreamWriter writer, String name, char value ) {
        writeElement( writer, name, String.valueOf( value ) );
    }

    /**
     * Any text other than "true" (ignoring case) reads as false; only an absent key yields the
     * default.
     */
    private static boolean parseBoolean( Map<String, String> fields, String key, boolean defaultValue ) {
        String value = fields.get( key );
        return value != null ? Boolean.parseBoolean( value ) : defaultValue;
    }

    /**
     * Non-numeric text throws NumberFormatException; only an absent key yields the default.
     */
    private static int parseInt( Map<String, String> fields, String key, int defaultValue ) {
        String value = fields.get( key );
        return value != null ? Integer.parseInt( value ) : defaultValue;
    }
}
