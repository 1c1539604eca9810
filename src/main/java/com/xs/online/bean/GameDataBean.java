/*
 * Carries a list of GameBean entries plus status fields, each with a plain getter and setter and
 * no logic; game stays null until it is set. GameBean mixes display data with the settings that
 * drive the online features. The display data is the name, icon, text, video, the three phone*_url
 * addresses and the help page. The settings are types, online_type and online_port.
 */
package com.xs.online.bean;

import java.util.List;

/**
 * Answer of getGame: a status code, a message and the game list of the requested types.
 */
public class GameDataBean {
    private String code;
    private String message;
    /**
     * The requested games in the order they were set; null until set, so callers must check it
     * before iterating.
     */
    private List<GameBean> game;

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

    public List<GameBean> getGame() {
        return game;
    }

    public void setGame(List<GameBean> game) {
        this.game = game;
    }

    /**
     * One game. types is the list it belongs to (1 online, 2 accelerated, 3 other); online_type
     * 0..3 picks the float window's tools; online_port is text and parsed by the caller.
     */
    public static class GameBean {
        /**
         * Primitive id, so a game with no id reads as 0 rather than null.
         */
        private int id;
        private String name;
        private String icon_url;
        private String text;
        private String video_url;
        private String phone1_url;
        private String phone2_url;
        private String phone3_url;
        private int types;
        private int online_type;
        /**
         * Kept as text, not a number, so parsing is left to the caller. For example,
         * Integer.parseInt turns "8080" into 8080, but "" or null makes it throw, so the caller
         * has to handle blank values.
         */
        private String online_port;
        /**
         * Address of a help page; like every String field here, it is null when unset.
         */
        private String help_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getPhone1_url() {
            return phone1_url;
        }

        public void setPhone1_url(String phone1_url) {
            this.phone1_url = phone1_url;
        }

        public String getPhone2_url() {
            return phone2_url;
        }

        public void setPhone2_url(String phone2_url) {
            this.phone2_url = phone2_url;
        }

        public String getPhone3_url() {
            return phone3_url;
        }

        public void setPhone3_url(String phone3_url) {
            this.phone3_url = phone3_url;
        }

        public int getTypes() {
            return types;
        }

        public void setTypes(int types) {
            this.types = types;
        }

        public int getOnline_type() {
            return online_type;
        }

        public void setOnline_type(int online_type) {
            this.online_type = online_type;
        }

        public String getOnline_port() {
            return online_port;
        }

        public void setOnline_port(String online_port) {
            this.online_port = online_port;
        }

        public String getHelp_url() {
            return help_url;
        }

        public void setHelp_url(String help_url) {
            this.help_url = help_url;
        }
    }
}
