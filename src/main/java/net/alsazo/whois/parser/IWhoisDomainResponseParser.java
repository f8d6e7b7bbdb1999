package net.alsazo.whois.parser;

import net.alsazo.whois.client.WhoisDomainResponse;

/**
 * Parses raw WHOIS text for one TLD family; WhoisParserFactory picks the implementation.
 */
public interface IWhoisDomainResponseParser {

    /**
     * Parses a WHOIS response and builds a WhoisDomainResponse object. If the domainName
     * is left blank, you may need to parse it from the whoisResponse text
     * @param domainName
     *      Domain name that was looked up
     * @param whoisResponse
     *      WHOIS server's response containing domain information
     * @return WhoisDomainResponse
     *      Object representing the parsed WHOIS response
     */
    WhoisDomainResponse parse(String domainName, String whoisResponse);

}
