/*
 * Details of one audio: its ali id, its title and the AlbumBean it belongs to.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;

public class AudioDetailBean {
    private String ali_id;
    private String title;
    /**
     * Has no default, so it stays null until set and callers must check it before reading album
     * fields.
     */
    private AlbumBean album;

    public String getAli_id() {
        return ali_id;
    }

    public void setAli_id(String ali_id) {
        this.ali_id = ali_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AlbumBean getAlbum() {
        return album;
    }

    public void setAlbum(AlbumBean album) {
        this.album = album;
    }
}
