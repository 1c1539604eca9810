/*
 * Holds a server list reply: code, message and ServerBean nodes, each with a plain getter and
 * setter. Only ServerBean is Serializable and the outer reply class is not, so Java serialization
 * can store a single node but not the whole reply.
 */
package com.xs.online.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of getServer1 / getServer2: a status code, a message and the server nodes.
 */
public class ServerDataBean {
    private String code;
    private String message;
    /**
     * List of nodes in the order they were set; it is null until set, so callers must check it
     * before reading.
     */
    private List<ServerBean> list;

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

    public List<ServerBean> getList() {
        return list;
    }

    public void setList(List<ServerBean> list) {
        this.list = list;
    }

    /**
     * One server node. delay_time is not sent by the server: the app fills it with the last ping
     * time. Serializable, as the chosen node is kept in ACache as an object.
     */
    public static class ServerBean implements Serializable {
        /**
         * A fixed serialVersionUID keeps stored nodes readable after compatible field changes;
         * changing it makes nodes that are already stored fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private String address;
        private String ping_ip;
        /**
         * vip is a primitive int, so an unset value reads as 0.
         */
        private int vip;
        private String line_data;
        private String username;
        /**
         * username and password are ordinary non-transient fields, so they are written out with
         * the rest of the node whenever it is serialized.
         */
        private String password;
        private String delay_time;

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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPing_ip() {
            return ping_ip;
        }

        public void setPing_ip(String ping_ip) {
            this.ping_ip = ping_ip;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public String getLine_data() {
            return line_data;
        }

        public void setLine_data(String line_data) {
            this.line_data = line_data;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getDelay_time() {
            return delay_time;
        }

        public void setDelay_time(String delay_time) {
            this.delay_time = delay_time;
        }
    }
}
