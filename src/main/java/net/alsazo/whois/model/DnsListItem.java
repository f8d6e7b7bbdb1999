/*
 * Plain immutable pair of a title string and a message string.
 */
package net.alsazo.whois.model;

public class DnsListItem {
    public final String title;
    public final String message;

    public DnsListItem(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
