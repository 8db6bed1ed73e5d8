/*
 * Lists the stories for sleep mode, each Story carrying an ali id, a title and a category name.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

import java.util.List;

/**
 * Stories the robot plays in smart sleep mode.
 */
public class SleepStoryBean {
    /**
     * Unlike CherryPickBean.albums this list has no default, so a reply without audio leaves
     * getAudio returning null.
     */
    private List<Story> audio;

    public List<Story> getAudio() {
        return audio;
    }

    public void setAudio(List<Story> audio) {
        this.audio = audio;
    }

    /**
     * Static nested class, so a Story can be built without an enclosing SleepStoryBean.
     */
    public static class Story {
        private String ali_id;
        private String title;
        private String ali_cate_name;

        public String getAli_id() {
            return ali_id;
        }

        public void setAli_id(String ali_id) {
            this.ali_id = ali_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAli_cate_name() {
            return ali_cate_name;
        }

        public void setAli_cate_name(String ali_cate_name) {
            this.ali_cate_name = ali_cate_name;
        }
    }
}
