/*
 * Describes an album by id, name and cover string; CherryPickBean lists these, AudioDetailBean
 * points to one, and TopStoryBean extends it.
 */
package com.raltazo.intell.auriclibrary.business.content.bean;

public class AlbumBean {
    private String id;
    private String name;
    private String cover;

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
