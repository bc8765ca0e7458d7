/*
 * Holds fixed build identification strings as public static constants that carry no behaviour of
 * their own.
 */
package com.solleren.clusterfinder.main;

public class BuildInfo {

    public static final String versionNumber = "5";
    public static final String revisionNumber = "5.0.3";
    public static final String timeStamp = "07-10-2026 11:00:00";
    public static final String runMode = "MLSDiscovery";

}
