package com.raltazo.intell.auriclibrary.business.top.bean;

/**
 * A liked audio: id is its ali id, album the album name.
 */
public class TopLikesBean {
    private String id;
    private String name;
    private String album;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
