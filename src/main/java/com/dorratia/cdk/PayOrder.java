/*
 * Carries one purchase from the game to DorratiaHwOpenSDK.pay, which copies every field into the
 * pay/order form and then passes the same object on to the channel's toPay.
 */
package com.dorratia.cdk;

/**
 * The game's order; its fields are sent to the platform's pay/order.
 */
public class PayOrder {
    /**
     * String fields are sent as they are; a null one becomes an empty form value in
     * requestPlatform.
     */
    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * Unlike the other numbers this is an Integer, so it can be null; pay turns it into text with
     * String.valueOf, which sends a null grade as the word null rather than as an empty field.
     */
    private Integer vipGrade;
    private String productId;
    private String productName;
    private String productDescribe;
    private String gameOrderNo;
    /**
     * Sent as plain decimal text, 0 when never set; for example 600 becomes the field amount=600.
     */
    private int amount;
    private String extension;
    /**
     * Stored as an int and sent as decimal text; 0 when never set.
     */
    private int timestamp;
    /**
     * Passed through unchanged: nothing in this class or in pay computes or checks it.
     */
    private String sign;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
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

    public Integer getVipGrade() {
        return vipGrade;
    }

    public void setVipGrade(Integer vipGrade) {
        this.vipGrade = vipGrade;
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

    public String getProductDescribe() {
        return productDescribe;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
