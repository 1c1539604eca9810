/*
 * Holds a response made of a status code, a message and a nested XsBean with a set of URLs, a
 * share text and a chat port. Each value is exposed through plain getters and setters with no
 * checks.
 */
package com.xs.online.bean;

public class XsUrlBean {

    /**
     * The status code is typed as a string, so any numeric check needs parsing or a string
     * comparison.
     */
    private String code;
    private String message;

    /**
     * Stays null until setXs is called, so getXs can return null.
     */
    private XsBean xs;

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

    public XsBean getXs() {
        return xs;
    }

    public void setXs(XsBean xs) {
        this.xs = xs;
    }

    /**
     * Groups an id, a chat URL and port, a share text and several URLs; none of these values are
     * validated.
     */
    public static class XsBean {
        /**
         * The int fields read 0 and the String fields read null until they are set.
         */
        private int id;
        private int chat_port;
        private String chat_url;
        private String share_content;
        private String help_url;
        private String code_url;
        private String mys_url;
        private String reg_url;
        private String pri_url;
        private String bbs_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getChat_port() {
            return chat_port;
        }

        public void setChat_port(int chat_port) {
            this.chat_port = chat_port;
        }

        public String getChat_url() {
            return chat_url;
        }

        public void setChat_url(String chat_url) {
            this.chat_url = chat_url;
        }

        public String getShare_content() {
            return share_content;
        }

        public void setShare_content(String share_content) {
            this.share_content = share_content;
        }

        public String getHelp_url() {
            return help_url;
        }

        public void setHelp_url(String help_url) {
            this.help_url = help_url;
        }

        public String getCode_url() {
            return code_url;
        }

        public void setCode_url(String code_url) {
            this.code_url = code_url;
        }

        public String getMys_url() {
            return mys_url;
        }

        public void setMys_url(String mys_url) {
            this.mys_url = mys_url;
        }

        public String getReg_url() {
            return reg_url;
        }

        public void setReg_url(String reg_url) {
            this.reg_url = reg_url;
        }

        public String getPri_url() {
            return pri_url;
        }

        public void setPri_url(String pri_url) {
            this.pri_url = pri_url;
        }

        public String getBbs_url() {
            return bbs_url;
        }

        public void setBbs_url(String bbs_url) {
            this.bbs_url = bbs_url;
        }
    }
}
