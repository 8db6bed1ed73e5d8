/*
 * Holds a total count; as an int it reads 0 until set.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopMeta {
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
