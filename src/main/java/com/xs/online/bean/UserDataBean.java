package com.xs.online.bean;

/**
 * Answer of the login: a status code, a message, the user and the token. The token's field is
 * named Authorization, as the server sends it, and is the value of the Authorization header of
 * later requests. code is text: "200" success, "0" wrong password, "404" unknown account.
 */
public class UserDataBean {
    /**
     * Text, not a number: compare with equals against "200", "0" or "404".
     */
    private String code;
    private String message;
    /**
     * Capitalised to match the key the server sends; renaming it leaves the token null. Passed as
     * is, with no prefix added, as the Authorization header.
     */
    private String Authorization;
    private UserBean user;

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

    public String getAuthorization() {
        return Authorization;
    }

    public void setAuthorization(String Authorization) {
        this.Authorization = Authorization;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * A user as the server sends it. banned_time and ban_speak_time are held as Object; on the wire
     * they are "yyyy-MM-dd HH:mm:ss" strings, so callers cast them to String. phone or email is
     * absent (null) when the account was registered with the other one.
     */
    public static class UserBean {
        private int id;
        /**
         * May be null; fall back to email when the account was registered with it.
         */
        private String phone;
        private String email;
        private String password;
        private String nickname;
        private int vip;
        private String vip_end_time;
        private int score;
        private String reg_time;
        /**
         * Cast to String before parsing with the pattern "yyyy-MM-dd HH:mm:ss"; a cast to any
         * other type throws ClassCastException.
         */
        private Object banned_time;
        /**
         * Same format and cast rule as banned_time.
         */
        private Object ban_speak_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public String getVip_end_time() {
            return vip_end_time;
        }

        public void setVip_end_time(String vip_end_time) {
            this.vip_end_time = vip_end_time;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getReg_time() {
            return reg_time;
        }

        public void setReg_time(String reg_time) {
            this.reg_time = reg_time;
        }

        public Object getBanned_time() {
            return banned_time;
        }

        public void setBanned_time(Object banned_time) {
            this.banned_time = banned_time;
        }

        public Object getBan_speak_time() {
            return ban_speak_time;
        }

        public void setBan_speak_time(Object ban_speak_time) {
            this.ban_speak_time = ban_speak_time;
        }
    }
}
