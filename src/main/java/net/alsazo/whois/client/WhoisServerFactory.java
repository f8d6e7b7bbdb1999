/*
 * Fills, once at class load, a read-only map from a TLD key to its whois server options; the "two"
 * key maps to null.
 */
package net.alsazo.whois.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WhoisServerFactory {

    private static Map<String, WhoisServerOptions> servers = new HashMap<>();

    static {
        Map<String, WhoisServerOptions> s = new HashMap<>();

        s.put("com", new WhoisServerOptions("whois.verisign-grs.com", "DOMAIN", ""));
        s.put("two", null);

        servers = Collections.unmodifiableMap(s);
    }
}
