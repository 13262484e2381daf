/*
 * Mutable holder for the role and guild data the game reports: server, role, level, money, vip,
 * recharge, login and creation times, guild, power, profession, gender, sign-in days, achievement
 * and guild role. The game fills it through setters before a report. The fields up to
 * roleLoginTime have getters. The rest, from roleCreateTime on, can only be set through this
 * class's methods.
 */
package com.pelrenor.mobile.bean;

/**
 * Role data the game reports; dataType is the stage of the report (1 to 5).
 */
public class UserExtraData {
    /**
     * The class does not check the 1-to-5 range, so any int is stored as given.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel is a String here, unlike the int roleLevel of PayParams, so a level moving between
     * the two classes needs a conversion.
     */
    private String roleLevel;
    private String moneyNum;
    /**
     * vip is an int here but a String in PayParams.
     */
    private int vip;
    private String roleRecharge;
    /**
     * roleLoginTime and roleCreateTime are longs stored as given. This class neither converts them
     * nor fixes their unit.
     */
    private long roleLoginTime;
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;
    private int power;
    private int professionid;
    private String profession;
    private String gender;
    private int professionroleid;
    private String professionrolename;
    private int signday;
    private String achievementId;
    private int guildroleid;
    private String guildrolename;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getRoleRecharge() {
        return roleRecharge;
    }

    public void setRoleRecharge(String roleRecharge) {
        this.roleRecharge = roleRecharge;
    }

    public long getRoleLoginTime() {
        return roleLoginTime;
    }

    public void setRoleLoginTime(long roleLoginTime) {
        this.roleLoginTime = roleLoginTime;
    }

    /**
     * From here on the fields have setters and no getters, so no code can read these values back
     * through this class.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public void setSignday(int signday) {
        this.signday = signday;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setGuildroleid(int guildroleid) {
        this.guildroleid = guildroleid;
    }

    public void setGuildrolename(String guildrolename) {
        this.guildrolename = guildrolename;
    }
}
