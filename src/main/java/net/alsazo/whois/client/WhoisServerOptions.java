/*
 * Describes how to query one whois server: its host, whether whois is supported at all, and text
 * placed before and after the query. Each constructor sets only some fields. The others keep their
 * defaults: supported true, empty pre and post text, and a null server.
 */
package net.alsazo.whois.client;

public class WhoisServerOptions {

    private String whoisServer;
    private boolean whoisSupported = true;
    private String preQuery = "";
    private String postQuery = "";

    public WhoisServerOptions(String whoisServer){
        this.whoisServer = whoisServer;
    }

    public WhoisServerOptions(String whoisServer, String preQuery, String postQuery){
        this.whoisServer = whoisServer;
        this.preQuery = preQuery;
        this.postQuery = postQuery;
    }

    public WhoisServerOptions(boolean whoisSupported){
        this.whoisSupported = whoisSupported;
    }

    public boolean isWhoisSupported() {
        return whoisSupported;
    }

    public String getWhoisServer() {
        return whoisServer;
    }

    public String getPreQuery() {
        return preQuery;
    }

    public String getPostQuery() {
        return postQuery;
    }
}
