/*
 * Names one story by ali id and title; it has the same two fields as AudioDetailBean but no album.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopStoryDetailBean {
    private String ali_id;
    private String title;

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
}
