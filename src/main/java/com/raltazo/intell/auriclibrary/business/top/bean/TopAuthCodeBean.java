/*
 * Holds an auth-code result made of a success flag, a model as a plain String, a message text and
 * a request id. It has the same shape as TopResult with a String model, but it adds request_id and
 * has no msg_code.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopAuthCodeBean {

    private boolean is_success;
    private String model;
    private String msg_info;
    private String request_id;

    public boolean isIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMsg_info() {
        return msg_info;
    }

    public void setMsg_info(String msg_info) {
        this.msg_info = msg_info;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }
}
