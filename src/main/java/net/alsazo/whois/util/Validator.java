package net.alsazo.whois.util;

import java.util.regex.Pattern;

/**
 * Tells which kind of lookup an input is: a domain, an IP address or an AS number.
 */
public class Validator {

    /**
     * Dot-separated labels of letters, digits and inner hyphens; the last label starts with a
     * letter, so an IP address is never a domain. One trailing dot, as DNS names carry, is allowed.
     */
    private static final Pattern DOMAIN = Pattern.compile(
            "(?i)(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z](?:[a-z0-9-]{0,61}[a-z0-9])?\\.?");
    private static final Pattern IPV4 = Pattern.compile(
            "(?:(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6_GROUPS = Pattern.compile("(?i)(?:[0-9a-f]{1,4}(?::[0-9a-f]{1,4})*)?");
    private static final Pattern AS_NUMBER = Pattern.compile("(?i)AS\\d+");

    public static boolean isValidInput(String input) {
        return input != null && (isValidDomain(input) || isValidIp(input) || isValidASNumberInput(input));
    }

    public static boolean isValidDomain(String input) {
        return input != null && DOMAIN.matcher(input).matches();
    }

    /**
     * IPv4 dotted quads and IPv6 literals (with "::" and a trailing IPv4 part), checked as text
     * only, so no name is ever looked up.
     */
    public static boolean isValidIp(String input) {
        if (input == null) {
            return false;
        }
        if (IPV4.matcher(input).matches()) {
            return true;
        }
        if (!input.contains(":")) {
            return false;
        }

        String groups = input;
        int groupCount = 0;
        int lastColon = input.lastIndexOf(':');
        if (input.indexOf('.') > lastColon) {
            // an embedded IPv4 address takes the place of the last two groups
            if (!IPV4.matcher(input.substring(lastColon + 1)).matches()) {
                return false;
            }
            groups = input.substring(0, lastColon + 1) + "0";
            groupCount = 1;
        }

        String[] halves = groups.split("::", -1);
        if (halves.length > 2) {
            return false;
        }
        for (String half : halves) {
            if (!IPV6_GROUPS.matcher(half).matches()) {
                return false;
            }
            groupCount += half.isEmpty() ? 0 : half.split(":").length;
        }
        return halves.length == 2 ? groupCount < 8 : groupCount == 8;
    }

    public static boolean isValidASNumberInput(String input) {
        return input != null && AS_NUMBER.matcher(input).matches();
    }
}
