package com.xs.online.bean;

/**
 * Request of buyShop: the buying user and the shop item.
 */
public class BuyShopBean {
    /**
     * Plain ints, so an id that is never set stays 0.
     */
    private int userId;
    private int shopId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
}
