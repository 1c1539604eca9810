/*
 * Holds the getVersion answer: code and message report the outcome, and versions holds a single
 * VersionsBean, not a list, describing the newest release. Getters and setters only.
 */
package com.xs.online.bean;

/**
 * Answer of getVersion: a status code, a message and the newest version.
 */
public class VersionBean {
    /**
     * This status code is a String, unlike the int code inside VersionsBean; the two share a name
     * but not a type.
     */
    private String code;
    private String message;
    /**
     * Stays null when the answer set no version, so read it only after checking.
     */
    private VersionsBean versions;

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

    public VersionsBean getVersions() {
        return versions;
    }

    public void setVersions(VersionsBean versions) {
        this.versions = versions;
    }

    /**
     * The newest version: its version code, the change text, the release time, the download url and
     * types (1 forces the update).
     */
    public static class VersionsBean {
        private int id;
        /**
         * The release's version number as an int, not the request status held in the outer code.
         */
        private int code;
        private String content;
        /**
         * The release time stays plain text; nothing here parses it.
         */
        private String times;
        private String d_url;
        private int types;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public String getD_url() {
            return d_url;
        }

        public void setD_url(String d_url) {
            this.d_url = d_url;
        }

        public int getTypes() {
            return types;
        }

        public void setTypes(int types) {
            this.types = types;
        }
    }
}
