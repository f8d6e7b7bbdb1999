/*
 * Chooses a parser by TLD. Seven suffixes share DotComParser, uk gets UkParser, and any other
 * value yields null, which callers must check. A null tld makes the String switch throw
 * NullPointerException.
 */
package net.alsazo.whois.parser;

public class WhoisParserFactory {

    public static IWhoisDomainResponseParser getParser(String tld) {
        switch(tld) {
            case "com":
            case "net":
            case "org":
            case "com.au":
            case "net.au":
            case "id.au":
            case "store":
                return new DotComParser();

            case "uk":
                return new UkParser();
            default:
                return null;
        }
    }
}
