/*
 * Holds one user's mobile number as a string, null until set.
 */
package com.raltazo.intell.auriclibrary.business.account.bean;

public class UserBean {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
