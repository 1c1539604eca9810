package com.xs.online.bean;

/**
 * One chat hall message, sent and received as a JSON text frame. type 1 is the user's own
 * message, 0 someone else's; the chat screen sets it to 0 on received messages of other users.
 */
public class ChatMsgBean {
    private int id;
    private String nickname;
    private int vip;
    private String time;
    private String message;
    private int type;

    /**
     * There is no no-argument constructor. Every field but type is fixed here.
     */
    public ChatMsgBean(int id, String nickname, int vip, String time, String message, int type) {
        this.id = id;
        this.nickname = nickname;
        this.vip = vip;
        this.time = time;
        this.message = message;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getVip() {
        return vip;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    /**
     * The only setter, so type is the one field that can change after construction.
     */
    public void setType(int type) {
        this.type = type;
    }
}
