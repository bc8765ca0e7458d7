/*
 * Kinds of database change that a DatabaseChangeEvent can report.
 */
package com.solleren.clusterfinder.desktop.chmod;

public enum DatabaseEvent
{
    LIBRRAY_ADDED,
    LIBRARY_DELETED,
    LIBRARY_CHANGED,
    LIBRARY_METHOS_ASSIGNMENT_CHANGED,
    LIBRARIES_CHANGED,
    ADDUCT_LIST_CHANGED
}
