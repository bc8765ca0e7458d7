/*
 * An EventObject that carries which kind of database change happened, as a DatabaseEvent, to
 * DatabaseEventListener implementations.
 */
package com.solleren.clusterfinder.desktop.chmod;

import java.util.EventObject;

public class DatabaseChangeEvent extends EventObject {

    private static final long serialVersionUID = 4979778799854699906L;
    /**
     * Listeners choose what to reload from this value, such as ADDUCT_LIST_CHANGED.
     */
    private DatabaseEvent dbEvent;

    public DatabaseChangeEvent(Object source, DatabaseEvent dbEvent) {
        super(source);
        this.dbEvent = dbEvent;
    }

    public DatabaseEvent getDbEvent() {
        return dbEvent;
    }
}
