/*
 * Splits one SOA record string into its seven fields and renders them as plain text or as an HTML
 * paragraph. All parsing happens in the constructor, and the raw input always stays in value; the
 * seven fields stay empty strings unless parsing succeeds.
 */
package net.alsazo.whois.model;

public class DnsListSOAItem {
    public final String value;
    public String mname = "";
    public String rname = "";
    public String serial = "";
    public String refresh = "";
    public String retry = "";
    public String expire = "";
    public String ttl = "";

    public DnsListSOAItem(String value) {
        this.value = value;

        // Splits on every single whitespace character, so a doubled space yields an empty token,
        // the length check below fails and every field stays empty.
        String[] splitValue = value.split("\\s");

        if (splitValue.length == 7) {
            this.mname = splitValue[0];
            this.rname = splitValue[1];
            this.serial = splitValue[2];
            this.refresh = splitValue[3];
            this.retry = splitValue[4];
            this.expire = splitValue[5];
            this.ttl = splitValue[6];

            if (this.rname != null) {
                try {
                    int firstMatch = this.rname.indexOf(".");
                    if (firstMatch != this.rname.length() - 1) {
                        this.rname = this.rname.substring(0, firstMatch) + "@" + this.rname.substring(firstMatch + 1, this.rname.length() - 1);
                    }
                }
                catch(Exception ignored) {} // If no match, leave the original responsible person
            }
        }
    }

    @Override
    public String toString() {
        return "SOA Record:\nMaster: " + mname + "\nResponsible: " + rname + "\nSerial: " + serial + "\nRefresh: " + refresh
                    + "\nRetry: " + retry + "\nExpire: " + expire + "\nTTL: " + ttl;
    }

    public String toHtmlString() {
        return "<p><strong><u>SOA Record:</u></strong><br><strong>Master:</strong> " + mname + "<br>" +
                    "<strong>Responsible:</strong> " + rname + "<br>" +
                    "<strong>Serial:</strong> " + serial + "<br>" +
                    "<strong>Refresh:</strong> " + refresh + "<br>" +
                    "<strong>Retry:</strong> " + retry + "<br>" +
                    "<strong>Expire:</strong> " + expire + "<br>" +
                    "<strong>TTL:</strong> " + ttl + "</p>";
    }
}
