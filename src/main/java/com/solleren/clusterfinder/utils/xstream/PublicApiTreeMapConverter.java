/*
 * Serializes a TreeMap through XStream's map handling and keeps its comparator. marshal writes a
 * comparator element before the entries when the map has one. unmarshal checks the first child to
 * see whether it is a comparator, a no-comparator marker or already an entry. It builds the
 * TreeMap accordingly, then lets populateMap read the remaining entries.
 */
package com.solleren.clusterfinder.utils.xstream;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Comparator;
import java.util.TreeMap;

public class PublicApiTreeMapConverter extends MapConverter {
	
	public PublicApiTreeMapConverter(Mapper mapper) {
		super( mapper );
	}

	/**
	 * Determine whether the Converter can marshall a particular type.
	 * Returns "true" for just java.util.TreeMap.
	 * @param type
	 */
	@Override
	public boolean canConvert( Class type ) {
		return type == TreeMap.class;
	}

	@Override
	public void marshal( Object source, HierarchicalStreamWriter writer, MarshallingContext context ) {

		TreeMap<Object, Object> treeMap = (TreeMap<Object, Object>) source;

		// A null comparator means natural ordering, and then nothing is written, so the first
		// child is an entry.
		Comparator comparator = treeMap.comparator();
		if ( comparator != null ) {
			writer.startNode( "comparator" );
			writer.addAttribute( "class", mapper().serializedClass( comparator.getClass() ) );
			context.convertAnother( comparator );
			writer.endNode();
		}

		super.marshal( source, writer, context );
	}

	@Override
	public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context ) {
		TreeMap treeMap;
		if ( reader.hasMoreChildren() ) {
			// check whether there is a comparator
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ( "comparator".equals( nodeName ) ) {
				String attribute = reader.getAttribute( "class" );
				Class comparatorClass;
				if ( attribute != null ) {
					// The class comes from the class attribute, otherwise from the element name
					// through the mapper.
					comparatorClass = mapper().realClass( attribute );
				} else {
					comparatorClass = mapper().realClass( nodeName );
				}
				Comparator comparator = (Comparator) context.convertAnother( null, comparatorClass );
				reader.moveUp();
				// The comparator must be passed to the constructor, because a TreeMap cannot
				// change it afterward and every entry inserted below is ordered by it.
				treeMap = new TreeMap( comparator );
			} else if ( "no-comparator".equals( nodeName ) ) {
				reader.moveUp();
				treeMap = new TreeMap();
			} else {
				// this is a map with no comparator and thus, we can just insert
				// the first entry
				treeMap = new TreeMap();
				// The child already entered is the first entry, so it is stored now; populateMap
				// continues with the following siblings.
				putCurrentEntryIntoMap( reader, context, treeMap, treeMap );
				reader.moveUp();
			}

		} else {
			// no children: an empty map without comparator
			treeMap = new TreeMap();
		}

		// Reads every remaining child as an entry, and the TreeMap orders them by its comparator
		// whatever their order in the stream.
		populateMap( reader, context, treeMap );

		return treeMap;
	}

}
