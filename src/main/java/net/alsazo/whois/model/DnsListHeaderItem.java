/*
 * Plain holder of a fixed title, a fixed loading flag and a changeable int color.
 */
package net.alsazo.whois.model;

public class DnsListHeaderItem {
    public final String title;
    public int color = 0xFF777777;
    public final boolean loading;

    public DnsListHeaderItem(String title, Boolean loading) {
        this.title = title;
        this.loading = loading;
    }
}
