/*
 * Holds the fields parsed from one domain's whois reply together with the raw reply text. Each
 * date is kept twice, as a Date and as the text it came from. The String setter overloads record
 * the text and parse it with DateUtil. The Date overloads set only the Date and leave the stored
 * text as it was. String fields start empty, both lists start empty and mutable, and the Date
 * fields stay null until set.
 */
package net.alsazo.whois.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alsazo.whois.util.DateUtil;

public class WhoisDomainResponse implements Serializable {

    private String domainName;
    private String raw;

    /**
     * Null until set; a String setter stores whatever DateUtil.parse returns for its text.
     */
    private Date dateCreated;
    private Date dateLastModified;
    private Date expirationDate;

    /**
     * Written only by the String setter overloads; toString leaves them out.
     */
    private String dateCreatedRaw = "";
    private String dateLastModifiedRaw = "";
    private String expirationDateRaw = "";

    private String registryDomainId = "";

    private String registrarName = "";
    private String registrarIanaId = "";
    private String registrarUrl = "";

    /**
     * Getters return the stored list itself, so adding to it changes this object; setters replace
     * the list with the one given.
     */
    private List<String> status = new ArrayList<>();

    private List<String> nameservers = new ArrayList<>();

    public WhoisDomainResponse(String domainName, String raw){
        this.domainName = domainName;
        this.raw = raw;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Stores the text and its parsed Date together, so the two stay in step; the later String
     * overloads work the same way.
     */
    public void setDateCreated(String dateCreated){
        this.dateCreatedRaw = dateCreated;
        this.dateCreated = DateUtil.parse(dateCreated);
    }

    public Date getDateLastModified() {
        return dateLastModified;
    }

    public void setDateLastModified(Date dateLastModified) {
        this.dateLastModified = dateLastModified;
    }

    public void setDateLastModified(String dateLastModified){
        this.dateLastModifiedRaw = dateLastModified;
        this.dateLastModified = DateUtil.parse(dateLastModified);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setExpirationDate(String expirationDate){
        this.expirationDateRaw = expirationDate;
        this.expirationDate = DateUtil.parse(expirationDate);
    }

    public String getRegistryDomainId() {
        return registryDomainId;
    }

    public void setRegistryDomainId(String registryDomainId) {
        this.registryDomainId = registryDomainId;
    }

    public String getRegistrarName() {
        return registrarName;
    }

    public void setRegistrarName(String registrarName) {
        this.registrarName = registrarName;
    }

    public String getRegistrarIanaId() {
        return registrarIanaId;
    }

    public void setRegistrarIanaId(String registrarIanaId) {
        this.registrarIanaId = registrarIanaId;
    }

    public String getRegistrarUrl() {
        return registrarUrl;
    }

    public void setRegistrarUrl(String registrarUrl) {
        this.registrarUrl = registrarUrl;
    }

    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    public List<String> getNameservers() {
        return nameservers;
    }

    public void setNameservers(List<String> nameservers) {
        this.nameservers = nameservers;
    }

    /**
     * Prints one field per line and ends with the full raw reply, so the output grows with the
     * reply; the raw date texts are not printed.
     */
    @Override
    public String toString() {
        return "WhoisDomainResponse{" +
                "domainName='" + domainName + '\'' +
                ",\n dateCreated='" + dateCreated + '\'' +
                ",\n dateLastModified='" + dateLastModified + '\'' +
                ",\n expirationDate='" + expirationDate + '\'' +
                ",\n registryDomainId='" + registryDomainId + '\'' +
                ",\n registrarName='" + registrarName + '\'' +
                ",\n registrarIanaId='" + registrarIanaId + '\'' +
                ",\n registrarUrl='" + registrarUrl + '\'' +
                ",\n status=" + status +
                ",\n nameservers=" + nameservers +
                ",\n raw=" + raw +
                '}';
    }

}
