/*
 * Holds the getSlide answer: code and message tell whether the request worked, and slide lists the
 * banner entries, each a SlideBean with an image, a caption, a type and a link. Getters and
 * setters only, with no checks or logic.
 */
package com.xs.online.bean;

import java.util.List;

/**
 * Answer of getSlide: a status code, a message and the banner slides.
 */
public class SlideDataBean {
    /**
     * The status is held as a String, so a value such as 200 is compared as text, not as a number.
     */
    private String code;
    private String message;
    /**
     * Stays null when the answer set no slide list, so callers check it before looping.
     */
    private List<SlideBean> slide;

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

    public List<SlideBean> getSlide() {
        return slide;
    }

    public void setSlide(List<SlideBean> slide) {
        this.slide = slide;
    }

    /**
     * One banner slide; a types 1 slide opens web_url.
     */
    public static class SlideBean {
        private int id;
        /**
         * The image address is kept as plain text; nothing here checks its form.
         */
        private String img_url;
        private String text;
        private int types;
        private String web_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getTypes() {
            return types;
        }

        public void setTypes(int types) {
            this.types = types;
        }

        public String getWeb_url() {
            return web_url;
        }

        public void setWeb_url(String web_url) {
            this.web_url = web_url;
        }
    }
}
