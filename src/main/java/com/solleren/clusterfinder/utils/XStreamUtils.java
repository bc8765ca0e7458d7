package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.utils.xstream.PublicApiDecimalFormatConverter;
import com.solleren.clusterfinder.utils.xstream.PublicApiTreeMapConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * XStream set-up shared by the project and database dump readers and writers.
 */
public class XStreamUtils {

    /**
     * Replaces the reflective TreeMap, TreeSet and DecimalFormat converters, which reach into
     * java.util and java.text internals that recent JDKs no longer open, with converters that use
     * only the public API, and allows the application's own types (and those they hold) to be read.
     */
    public static void configureForJava25(XStream xstream) {
        // XStream prefers the converter registered last when priorities are equal, so these
        // replace its built-in ones.
        xstream.registerConverter(new PublicApiTreeMapConverter(xstream.getMapper()));
        xstream.registerConverter(new PublicApiTreeSetConverter(xstream.getMapper()));
        xstream.registerConverter(new PublicApiDecimalFormatConverter());
        // "**" also matches subpackages. Types outside these patterns, and outside XStream's own
        // defaults, cannot be read.
        xstream.allowTypesByWildcard(new String[] {
                "com.solleren.clusterfinder.**", "org.openscience.**", "java.awt.**", "java.text.**"
        });
    }

    /**
     * TreeSet in the layout of XStream's own converter: an optional leading comparator element,
     * then the elements.
     */
    private static class PublicApiTreeSetConverter extends CollectionConverter {

        PublicApiTreeSetConverter(Mapper mapper) {
            super(mapper, TreeSet.class);
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            // The comparator is written before the elements, so the reader can build the set with
            // it before adding any element.
            Comparator<?> comparator = ((TreeSet<?>) source).comparator();
            if (comparator != null) {
                writer.startNode("comparator");
                // The class attribute lets the reader resolve the comparator's type before
                // converting it.
                writer.addAttribute("class", mapper().serializedClass(comparator.getClass()));
                context.convertAnother(comparator);
                writer.endNode();
            }
            super.marshal(source, writer, context);
        }

        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // Natural ordering unless a comparator node is found.
            TreeSet set = new TreeSet();
            // A set with no children reads as an empty set with natural ordering.
            if (reader.hasMoreChildren()) {
                reader.moveDown();
                // The first child is the comparator, a "no-comparator" marker, or already the
                // first element. An element is added here because moveDown has consumed it.
                if ("comparator".equals(reader.getNodeName()))
                    set = new TreeSet((Comparator) context.convertAnother(null, mapper().realClass(reader.getAttribute("class"))));
                else if (!"no-comparator".equals(reader.getNodeName()))
                    addCurrentElementToCollection(reader, context, set, set);
                reader.moveUp();
            }
            // Reads the remaining children. With a comparator, they are inserted in its order.
            populateCollection(reader, context, set);
            return set;
        }
    }

}
