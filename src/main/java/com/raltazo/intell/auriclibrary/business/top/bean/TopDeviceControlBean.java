package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopDeviceControlBean {
    private TopResult<Boolean> result;

    public TopResult<Boolean> getResult() {
        return result;
    }

    public void setResult(TopResult<Boolean> result) {
        this.result = result;
    }
}
