package net.alsazo.whois.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The WHOIS servers of the registries this app knows; any other TLD is asked of IANA.
 */
public class TLDInfo {

    /**
     * TLD or registry suffix (such as "com.au") to its registry's WHOIS server.
     */
    public static final Map<String, String> list = new HashMap<>();

    /**
     * A WHOIS server named in a referral to the server that answers for it now.
     */
    public static final Map<String, String> whoisServerMap = new HashMap<>();

    static {
        list.put("com", "whois.verisign-grs.com");
        list.put("net", "whois.verisign-grs.com");
        list.put("org", "whois.pir.org");
        list.put("com.au", "whois.auda.org.au");
        list.put("net.au", "whois.auda.org.au");
        list.put("id.au", "whois.auda.org.au");
        list.put("store", "whois.nic.store");
        list.put("uk", "whois.nic.uk");
        list.put("co.uk", "whois.nic.uk");
        list.put("de", "whois.denic.de");
        list.put("dk", "whois.punktum.dk");
        list.put("no", "whois.norid.no");
        list.put("jp", "whois.jprs.jp");

        whoisServerMap.put("whois.crsnic.net", "whois.verisign-grs.com");
        whoisServerMap.put("whois.dk-hostmaster.dk", "whois.punktum.dk");
    }

    /**
     * The registered domain of a host name: "www.example.com" gives "example.com" and
     * "a.example.com.au" gives "example.com.au".
     */
    public static String getQueryableDomain(String host) {
        String[] labels = host.toLowerCase().split("[.]");
        if (labels.length < 3) {
            return host.toLowerCase();
        }

        String suffix = labels[labels.length - 2] + "." + labels[labels.length - 1];
        int keep = list.containsKey(suffix) ? 3 : 2;
        return String.join(".", Arrays.copyOfRange(labels, labels.length - keep, labels.length));
    }
}
