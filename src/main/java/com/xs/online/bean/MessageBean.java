/*
 * Holds one notices reply: code, message and the list of ListBean notices, each field with a plain
 * getter and setter. MessageActivity parses it with Gson from both the cache and the network,
 * compares code with "200" and reads list, title and text. id and times are kept but not displayed
 * there.
 */
package com.xs.online.bean;

import java.util.List;

/**
 * Answer of getByMessage: a status code, a message and the notices.
 */
public class MessageBean {
    private String code;
    private String message;
    private List<ListBean> list;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One notice; the list comes oldest first, so the newest is the last one.
     */
    public static class ListBean {
        private int id;
        private String title;
        private String text;
        /**
         * times is text as received; nothing here parses it.
         */
        private String times;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }
    }
}
