/*
 * Carries the server fields of one message (id, type, source, url, creation time, status and size)
 * next to the two fields the app keeps for itself.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

/**
 * A voice or text message between the app and the robot. url holds the audio url or the text.
 * local_path and send_statu (0 sending, 1 sent, 2 failed) are kept by the app only.
 */
public class TopMessageBean {
    private String id;
    private String type;
    private String source;
    private String url;
    /**
     * Kept as the raw string; nothing here parses it, so ordering by it compares text.
     */
    private String gmt_create;
    /**
     * A server status separate from send_statu; as a primitive it reads 0 when never set.
     */
    private int status;
    /**
     * Primitive long, so 0 when never set.
     */
    private long size;
    private String local_path;
    /**
     * Starts at 1, so a message built from a server reply and never passed to setSend_statu reads
     * as sent; only messages the app is sending itself need 0 and then 1 or 2.
     */
    private int send_statu = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGmt_create() {
        return gmt_create;
    }

    public void setGmt_create(String gmt_create) {
        this.gmt_create = gmt_create;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public int getSend_statu() {
        return send_statu;
    }

    public void setSend_statu(int send_statu) {
        this.send_statu = send_statu;
    }
}
