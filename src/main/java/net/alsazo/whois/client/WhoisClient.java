/*
 * Runs a whois lookup across up to three servers and returns each server's reply, newest first.
 * lookup picks the server for the query from the TLDInfo tables, or asks IANA when the tables have
 * no entry. It then sends a reshaped query to that server and follows one referral found in the
 * reply. The referral pattern depends on whether the input is an IP, an AS number or a domain.
 * Every query goes through runQuery, which connects the one shared commons-net client, queries,
 * disconnects, notifies the optional listener, and turns a failure into reply text instead of an
 * exception.
 */
package net.alsazo.whois.client;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alsazo.whois.model.IPAddress;
import net.alsazo.whois.util.Validator;

/**
 * Whois Handler Class
 */
public class WhoisClient {

    /**
     * Ten seconds, in milliseconds, applied by the constructor as the shared client's default
     * timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    private static final String IANA_WHOIS_SERVER = "whois.iana.org";
    private static final String IP_INFO_SERVER = "ipwhois.jive.net.au";

    private org.apache.commons.net.whois.WhoisClient client;
    public WhoisClientListener mListener;

    private static final Pattern MATCH__WHOIS_SERVER = Pattern.compile("\\bwhois server\\b:[ ]*([a-z0-9._-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern MATCH__WHOIS = Pattern.compile("\\bwhois\\b:[ ]*([a-z0-9._-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern MATCH__INFRA_REFERRALSERVER = Pattern.compile("\\bReferralServer\\b:[ ]*whois://([a-z0-9._-]+)", Pattern.CASE_INSENSITIVE);

    public WhoisClient() {
        client = new org.apache.commons.net.whois.WhoisClient();
        client.setDefaultTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Each reply is inserted at index 0, so the list reads: referral reply, then the authoritative
     * reply, then IANA's reply if IANA was asked.
     */
    public List<WhoisResponse> lookup(String query) {
        List<WhoisResponse> responses = new ArrayList<>();

        String authoritativeServer = getAuthoritativeServer(query, responses);

        // Empty means IANA was unreachable or named no server; the list then holds only IANA's
        // reply or an error entry.
        if(authoritativeServer.equals("")){
            return responses;
        }

        String formattedQuery = formatQuery(query);

        String rawResult = runQuery(formattedQuery, authoritativeServer);

        String nextServer;
        if(Validator.isValidIp(query)){

            // On that ambiguity notice the same server is asked again with a prefix added to the
            // unformatted IP, and the second reply replaces the first.
            if(rawResult.contains("Query terms are ambiguous")){
                rawResult = runQuery("n + "+query, authoritativeServer);
            }

            nextServer = grepNext(rawResult, MATCH__INFRA_REFERRALSERVER);
        } else if(Validator.isValidASNumberInput(query)){

            // On that error code the server is asked again with the raw input instead of the "a
            // "-prefixed form from formatQuery.
            if(rawResult.contains("ERROR:101")){
                rawResult = runQuery(query, authoritativeServer);
            }

            nextServer = grepNext(rawResult, MATCH__INFRA_REFERRALSERVER);
        } else {
            nextServer = grepNext(rawResult, MATCH__WHOIS_SERVER);
        }

        responses.add(0, new WhoisResponse(authoritativeServer, rawResult));

        // The referral is followed only when one was found and it differs from the server just
        // asked, so a self-referral costs no extra query; it is sent the original query, not the
        // formatted one.
        if(!nextServer.equals("") && !nextServer.equals(authoritativeServer)){
            rawResult = runQuery(query, nextServer).trim();
            responses.add(0, new WhoisResponse(nextServer, rawResult));
        }

        return responses;

    }

    private String getAuthoritativeServer(String input, List responses){
        String[] parts = input.toLowerCase().split("[.]");
        String tld;
        if (parts.length > 1) {
            /* if it is a domain name, e.g., abc.xyz.com */
            tld = parts[parts.length - 2] + "." + parts[parts.length - 1];
            if (parts.length > 0 && TLDInfo.list.containsKey(tld)) {
                return TLDInfo.list.get(tld);
            }
        }
        if (parts.length > 0 && TLDInfo.list.containsKey(parts[parts.length - 1])) {
            return TLDInfo.list.get(parts[parts.length - 1]);
        }

        /* not a known tld, so ask IANA for the authoritative server */
        try {
            return getAuthoritativeWhoisServerFromIana(input, responses);
        } catch (Exception e) {
            responses.add(0, new WhoisResponse(IANA_WHOIS_SERVER, "ERROR: Unable to communicate with " + IANA_WHOIS_SERVER + "\n\n" + e.getMessage()));
            return "";
        }

    }

    /**
     * An AS number loses its first two characters and gains an "a " prefix; domains get a per-TLD
     * prefix or suffix, and any TLD not listed passes unchanged. runQuery lowercases the whole
     * query again, so the "DOMAIN" prefix is sent lowercased.
     */
    private String formatQuery(String input){
        String output = input.trim().toLowerCase();

        if(Validator.isValidIp(output)){
            return output;
        }

        if(Validator.isValidASNumberInput(output)){
            output = "a "+output.substring(2);
            return output;
        }

        // With no dot, lastIndexOf gives -1, so the whole input is taken as the TLD.
        String tld = output.substring(output.lastIndexOf(".") + 1);

        switch(tld){
            case "com":
            case "net":
                output = "DOMAIN "+output;
                break;
            case "de":
                break;
            case "dk":
                output = "--charset=utf-8 --show-handles "+output;
                break;
            case "no":
                output = "-c utf-8 "+output;
                break;
            case "jp":
                output = output+"/e";
                break;
        }

        return output;
    }

    /**
     * The trimmed reply, or runQuery's failure text, goes to the front of the list; its "whois:"
     * line names the server to use next.
     */
    private String getAuthoritativeWhoisServerFromIana(String query, List responses){
        String rawResponse = runQuery(query, IANA_WHOIS_SERVER);
        responses.add(0, new WhoisResponse(IANA_WHOIS_SERVER, rawResponse.trim()));

        return grepNext(rawResponse, MATCH__WHOIS);
    }

    /**
     * onStartQuery fires before connecting, but onResponse fires only on success. A failure
     * returns "LOOKUP FAILED" plus the exception message, which callers store as if it were a
     * reply.
     */
    private String runQuery(String query, String server){

        if(mListener != null){
            mListener.onStartQuery(server);
        }

        String result;
        try {
            client.connect(server);
            try {
                result = client.query(query.toLowerCase());
            } finally {
                // Disconnecting in finally lets the shared client connect again on the next call,
                // even after a failed query.
                client.disconnect();
            }

            if(mListener != null){
                mListener.onResponse(server, result);
            }

            return result.trim();
        } catch (Exception e) {
            return "LOOKUP FAILED:\n"+e.getMessage();
        }
    }

    /**
     * Returns group 1 of the first match, swapped for its TLDInfo.whoisServerMap entry when one
     * exists. No match, an empty group or any exception yields "", which callers read as no
     * server.
     */
    private String grepNext(String text, Pattern pattern) {

        try {
            Matcher matcher = pattern.matcher(text);
            if (!matcher.find()) {
                return "";
            }

            String s = matcher.group(1);
            if (s == null || s.equals("")) {
                return "";
            }

            if (TLDInfo.whoisServerMap.containsKey(s)) {
                return TLDInfo.whoisServerMap.get(s);
            }

            return s;
        }
        catch (Exception e){
            return "";
        }
    }

    /**
     * Queries a fixed IP-information server directly and bypasses the listener. Unlike runQuery,
     * errors propagate to the caller, and an empty reply yields null.
     */
    public IPAddress getIpInfo(String queryIp) throws Exception {

        client.connect(IP_INFO_SERVER);
        String result;
        try {
            result = client.query(queryIp);
        } finally {
            client.disconnect();
        }

        if(result != null && !result.equals("")){
            return IPAddress.fromIpWhois(result);
        }

        return null;
    }

    public void setListener(WhoisClientListener listener) {
        mListener = listener;
    }

    /**
     * Both callbacks run synchronously on the thread that called lookup or one of its helpers.
     */
    public interface WhoisClientListener {
        void onStartQuery(String whoisServer);
        void onResponse(String whoisServer, String response);
    }

    public class WhoisServerNotFoundException extends Exception {
        public WhoisServerNotFoundException() { super(); }
        public WhoisServerNotFoundException(String message) {
            super(message);
        }
    }

}
