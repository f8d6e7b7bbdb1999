package net.alsazo.whois.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alsazo.whois.R;

/**
 * An IP address's details as the IP details WHOIS server gives them, one "key: value" line each,
 * plus its host name from DNS.
 */
public class IPAddress {

    private final Map<String, String> details = new LinkedHashMap<>();
    private String hostname;

    /**
     * Reads the reply's "key: value" lines, skipping '%' and '#' comments. Null when the reply
     * holds none, as a reply for an unknown address does.
     */
    public static IPAddress fromIpWhois(String reply) {
        IPAddress ipAddress = new IPAddress();
        for (String line : reply.split("\n")) {
            int colon = line.indexOf(':');
            if (line.startsWith("%") || line.startsWith("#") || colon < 1) {
                continue;
            }
            String value = line.substring(colon + 1).trim();
            if (!value.isEmpty()) {
                ipAddress.details.put(line.substring(0, colon).trim().toLowerCase(), value);
            }
        }
        return ipAddress.details.isEmpty() ? null : ipAddress;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Double getLatitude() {
        return getCoordinate("latitude");
    }

    public Double getLongitude() {
        return getCoordinate("longitude");
    }

    private Double getCoordinate(String key) {
        try {
            return Double.valueOf(details.get(key));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * The rows of the IP details list: the host name first, then each detail in reply order.
     */
    public List<IPListItem> asList(Context context) {
        List<IPListItem> items = new ArrayList<>();
        items.add(new IPListItem(context.getString(R.string.ip_hostname), hostname));
        for (Map.Entry<String, String> detail : details.entrySet()) {
            items.add(new IPListItem(detail.getKey(), detail.getValue()));
        }
        return items;
    }
}
