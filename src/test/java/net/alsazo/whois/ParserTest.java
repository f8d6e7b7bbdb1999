/*
 * Checks the domain reply parsers and DateUtil. Two tests parse real registry replies fetched from
 * the loopback servers, one parses a short hand-written reply, and one feeds DateUtil each date
 * form it accepts plus some it must reject. Expected dates are UTC instants, so a reading in
 * another zone would not match.
 */
package net.alsazo.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.alsazo.whois.client.WhoisClient;
import net.alsazo.whois.client.WhoisDomainResponse;
import net.alsazo.whois.client.WhoisResponse;
import net.alsazo.whois.parser.WhoisParserFactory;
import net.alsazo.whois.util.DateUtil;

import org.junit.Test;

public class ParserTest {

    private static Date at(String instant) {
        return Date.from(Instant.parse(instant));
    }

    /**
     * Takes the last reply in the list. By the order LookupRulesTest expects, that reply comes
     * from the first server asked, here the registry that TLDInfo lists for the domain's suffix.
     */
    private static String registryReply(String domain) throws Exception {
        LoopbackServers.start();
        List<WhoisResponse> responses = new WhoisClient().lookup(domain);
        return responses.get(responses.size() - 1).toString();
    }

    @Test
    public void comReplyGivesDatesRegistrarStatusesAndNameServers() throws Exception {
        WhoisDomainResponse parsed = WhoisParserFactory.getParser("com").parse("example.com", registryReply("example.com"));

        assertEquals(at("1995-08-14T04:00:00Z"), parsed.getDateCreated());
        assertEquals(at("2024-08-14T07:01:34Z"), parsed.getDateLastModified());
        assertEquals(at("2027-08-13T04:00:00Z"), parsed.getExpirationDate());
        assertEquals("1234567_DOMAIN_COM-VRSN", parsed.getRegistryDomainId());
        assertEquals("Example Registrar, Inc.", parsed.getRegistrarName());
        assertEquals("9999", parsed.getRegistrarIanaId());
        assertEquals("http://www.registrar.test", parsed.getRegistrarUrl());
        assertEquals(Arrays.asList("clientDeleteProhibited", "clientTransferProhibited"), parsed.getStatus());
        assertEquals(Arrays.asList("NS1.EXAMPLE.COM", "NS2.EXAMPLE.COM"), parsed.getNameservers());
    }

    @Test
    public void ukReplyGivesItsThreeDates() throws Exception {
        WhoisDomainResponse parsed = WhoisParserFactory.getParser("uk").parse("example.co.uk", registryReply("example.co.uk"));

        assertEquals(at("1996-11-26T00:00:00Z"), parsed.getDateCreated());
        assertEquals(at("2025-01-13T00:00:00Z"), parsed.getDateLastModified());
        assertEquals(at("2027-11-26T00:00:00Z"), parsed.getExpirationDate());
        // No registrar name is expected from the uk reply, so the field stays "".
        assertEquals("", parsed.getRegistrarName());
    }

    @Test
    public void fieldsMissingFromTheReplyKeepTheirDefaultsAndUnknownTldsHaveNoParser() {
        // This reply has no trailing line break. The test expects the ID line to be read, but the
        // URL line, which is last, to give "".
        WhoisDomainResponse parsed = WhoisParserFactory.getParser("net").parse("example.net",
                "Registry Domain ID: 42_DOMAIN_NET-VRSN\nRegistrar URL: http://last.line.test");

        assertEquals("42_DOMAIN_NET-VRSN", parsed.getRegistryDomainId());
        assertEquals("", parsed.getRegistrarUrl());
        assertNull(parsed.getDateCreated());
        assertTrue(parsed.getStatus().isEmpty() && parsed.getNameservers().isEmpty());
        assertEquals("", parsed.getRegistrarName());
        assertNull(WhoisParserFactory.getParser("xyz"));
        // Parsers are found by the exact lower-case TLD, so "COM" gives null just like an unknown
        // TLD.
        assertNull(WhoisParserFactory.getParser("COM"));
    }

    @Test
    public void dateUtilReadsRegistryTimestampsAndUkDays() {
        assertEquals(at("2019-08-13T04:00:00Z"), DateUtil.parse("2019-08-13T04:00:00Z"));
        // Traced: a space in place of "T" with no zone still reads as 04:00 UTC. ".5" gives 500
        // ms, and ".123456" is cut to 123 ms. "+0200" and "-03" both shift to the same 04:00Z.
        assertEquals(at("2019-08-13T04:00:00Z"), DateUtil.parse("2019-08-13 04:00:00"));
        assertEquals(at("2019-08-13T04:00:00.500Z"), DateUtil.parse("2019-08-13T04:00:00.5Z"));
        assertEquals(at("2019-08-13T04:00:00.123Z"), DateUtil.parse("2019-08-13T04:00:00.123456Z"));
        assertEquals(at("2019-08-13T04:00:00Z"), DateUtil.parse("2019-08-13T06:00:00+0200"));
        assertEquals(at("2019-08-13T04:00:00Z"), DateUtil.parse("2019-08-13T01:00:00-03"));
        // The day, month-name, year form gives midnight UTC.
        assertEquals(at("2019-08-13T00:00:00Z"), DateUtil.parse("13-Aug-2019"));
        // Month 13 and day 45 give null rather than a date rolled forward.
        assertNull(DateUtil.parse("2019-13-45T00:00:00Z"));
        assertNull(DateUtil.parse("31-Foo-2019"));
        assertNull(DateUtil.parse("August 2019"));
        assertNull(DateUtil.parse(null));
    }
}
