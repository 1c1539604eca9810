package com.xs.online.bean;

/**
 * Answer of buyShop: a status code, a message and, on success, the updated user.
 */
public class BuyShopDataBean {
    private String code;
    private String message;
    /**
     * Stays null when the answer carries no user. Read it only after the code shows success.
     */
    private UserDataBean.UserBean user;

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

    public UserDataBean.UserBean getUser() {
        return user;
    }

    public void setUser(UserDataBean.UserBean user) {
        this.user = user;
    }
}
