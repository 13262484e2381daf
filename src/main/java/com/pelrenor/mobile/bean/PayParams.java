/*
 * Mutable bag of one purchase: product, role, server, price and amounts, order id, discount,
 * first-buy flag and pay link. It has no logic of its own. Callers fill it with setters and read
 * it back with getters, and its Serializable form lets it be put into an Intent as one extra.
 */
package com.pelrenor.mobile.bean;

import java.io.Serializable;

/**
 * An order of the game, from the pay request to the pay page and Google billing (Serializable:
 * it travels in an Intent).
 */
public class PayParams implements Serializable {
    /**
     * A fixed id, so a serialized order can be read back as long as the fields still match.
     * Changing it makes orders serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a primitive or a String, so default serialization covers the whole order. A
     * field of a non-Serializable type would make putting it into an Intent extra throw
     * NotSerializableException.
     */
    private int buyNum;
    private int coinNum;
    /**
     * price is a float while money, discount and paid_amount are Strings. Nothing here keeps these
     * amounts consistent with each other.
     */
    private float price;
    private String productId;
    private String productName;
    private String productDesc;
    private String extension;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private String vip;
    private String money;
    /**
     * Stays null until a caller sets it. The class never generates an order id itself.
     */
    private String orderID;
    private String pKey;
    private String discount;
    private String paid_amount;
    /**
     * An int flag set by the caller. This class reads no meaning into its value.
     */
    private int is_first;
    private String payUrl;

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getpKey() {
        return pKey;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
