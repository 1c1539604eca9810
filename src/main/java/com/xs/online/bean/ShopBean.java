package com.xs.online.bean;

import java.util.List;

/**
 * Answer of getByShopList: a status code, a message and the shop items. Also read for answers
 * that only carry code and message.
 */
public class ShopBean {
    /**
     * code is text, so compare it with equals against a String, never with ==.
     */
    private String code;
    private String message;
    /**
     * Null, not empty, until set; an answer that carries only code and message leaves it null, so
     * check before iterating.
     */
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
     * One shop item: names, types (1 a VIP item, else a physical one), numbers in stock and its
     * price in score.
     */
    public static class ListBean {
        private int id;
        private String names;
        /**
         * Any value other than 1 counts as a physical item, not only 0.
         */
        private int types;
        /**
         * Stock as sent; this class never lowers it after a purchase.
         */
        private int numbers;
        private int score;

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

        public int getTypes() {
            return types;
        }

        public void setTypes(int types) {
            this.types = types;
        }

        public int getNumbers() {
            return numbers;
        }

        public void setNumbers(int numbers) {
            this.numbers = numbers;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
