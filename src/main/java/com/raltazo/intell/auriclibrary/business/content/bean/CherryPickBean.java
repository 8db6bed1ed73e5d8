/*
 * Groups a list of albums under an id, a name and an open_word string.
 */
package com.raltazo.intell.auriclibrary.business.content.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A cherry-picked group of albums.
 */
public class CherryPickBean {
    private String id;
    private String name;
    private String open_word;
    /**
     * Starts as an empty list, so getAlbums can be looped over without a null check unless
     * setAlbums is given null; the getter returns the list itself, so changes to it change this
     * bean.
     */
    private List<AlbumBean> albums = new ArrayList<AlbumBean>();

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

    public String getOpen_word() {
        return open_word;
    }

    public void setOpen_word(String open_word) {
        this.open_word = open_word;
    }

    public List<AlbumBean> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumBean> albums) {
        this.albums = albums;
    }
}
