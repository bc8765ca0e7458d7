package com.solleren.clusterfinder.desktop.preferences;

import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.impl.SimpleParameterSet;
import com.solleren.clusterfinder.parameters.types.StringParameter;

/**
 * Address and port of the HTTP proxy, both as text for the http.proxyHost and http.proxyPort
 * system properties.
 */
public class ProxySettings extends SimpleParameterSet {

    /**
     * Static, so every ProxySettings instance shares these two parameters. The port is plain text
     * and is not checked as a number.
     */
    public static final StringParameter proxyAddress = new StringParameter("Proxy address",
            "Internet address of the proxy server");

    public static final StringParameter proxyPort = new StringParameter("Proxy port",
            "TCP port of the proxy server");

    public ProxySettings() {
        // Each new instance resets the shared parameters' status.
        super(new Parameter[] { proxyAddress, proxyPort });
        proxyAddress.setAdvancedStatus(false);
        proxyPort.setAdvancedStatus(false);
        setAdvancedStatus(false);
    }
}
