/*
 * Holds a code, a message and a list of purchases, each with a plain getter and setter. Nothing
 * here is checked or defaulted, so list is null until it is set.
 */
package com.xs.online.bean;

import java.util.List;

/**
 * Answer of getByShopLog: a status code, a message and the user's purchases.
 */
public class BuyShopLogBean {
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
     * One purchase: item names, the score paid, types (1 delivered, else waiting) and the time of
     * purchase.
     */
    public static class ListBean {
        private int id;
        private String names;
        /**
         * Whole number, so an unset score reads as 0, not null.
         */
        private int score;
        private int types;
        /**
         * Purchase time kept as the text received; nothing here parses it into a date.
         */
        private String times;

        /**
         * The record id is also a primitive, so a missing id reads as 0.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNames() {
            return names;
        }

        public void setNames(String names) {
            this.names = names;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getTypes() {
            return types;
        }

        public void setTypes(int types) {
            this.types = types;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }
    }
}
