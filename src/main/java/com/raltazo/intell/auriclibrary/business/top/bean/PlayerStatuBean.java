/*
 * Pairs an online flag with a TopDeviceStatusBean.Player snapshot. Here online is a boolean, while
 * TopDeviceStatusBean keeps its own online as an int.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class PlayerStatuBean {

    private boolean online;
    private TopDeviceStatusBean.Player player;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public TopDeviceStatusBean.Player getPlayer() {
        return player;
    }

    public void setPlayer(TopDeviceStatusBean.Player player) {
        this.player = player;
    }
}
