/*
 * Carries no data and only supplies a fixed label through toString.
 */
package com.solleren.clusterfinder.data;

public class AdductXICCollection {

	@Override
	public String toString() {
	
		return "XICs for adducts (monoisotopic)";
	}
}
