package net.alsazo.whois.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pattern helpers shared by the WHOIS reply parsers.
 */
public abstract class BaseParser implements IWhoisDomainResponseParser {

    /**
     * The first group of the first match, trimmed; "" when nothing matches.
     */
    protected String getMatchField(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /**
     * The first group of every match, trimmed, in reply order.
     */
    protected List<String> matchMany(Pattern pattern, String text) {
        List<String> matches = new ArrayList<>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            matches.add(matcher.group(1).trim());
        }
        return matches;
    }
}
