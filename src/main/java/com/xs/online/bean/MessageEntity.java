package com.xs.online.bean;

import java.io.Serializable;

/**
 * The last message of the float window tools (type 1 from the system, its sender's name, the
 * text and the time in milliseconds). Kept in ACache as a Serializable object.
 */
public class MessageEntity implements Serializable {
    /**
     * Fixed so that objects already in ACache still deserialize after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * type and name have no getters. Only msg and time can be read back.
     */
    private int type;
    private String name;
    private String msg;
    private long time;

    public MessageEntity(int type, String name, String msg, long time) {
        this.type = type;
        this.name = name;
        this.msg = msg;
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }
}
