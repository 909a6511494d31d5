/*
 * Holds a flat set of user fields, such as ids, tokens, counters and flags, and offers several
 * ways to fill one instance: parsing the JSON text of a stored record, copying a registration
 * result, copying another instance, passing every field positionally, or overwriting an existing
 * instance with updata. Each copying path assigns its fields one by one, so a field added to the
 * class must be added to every path and to toString, or it keeps its default on that path. isEmpty
 * is set only by the 24-argument constructor and setEmpty; no copying path carries it over.
 */
package com.teltedor.gkscan.netNew.entity;

import com.alibaba.fastjson.JSON;
import com.teltedor.gkscan.helper.daoHelper.entity.UserInfoDaoEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import com.teltedor.gkscan.utils.LogUtils;

public class UserInfoCoreEntity extends NetBaseEntity {

    /**
     * Reads the JSON text from daoEntity.getUserInfo, parses it with fastjson into a temporary
     * instance and copies that instance's fields into this one. A null daoEntity returns at once
     * and leaves every field at its default: zero, false or null.
     */
    public UserInfoCoreEntity(UserInfoDaoEntity daoEntity) {
        if (daoEntity == null) {
            return;
        }
        // The parsed instance only serves as a source; its isEmpty value is not copied, so this
        // object keeps isEmpty false.
        UserInfoCoreEntity realInfo = JSON.parseObject(daoEntity.getUserInfo(), UserInfoCoreEntity.class);
        // Each assignment below has a counterpart in updata and in the copy constructor, and the
        // three lists must stay identical when fields change.
        this.state = realInfo.state;
        this.message = realInfo.message;
        this.isvip = realInfo.isvip;
        this.logintype = realInfo.logintype;
        this.expiretime = realInfo.expiretime;
        this.ocrtimes = realInfo.ocrtimes;
        this.tel = realInfo.tel;
        this.password = realInfo.password;
        this.iosversionid = realInfo.iosversionid;
        this.sessionid = realInfo.sessionid;
        this.token = realInfo.token;
        this.messagestate = realInfo.messagestate;
        this.romspace = realInfo.romspace;
        this.totalocrtimes = realInfo.totalocrtimes;
        this.comment = realInfo.comment;
        this.share = realInfo.share;
        this.signcount = realInfo.signcount;
        this.registertime = realInfo.registertime;
        this.nickname = realInfo.nickname;
        this.headimg = realInfo.headimg;
        this.openid = realInfo.openid;
        this.cloud_count = realInfo.cloud_count;
        this.userId = realInfo.userId;
    }

    /**
     * Starts false and is not part of any copy: only the 24-argument constructor and setEmpty
     * change it, so an instance built any other way reports false.
     */
    boolean isEmpty = false;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    /**
     * Overwrites this instance in place with every field of the argument except isEmpty, so any
     * other holder of a reference to this object sees the new values. The log call reads
     * userInfoCoreEntity.userId first, so a null argument throws NullPointerException before any
     * field changes.
     */
    public void updata(UserInfoCoreEntity userInfoCoreEntity) {
        LogUtils.e("登录成功", "userInfo - " + userInfoCoreEntity.userId);
        this.state = userInfoCoreEntity.state;
        this.message = userInfoCoreEntity.message;
        this.isvip = userInfoCoreEntity.isvip;
        this.logintype = userInfoCoreEntity.logintype;
        this.expiretime = userInfoCoreEntity.expiretime;
        this.ocrtimes = userInfoCoreEntity.ocrtimes;
        this.tel = userInfoCoreEntity.tel;
        this.password = userInfoCoreEntity.password;
        this.iosversionid = userInfoCoreEntity.iosversionid;
        this.sessionid = userInfoCoreEntity.sessionid;
        this.token = userInfoCoreEntity.token;
        this.messagestate = userInfoCoreEntity.messagestate;
        this.romspace = userInfoCoreEntity.romspace;
        this.totalocrtimes = userInfoCoreEntity.totalocrtimes;
        this.comment = userInfoCoreEntity.comment;
        this.share = userInfoCoreEntity.share;
        this.signcount = userInfoCoreEntity.signcount;
        this.registertime = userInfoCoreEntity.registertime;
        this.nickname = userInfoCoreEntity.nickname;
        this.headimg = userInfoCoreEntity.headimg;
        this.openid = userInfoCoreEntity.openid;
        this.cloud_count = userInfoCoreEntity.cloud_count;
        this.userId = userInfoCoreEntity.userId;
    }

    /**
     * Leaves all fields at their defaults; use this form when the values come from the setters.
     */
    public UserInfoCoreEntity() {
    }

    @Override
    public String toString() {
        // Includes isEmpty, which none of the copying paths carry, so two otherwise equal copies
        // can print different isEmpty values.
        return "UserInfoCoreEntity{" +
                "state=" + state +
                ", message='" + message + '\'' +
                ", isvip=" + isvip +
                ", logintype=" + logintype +
                ", expiretime='" + expiretime + '\'' +
                ", ocrtimes=" + ocrtimes +
                ", tel='" + tel + '\'' +
                ", password='" + password + '\'' +
                ", iosversionid='" + iosversionid + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", token='" + token + '\'' +
                ", messagestate='" + messagestate + '\'' +
                ", romspace=" + romspace +
                ", totalocrtimes=" + totalocrtimes +
                ", signcount=" + signcount +
                ", registertime='" + registertime + '\'' +
                ", comment=" + comment +
                ", share=" + share +
                ", isEmpty=" + isEmpty +
                ", nickname=" + nickname +
                ", headimg=" + headimg +
                ", openid=" + openid +
                ", cloud_count=" + cloud_count +
                ", userId=" + userId +
                '}';
    }

    /**
     * The parameter order differs from the field order: signcount and registertime come before
     * comment and share, openid comes before nickname and headimg, and userId comes before
     * isEmpty. openid, nickname and headimg are three adjacent Strings, so swapping them at a call
     * site still compiles; check positions when calling.
     */
    public UserInfoCoreEntity(int state, String message, boolean isvip, int logintype,
                              String expiretime, int ocrtimes, String tel, String password, String iosversionid,
                              String sessionid, String token, String messagestate, int romspace, int totalocrtimes,
                              int signcount, String registertime, boolean comment, boolean share, String openid,
                              String nickname, String headimg, int cloud_count, String userId, boolean isEmpty) {
        this.state = state;
        this.message = message;
        this.isvip = isvip;
        this.logintype = logintype;
        this.expiretime = expiretime;
        this.ocrtimes = ocrtimes;
        this.tel = tel;
        this.password = password;
        this.iosversionid = iosversionid;
        this.sessionid = sessionid;
        this.token = token;
        this.messagestate = messagestate;
        this.romspace = romspace;
        this.totalocrtimes = totalocrtimes;
        this.signcount = signcount;
        this.registertime = registertime;
        this.comment = comment;
        this.share = share;
        this.openid = openid;
        this.nickname = nickname;
        this.headimg = headimg;
        this.cloud_count = cloud_count;
        this.isEmpty = isEmpty;
        this.userId = userId;
    }


    /**
     * Takes only what a UserRegisterEntity supplies: signcount, registertime, nickname, headimg,
     * openid and cloud_count stay at 0 or null, and isEmpty stays false. A null argument throws
     * NullPointerException at the first getter call.
     */
    public UserInfoCoreEntity(UserRegisterEntity userRegisterEntity) {
        this.state = userRegisterEntity.getState();
        this.message = userRegisterEntity.getMessage();
        this.isvip = userRegisterEntity.isIsvip();
        this.logintype = userRegisterEntity.getLogintype();
        this.expiretime = userRegisterEntity.getExpiretime();
        this.ocrtimes = userRegisterEntity.getOcrtimes();
        this.tel = userRegisterEntity.getTel();
        this.password = userRegisterEntity.getPassword();
        this.iosversionid = userRegisterEntity.getIosversionid();
        this.sessionid = userRegisterEntity.getSessionid();
        this.token = userRegisterEntity.getToken();
        this.messagestate = userRegisterEntity.getMessagestate();
        this.romspace = userRegisterEntity.getRomspace();
        this.totalocrtimes = userRegisterEntity.getTotalocrtimes();
        // comment, share and userId are read as fields rather than through getters, so this
        // constructor compiles only while those fields of UserRegisterEntity are visible from this
        // package.
        this.comment = userRegisterEntity.comment;
        this.share = userRegisterEntity.share;
        this.userId = userRegisterEntity.userId;
    }

    /**
     * Copies each field value, so later setter calls on either object do not affect the other;
     * isEmpty is not copied and starts false.
     */
    public UserInfoCoreEntity(UserInfoCoreEntity model) {
        this.state = model.state;
        this.message = model.message;
        this.isvip = model.isvip;
        this.logintype = model.logintype;
        this.expiretime = model.expiretime;
        this.ocrtimes = model.ocrtimes;
        this.tel = model.tel;
        this.password = model.password;
        this.iosversionid = model.iosversionid;
        this.sessionid = model.sessionid;
        this.token = model.token;
        this.messagestate = model.messagestate;
        this.romspace = model.romspace;
        this.totalocrtimes = model.totalocrtimes;
        this.comment = model.comment;
        this.share = model.share;
        this.signcount = model.signcount;
        this.registertime = model.registertime;
        this.nickname = model.nickname;
        this.headimg = model.headimg;
        this.openid = model.openid;
        this.cloud_count = model.cloud_count;
        this.userId = model.userId;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIsvip() {
        return this.isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public int getLogintype() {
        return this.logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public String getExpiretime() {
        return this.expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public int getOcrtimes() {
        return this.ocrtimes;
    }

    public void setOcrtimes(int ocrtimes) {
        this.ocrtimes = ocrtimes;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIosversionid() {
        return this.iosversionid;
    }

    public void setIosversionid(String iosversionid) {
        this.iosversionid = iosversionid;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessagestate() {
        return this.messagestate;
    }

    public void setMessagestate(String messagestate) {
        this.messagestate = messagestate;
    }

    public int getRomspace() {
        return this.romspace;
    }

    public void setRomspace(int romspace) {
        this.romspace = romspace;
    }

    public int getTotalocrtimes() {
        return this.totalocrtimes;
    }

    public void setTotalocrtimes(int totalocrtimes) {
        this.totalocrtimes = totalocrtimes;
    }

    public boolean isComment() {
        return this.comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isShare() {
        return this.share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public int getSigncount() {
        return this.signcount;
    }

    public void setSigncount(int signcount) {
        this.signcount = signcount;
    }

    public String getRegistertime() {
        return this.registertime;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

    public String getOpenid() {
        return this.openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return this.headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getCloud_count() {
        return this.cloud_count;
    }

    public void setCloud_count(int cloud_count) {
        this.cloud_count = cloud_count;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Most fields are package-private, so classes in this package can read and write them without
     * the accessors. signcount and registertime are private and change only through their setters,
     * the constructors or updata.
     */
    int state;
    String message;
    boolean isvip;
    int logintype;
    String expiretime;
    int ocrtimes;
    String tel;
    String password;
    String iosversionid;
    String sessionid;
    String token;
    String messagestate;
    int romspace;
    int totalocrtimes;
    private int signcount;
    private String registertime;
    boolean comment;
    boolean share;
    String openid;
    String nickname;
    String headimg;
    int cloud_count;
    String userId;

}
