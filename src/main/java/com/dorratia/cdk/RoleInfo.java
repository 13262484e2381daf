/*
 * Holds a role snapshot that the game passes, through DorratiaHwOpenSDK, to the channel's report
 * and gameEventReport calls.
 */
package com.dorratia.cdk;

import java.util.Date;

/**
 * The role data the game reports. createTime, familyID and familyName are never set by the game
 * and stay null.
 */
public class RoleInfo {
    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * A primitive int here, while PayOrder keeps vipGrade as a nullable Integer, so an unset grade
     * reads as 0.
     */
    private int vipGrade;
    /**
     * moneyNum and rolePower are nullable and read as null until set, while roleLevel reads as 0
     * when unset.
     */
    private Integer moneyNum;
    private Integer rolePower;
    private Date createTime;
    private String familyID;
    private String familyName;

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

    public int getVipGrade() {
        return vipGrade;
    }

    public void setVipGrade(int vipGrade) {
        this.vipGrade = vipGrade;
    }

    public Integer getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(Integer moneyNum) {
        this.moneyNum = moneyNum;
    }

    public Integer getRolePower() {
        return rolePower;
    }

    public void setRolePower(Integer rolePower) {
        this.rolePower = rolePower;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getFamilyID() {
        return familyID;
    }

    public String getFamilyName() {
        return familyName;
    }

    @Override
    public String toString() {
        // Prints only the settable fields, so createTime and the family fields never appear; null
        // values print as the text null.
        return "RoleInfo{areaId=" + areaId + ", areaName=" + areaName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", vipGrade=" + vipGrade
                + ", moneyNum=" + moneyNum + ", rolePower=" + rolePower + "}";
    }
}
