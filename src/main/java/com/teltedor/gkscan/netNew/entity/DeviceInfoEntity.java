package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Device data kept in SharedPreferences "DeviceInfo": the app language, the device keychain id and
 * the third value the caller passes.
 */
public class DeviceInfoEntity extends NetBaseEntity {

    private String versionlang;
    private String keychain;
    private String ver;

    public DeviceInfoEntity() {
    }

    public DeviceInfoEntity(String versionlang, String keychain, String ver) {
        this.versionlang = versionlang;
        this.keychain = keychain;
        this.ver = ver;
    }

    public String getVersionlang() {
        return versionlang;
    }

    public void setVersionlang(String versionlang) {
        this.versionlang = versionlang;
    }

    public String getKeychain() {
        return keychain;
    }

    public void setKeychain(String keychain) {
        this.keychain = keychain;
    }
}
