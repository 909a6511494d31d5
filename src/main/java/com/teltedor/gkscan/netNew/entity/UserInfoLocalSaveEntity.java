/*
 * Wraps a UserInfoCoreEntity together with a long value, a quit flag and an app version name and
 * code, and exposes each through a getter and a setter; toString prints all five, using the nested
 * entity's own toString.
 */
package com.teltedor.gkscan.netNew.entity;

public class UserInfoLocalSaveEntity {

    @Override
    public String toString() {
        return "UserInfoLocalSaveEntity{" +
                "saveData=" + saveData +
                ", isQuit=" + isQuit +
                ", appVersion='" + appVersion + '\'' +
                ", appCode=" + appCode +
                ", userInfoCoreEntity=" + userInfoCoreEntity +
                '}';
    }

    private long saveData;
    private boolean isQuit;
    private String appVersion;
    private int appCode;
    /**
     * Not checked for null by the constructor or the setter; toString then prints null for it.
     */
    private UserInfoCoreEntity userInfoCoreEntity;

    /**
     * This is the only constructor and it takes every field, so there is no no-argument form. The
     * user entity is stored by reference, so later changes to that object show through
     * getUserInfoCoreEntity.
     */
    public UserInfoLocalSaveEntity(long saveData, boolean isQuit, String appVersion, int appCode, UserInfoCoreEntity userInfoCoreEntity) {
        this.saveData = saveData;
        this.isQuit = isQuit;
        this.appVersion = appVersion;
        this.appCode = appCode;
        this.userInfoCoreEntity = userInfoCoreEntity;
    }

    public long getSaveData() {
        return saveData;
    }

    public void setSaveData(long saveData) {
        this.saveData = saveData;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public void setQuit(boolean quit) {
        isQuit = quit;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public UserInfoCoreEntity getUserInfoCoreEntity() {
        return userInfoCoreEntity;
    }

    public void setUserInfoCoreEntity(UserInfoCoreEntity userInfoCoreEntity) {
        this.userInfoCoreEntity = userInfoCoreEntity;
    }
}
