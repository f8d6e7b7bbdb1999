/*
 * Plain immutable pair of a title string and a value string.
 */
package net.alsazo.whois.model;

public class IPListItem {
    public final String title;
    public final String value;

    public IPListItem(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
