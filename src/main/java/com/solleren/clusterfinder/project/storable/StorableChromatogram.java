/*
 * Declares an empty public type with no fields or methods.
 */
package com.solleren.clusterfinder.project.storable;

public class StorableChromatogram {
}
