package com.teltedor.gkscan.helper.daoHelper.entity;

import com.alibaba.fastjson.JSON;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;

/**
 * One stored login: the user's data as fastjson text, read back by
 * UserInfoCoreEntity(UserInfoDaoEntity).
 */
public class UserInfoDaoEntity {

    private Long id;
    private String userInfo;

    public UserInfoDaoEntity() {
    }

    public UserInfoDaoEntity(Long id, String userInfo) {
        this.id = id;
        this.userInfo = userInfo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * A null user is stored as the text "null", which the readers treat as no stored user.
     */
    public void update(UserInfoCoreEntity info) {
        this.userInfo = JSON.toJSONString(info);
    }
}
