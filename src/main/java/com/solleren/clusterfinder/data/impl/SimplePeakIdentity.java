package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.PeakIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * A peak identity held as a map of named properties. Identities with the same properties are
 * equal.
 */
public class SimplePeakIdentity implements PeakIdentity {

	private final Map<String, String> properties = new HashMap<String, String>();

	public SimplePeakIdentity(String name) {
		this(name, null, null, null, null, "");
	}

	public SimplePeakIdentity(String name, String formula, String method, String id, String url, String idSource) {
		setPropertyValue("Name", name);
		setPropertyValue("Molecular formula", formula);
		setPropertyValue("Identification method", method);
		setPropertyValue("ID", id);
		setPropertyValue("URL", url);
		setPropertyValue("ID source", idSource == null ? "" : idSource);
	}

	/**
	 * A null value removes the property.
	 */
	public void setPropertyValue(String property, String value) {
		if (value == null)
			properties.remove(property);
		else
			properties.put(property, value);
	}

	@Override
	public String getName() {
		return properties.get("Name");
	}

	@Override
	public String getPropertyValue(String property) {
		return properties.get(property);
	}

	@Override
	public boolean getDefaultStatus() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SimplePeakIdentity && properties.equals(((SimplePeakIdentity) o).properties);
	}

	@Override
	public int hashCode() {
		return properties.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}

}
