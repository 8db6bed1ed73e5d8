/*
 * Holds the three strings of a release check: download url, checksum and feature text.
 */
package com.raltazo.intell.auriclibrary.business.update.bean;

/**
 * Release check reply: a non-empty url means an update.
 */
public class AppBean {
    private String url;
    /**
     * Stored as given; nothing here computes or compares it against a downloaded file.
     */
    private String checksum;
    private String feature;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }
}
