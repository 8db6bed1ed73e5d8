package com.raltazo.intell.auriclibrary.business.top.bean;

/**
 * Reply of play, pause and lamp: the answer sits in result.model. A TopResult itself, as
 * StoryDetailActivity casts the play reply to one.
 */
public class TopDeviceControlBean extends TopResult<Boolean> {
    private TopResult<Boolean> result;

    public TopResult<Boolean> getResult() {
        return result;
    }

    public void setResult(TopResult<Boolean> result) {
        this.result = result;
    }
}
