/*
 * Pairs an id string with its CompoundIdSource; getUrl concatenates the source's base URL and the
 * id without any separator, so the base must end where the id belongs.
 */
package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.CompoundIdSource;

/**
 * Used to identify compounds through id's of web appliaction like chemspider.
 * 
 * 
 */
public class CompoundId {

	private String id;
	private CompoundIdSource idSource;

	public CompoundId(String id, CompoundIdSource idSource) {

		this.id = id;
		this.idSource = idSource;

	}

	public String getId() {
		return this.id;
	}

	public CompoundIdSource getIdSource() {
		return this.idSource;
	}

	public String getUrl() {

		return idSource.getBaseUrl() + id;
	}

	
	public void setId(String id)
	{
		this.id=id;
		
	}
}
