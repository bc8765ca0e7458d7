/*
 * A callback for objects that reload their views when a DatabaseChangeEvent is sent.
 */
package com.solleren.clusterfinder.desktop.chmod;

import java.util.EventListener;

public interface DatabaseEventListener extends EventListener {
    public void databaseChanged(DatabaseChangeEvent e);
}
