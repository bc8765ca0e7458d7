/*
 * Forwards java.util.logging records at INFO or above to the desktop status bar, prefixed with the
 * record's local time and coloured red for SEVERE, black otherwise. publish silently drops records
 * while the desktop or its main panel is absent, and isLoggable and getLevel report the fixed INFO
 * threshold.
 */
package com.solleren.clusterfinder.utils.logging;

import com.solleren.clusterfinder.desktop.main.ClusterFinderDesktop;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 *
 * Simple logger handler that redirects logging to the ClusterFinder status bar.
 * The logging level is set to INFO
 */

public class StatusBarHandler extends Handler {
    final static DateFormat timeFormat = DateFormat.getTimeInstance();
    final static int infoLevel = Level.INFO.intValue();
    public void publish(LogRecord record) {
       
        // Levels compare by int value, so CONFIG (700) and finer fall below INFO (800) and are
        // dropped, while WARNING passes but stays black.
        if (record.getLevel().intValue() < infoLevel) {
            return;
        }

        // Before the desktop and its panel exist, records are discarded rather than kept for
        // later.
        ClusterFinderDesktop desktop = ClusterFinderCore.getDesktop();
        if (desktop == null)
            return;
        if (desktop.getMainPanel() == null)
            return;

        Date recordTime = new Date(record.getMillis());
        String formattedMessage ="[" + timeFormat.format(recordTime) + "]: "+ record.getMessage();

        Color messageColor = Color.black;

        if (record.getLevel().equals(Level.SEVERE))
            messageColor = Color.red;

        desktop.setStatusBarText(formattedMessage,
                messageColor);
    }

    /**
     * Each message goes straight to the status bar, so flush and close have nothing to release.
     */
    public void flush() {
    }

    public void close() throws SecurityException {
    }

    public boolean isLoggable(LogRecord record)
    {
        return record.getLevel().intValue() >= infoLevel;
    }

    public Level getLevel()
    {
        return Level.INFO;
    }
}
