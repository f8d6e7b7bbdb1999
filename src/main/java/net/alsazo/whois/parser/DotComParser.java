/*
 * Pulls dates, registry and registrar identifiers, status codes and name servers out of a WHOIS
 * reply in the common key-colon-value layout. Each field has its own compiled pattern, and parse
 * runs every pattern against the whole text. Pattern matching is handed to BaseParser helpers:
 * getMatchField for single fields and matchMany for repeated ones. Results go into a
 * WhoisDomainResponse that also keeps the domain and the raw reply, and a field is filled only
 * when its pattern produced something.
 */
package net.alsazo.whois.parser;

import java.util.List;
import java.util.regex.Pattern;

import net.alsazo.whois.client.WhoisDomainResponse;

public class DotComParser extends BaseParser {
    /**
     * The greedy group takes everything after the label up to the line break, so trailing spaces
     * or a carriage return end up inside the captured value.
     */
    protected static final String MATCH_ANY = "([^\\n]+)\\s*";
    protected static final String MATCH_ANY_NO_SPACE = "([^\\n\\s]+)\\s*";

    /**
     * Accepts either expiry label. The value must be a four-digit year and two-digit month and
     * day, then T or a space, then hh:mm:ss, with optional fractional seconds, optional Z and an
     * optional signed numeric offset.
     */
    private static final Pattern expirationDatePattern = Pattern.compile("\\b(?:Registry Expiry Date|Registrar Registration Expiration Date)\\b:\\s*(\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2}(?:[.]\\d+)?[Z]?(?:[-+]\\d+)?)");
    private static final Pattern modifiedDatePattern = Pattern.compile("\\b(?:Updated Date|Last Modified)\\b:\\s*(\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2}(?:[.]\\d+)?[Z]?(?:[-+]\\d+)?)");
    private static final Pattern createdDatePattern = Pattern.compile("\\bCreation Date\\b:\\s*(\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2}(?:[.]\\d+)?[Z]?(?:[-+]\\d+)?)");

    private static final Pattern registryDomainIdPattern = Pattern.compile("\\bRegistry Domain ID\\b:\\s*" + MATCH_ANY);

    private static final Pattern registrarIdPattern = Pattern.compile("\\bRegistrar IANA ID\\b:\\s*([\\d]+)");
    /**
     * Matches Registrar: or Registrar Name:, but not Registrar URL: or Registrar IANA ID:, because
     * the colon must follow directly after the optional Name.
     */
    private static final Pattern registrarNamePattern = Pattern.compile("\\bRegistrar(?:\\s+Name)?\\b:\\s*" + MATCH_ANY);
    /**
     * Needs a newline after the URL, so a URL on the last line with no line break is not matched.
     */
    private static final Pattern registrarUrlPattern = Pattern.compile("\\bRegistrar URL\\b:\\s*((?:http[s]?://)?[^\\n\\s]+)\\s*\\n");

    /**
     * MULTILINE lets ^ anchor at each line start. Only the leading letters are captured, so any
     * reference text after the status code is dropped.
     */
    private static final Pattern domainStatusPattern = Pattern.compile("^\\s*(?:Domain\\s+)?Status\\b:\\s*([a-zA-Z]+)", Pattern.MULTILINE);
    private static final Pattern nameServerPattern = Pattern.compile("Name Server\\b:\\s*" + MATCH_ANY_NO_SPACE);

    @Override
    public WhoisDomainResponse parse(String domain, String response) {
        WhoisDomainResponse domainResponse = new WhoisDomainResponse(domain, response);

        // Each setter runs only when the helper returns a non-empty string, so a missing label
        // leaves the response's own default in place.
        String expireDate = getMatchField(expirationDatePattern, response);
        if (!expireDate.isEmpty()) domainResponse.setExpirationDate(expireDate);

        String modifiedDate = getMatchField(modifiedDatePattern, response);
        if (!modifiedDate.isEmpty()) domainResponse.setDateLastModified(modifiedDate);

        String createdDate = getMatchField(createdDatePattern, response);
        if (!createdDate.isEmpty()) domainResponse.setDateCreated(createdDate);

        String registryDomainId = getMatchField(registryDomainIdPattern, response);
        if (!registryDomainId.isEmpty()) domainResponse.setRegistryDomainId(registryDomainId);

        String registrarIanaId = getMatchField(registrarIdPattern, response);
        if (!registrarIanaId.isEmpty()) domainResponse.setRegistrarIanaId(registrarIanaId);

        String registrarName = getMatchField(registrarNamePattern, response);
        if (!registrarName.isEmpty()) domainResponse.setRegistrarName(registrarName);

        String registrarUrl = getMatchField(registrarUrlPattern, response);
        if (!registrarUrl.isEmpty()) domainResponse.setRegistrarUrl(registrarUrl);

        List<String> status = matchMany(domainStatusPattern, response);
        if (!status.isEmpty()) domainResponse.setStatus(status);

        List<String> nameServers = matchMany(nameServerPattern, response);
        if (!nameServers.isEmpty()) domainResponse.setNameservers(nameServers);

        return domainResponse;
    }
}
