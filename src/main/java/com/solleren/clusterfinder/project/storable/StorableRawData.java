/*
 * Declares a class in the storable package with no fields or methods.
 */
package com.solleren.clusterfinder.project.storable;

public class StorableRawData {
}
