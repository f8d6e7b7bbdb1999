/*
 * Checks the lookup rules that need no screen: how Validator sorts input into domain, IP address
 * or AS number, how TLDInfo cuts a host down to its registered domain, and which WHOIS servers
 * WhoisClient asks, and in what order, for each kind of query. The client tests run against the
 * loopback servers and record each server through the client's listener.
 */
package net.alsazo.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alsazo.whois.client.TLDInfo;
import net.alsazo.whois.client.WhoisClient;
import net.alsazo.whois.client.WhoisResponse;
import net.alsazo.whois.util.Validator;

import org.junit.Test;

public class LookupRulesTest {

    @Test
    public void validatorTellsDomainsIpsAndAsNumbersApart() {
        for (String domain : new String[] {"example.com", "ns1.example.com.", "a-b.example.co.uk"}) {
            assertTrue(domain, Validator.isValidDomain(domain));
        }
        for (String ip : new String[] {"192.0.2.10", "2001:db8::10", "::", "::ffff:192.0.2.1", "1:2:3:4:5:6:7:8"}) {
            assertTrue(ip, Validator.isValidIp(ip));
            assertFalse(ip, Validator.isValidDomain(ip));
        }
        // Each case fails a different check: an octet over 255, three octets and no colon, two
        // "::", nine groups without "::", a five-digit group, and a name with no colon.
        for (String notIp : new String[] {"256.0.0.1", "192.0.2", "1::2::3", "1:2:3:4:5:6:7:8:9", "12345::", "example.com"}) {
            assertFalse(notIp, Validator.isValidIp(notIp));
        }
        assertTrue(Validator.isValidASNumberInput("AS64500") && Validator.isValidASNumberInput("as64500"));
        assertFalse(Validator.isValidDomain("AS64500") || Validator.isValidASNumberInput("AS"));
        // These fail every check: an underscore, a name without a dot, a leading hyphen, a last
        // label starting with a digit, empty text, and null, which isValidInput turns away first.
        for (String invalid : new String[] {"exa_mple", "example", "-a.com", "example.123", "", null}) {
            assertFalse(String.valueOf(invalid), Validator.isValidInput(invalid));
        }
    }

    @Test
    public void queryableDomainKeepsTheRegistrySuffix() {
        assertEquals("example.com", TLDInfo.getQueryableDomain("www.example.com"));
        assertEquals("example.com.au", TLDInfo.getQueryableDomain("a.example.com.au"));
        assertEquals("example.co.uk", TLDInfo.getQueryableDomain("example.co.uk"));
        assertEquals("example.com", TLDInfo.getQueryableDomain("Example.com"));
    }

    private static List<String> asked;

    private static List<WhoisResponse> lookup(String query) throws Exception {
        LoopbackServers.start();
        asked = new ArrayList<>();
        WhoisClient client = new WhoisClient();
        client.setListener(new WhoisClient.WhoisClientListener() {
            @Override
            public void onStartQuery(String whoisServer) {
                asked.add(whoisServer);
            }

            @Override
            public void onResponse(String whoisServer, String response) {}
        });
        return client.lookup(query);
    }

    @Test
    public void unlistedTldIsAskedOfIanaThenOfTheServerItNames() throws Exception {
        List<WhoisResponse> responses = lookup("example.xyz");

        // "xyz" has no entry in TLDInfo.list. The expected replies run opposite to the servers
        // asked: the registry's record comes first and IANA's referral second.
        assertEquals(Arrays.asList("whois.iana.org", "whois.nic.xyz"), asked);
        assertTrue(responses.get(0).toString().startsWith("Domain Name: EXAMPLE.XYZ"));
        assertTrue(responses.get(1).toString().contains("whois:        whois.nic.xyz"));
    }

    @Test
    public void referralIsFollowedOnceAndOnlyWhenNamed() throws Exception {
        assertEquals(2, lookup("example.com").size());
        assertEquals(Arrays.asList("whois.verisign-grs.com", "whois.registrar.test"), asked);

        List<WhoisResponse> unknown = lookup("nosuchname.com");
        // The no-match reply names no further server, so only the registry is asked.
        assertEquals(Arrays.asList("whois.verisign-grs.com"), asked);
        assertEquals("No match for \"nosuchname.com\".", unknown.get(0).toString().split("\n")[0].trim());

        List<WhoisResponse> ip = lookup("192.0.2.10");
        assertEquals(Arrays.asList("whois.iana.org", "whois.arin.net", "whois.apnic.net"), asked);
        assertTrue(ip.get(0).toString().startsWith("inetnum:        192.0.2.0 - 192.0.2.255"));
    }

    @Test
    public void asNumberUnknownInTheShortFormIsAskedAgainAsTyped() throws Exception {
        List<WhoisResponse> responses = lookup("AS64501");

        // The same server is expected twice in a row, and the reply that leads is its aut-num
        // record.
        assertEquals(Arrays.asList("whois.iana.org", "whois.ripe.net", "whois.ripe.net"), asked);
        assertTrue(responses.get(0).toString().startsWith("aut-num:        AS64501"));
    }
}
