/*
 * Wraps a list of items of type T together with a TopMeta and a TopLinks object. The setters store
 * the given references directly, so getData returns the same list instance that was passed to
 * setData.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

import java.util.List;

public class TopDataBean<T> {
    private List<T> data;
    private TopMeta meta;
    private TopLinks links;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public TopMeta getMeta() {
        return meta;
    }

    public void setMeta(TopMeta meta) {
        this.meta = meta;
    }

    public TopLinks getLinks() {
        return links;
    }

    public void setLinks(TopLinks links) {
        this.links = links;
    }
}
