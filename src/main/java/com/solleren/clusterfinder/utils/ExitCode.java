package com.solleren.clusterfinder.utils;

/**
 * Result of running a module or a setup dialog.
 */
public enum ExitCode {
    OK, CANCEL, ERROR, UNKNOWN
}
