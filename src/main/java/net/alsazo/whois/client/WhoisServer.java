/*
 * Pairs a whois hostname with its options; the constructor leaves the options null.
 */
package net.alsazo.whois.client;

public class WhoisServer {

    protected String hostname;
    protected WhoisServerOptions options;

    public WhoisServer(String hostname) {
        this.hostname = hostname;
    }
}
