/*
 * Reads the expiry, last-updated and registration dates plus the registry domain ID from a WHOIS
 * reply whose dates use a day-month-year layout. parse builds a WhoisDomainResponse around the
 * domain and raw text and fills each of those fields through BaseParser's getMatchField.
 */
package net.alsazo.whois.parser;

import java.util.regex.Pattern;

import net.alsazo.whois.client.WhoisDomainResponse;

public class UkParser extends BaseParser {
    /**
     * Two-digit day, a run of letters for the month and a four-digit year, joined by hyphens; a
     * month written as digits does not match.
     */
    protected static final String UK_DATE = "(\\d{2}-[a-zA-Z]+-\\d{4})";

    private static final Pattern expirationDatePattern = Pattern.compile("\\bExpiry date\\b:\\s*" + UK_DATE);
    private static final Pattern modifiedDatePattern = Pattern.compile("\\bLast updated\\b:\\s*" + UK_DATE);
    private static final Pattern createdDatePattern = Pattern.compile("\\bRegistered on\\b:\\s*" + UK_DATE);

    private static final Pattern registryDomainIdPattern = Pattern.compile("\\bRegistry Domain ID\\b:\\s*([^\\n]+)\\s*");

    private static final Pattern registrarIdPattern = Pattern.compile("\\bRegistrar IANA ID\\b:\\s*([\\d]+)");
    private static final Pattern registrarNamePattern = Pattern.compile("\\bRegistrar(?:\\s+Name)?\\b:\\s*");
    private static final Pattern registrarUrlPattern = Pattern.compile("\\bRegistrar URL\\b:\\s*((?:http[s]?://)?[^\\n\\s]+)\\s*\\n");

    private static final Pattern domainStatusPattern = Pattern.compile("^\\s*(?:Domain\\s+)?Status\\b:\\s*([a-zA-Z]+)", Pattern.MULTILINE);
    private static final Pattern nameServerPattern = Pattern.compile("Name Server\\b:\\s*");

    @Override
    public WhoisDomainResponse parse(String domain, String response) {
        WhoisDomainResponse domainResponse = new WhoisDomainResponse(domain, response);

        // A field is set only when its match is non-empty, so an absent label leaves the
        // response's default untouched.
        String expireDate = getMatchField(expirationDatePattern, response);
        if (!expireDate.isEmpty()) domainResponse.setExpirationDate(expireDate);

        String modifiedDate = getMatchField(modifiedDatePattern, response);
        if (!modifiedDate.isEmpty()) domainResponse.setDateLastModified(modifiedDate);

        String createdDate = getMatchField(createdDatePattern, response);
        if (!createdDate.isEmpty()) domainResponse.setDateCreated(createdDate);

        String registryDomainId = getMatchField(registryDomainIdPattern, response);
        if (!registryDomainId.isEmpty()) domainResponse.setRegistryDomainId(registryDomainId);

        return domainResponse;
    }
}
