package net.alsazo.whois.client;

/**
 * One WHOIS server's reply to a query.
 */
public class WhoisResponse {

    private final String server;
    private final String raw;

    public WhoisResponse(String server, String raw) {
        this.server = server;
        this.raw = raw;
    }

    /**
     * The reply text as the server gave it.
     */
    @Override
    public String toString() {
        return raw;
    }
}
