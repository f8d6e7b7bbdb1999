/*
 * Turns a WHOIS date string into a Date, or null when the string is null or does not fit. A
 * timestamp is rebuilt into the single form "yyyy-MM-dd HH:mm:ss.SSSZ" and a day is read as it
 * stands. Both kinds then go through the private parse, which is strict and uses UTC.
 */
package net.alsazo.whois.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates WHOIS replies give: timestamps such as "2019-08-13T04:00:00Z",
 * "2019-08-13 04:00:00.123+0200" and days such as "13-Aug-2019". Times without a zone are UTC.
 */
public class DateUtil {

    private static final Pattern TIMESTAMP = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}:\\d{2})(?:[.](\\d+))?Z?(?:([-+])(\\d{2}):?(\\d{2})?)?");
    private static final Pattern DAY = Pattern.compile("\\d{2}-[a-zA-Z]+-\\d{4}");

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();

        Matcher timestamp = TIMESTAMP.matcher(text);
        if (timestamp.matches()) {
            // Fractions are padded or cut to exactly three digits: ".5" gives "500" and ".123456"
            // gives "123". The offset is normalised so that "+02:00" and "+02" both give "+0200",
            // and a missing sign gives "+0000".
            String millis = timestamp.group(3) == null ? "000" : (timestamp.group(3) + "00").substring(0, 3);
            String zone = timestamp.group(4) == null ? "+0000"
                    : timestamp.group(4) + timestamp.group(5) + (timestamp.group(6) == null ? "00" : timestamp.group(6));
            return parse("yyyy-MM-dd HH:mm:ss.SSSZ",
                    timestamp.group(1) + " " + timestamp.group(2) + "." + millis + zone);
        }
        if (DAY.matcher(text).matches()) {
            return parse("dd-MMM-yyyy", text);
        }
        return null;
    }

    private static Date parse(String format, String text) {
        // An English locale lets month names such as "Aug" parse whatever the device language is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing returns null for "2019-02-30" instead of rolling it over into March.
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
