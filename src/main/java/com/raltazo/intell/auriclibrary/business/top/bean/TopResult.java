/*
 * Generic result envelope that holds a payload model of type T plus msg_code, msg_info and an
 * is_success flag. Nothing links the flag to the other fields, and model stays null unless it is
 * set, so callers check isIs_success before relying on model.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopResult<T> {

    private T model;
    private String msg_code;
    private String msg_info;
    private boolean is_success;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public String getMsg_code() {
        return msg_code;
    }

    public void setMsg_code(String msg_code) {
        this.msg_code = msg_code;
    }

    public String getMsg_info() {
        return msg_info;
    }

    public void setMsg_info(String msg_info) {
        this.msg_info = msg_info;
    }

    public boolean isIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }
}
