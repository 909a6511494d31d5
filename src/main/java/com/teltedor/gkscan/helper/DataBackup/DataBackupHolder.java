/*
 * A snapshot of the backed-up folder, project and image records, plus when it was made and by
 * which app version. get parses the snapshot from the DataBackup.txt path under BACKUP_LOCAL, and
 * save stamps the metadata and writes this object to the same path as JSON. Gson handles both
 * directions.
 */
package com.teltedor.gkscan.helper.DataBackup;

import android.text.TextUtils;

import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DataBackupHolder {
    /**
     * Both get and save use this path, so get reads whatever save last wrote there.
     */
    public static final String TEXT_FILE_PATH = FileUtils.BACKUP_LOCAL + "DataBackup.txt";
    private static final String TEXT_FILE_NAME = "DataBackup.txt";
    private List<FloderDaoEntity> floderDaoEntityList;
    private List<ImgProjDaoEntity> imgProjDaoEntityList;
    private List<ImgDaoEntity> imgDaoEntityList;
    /**
     * Milliseconds since the epoch, set by save from System.currentTimeMillis.
     */
    private Long backupData;
    private String appVersion;
    private int appCode;

    /**
     * transient, so Gson leaves it out of the written JSON.
     */
    transient Gson gson = new Gson();

    public DataBackupHolder() {
    }

    public DataBackupHolder(String mfPath, String mfImgPath, String mfXlsPath) {
    }

    /**
     * Returns null when the file text is blank after trimming, otherwise the Gson-parsed holder.
     * Fields absent from the JSON keep their defaults, such as null lists when save found no
     * records.
     */
    public static DataBackupHolder get() throws IOException {
        File file = new File(TEXT_FILE_PATH);
        String s = FileUtils.txt2String(file);
        if (TextUtils.isEmpty(s.trim())) {
            return null;
        } else {
            Gson gson = new Gson();
            DataBackupHolder dataBackupHolder = null;
            dataBackupHolder = gson.fromJson(s, DataBackupHolder.class);

            return dataBackupHolder;
        }
    }

    /**
     * Stamps time, version code and version name just before serializing, so they always describe
     * the save that wrote them. Returns the path reported by createTxt.
     */
    public String save() throws IOException {
        String path = null;
        backupData = System.currentTimeMillis();
        appCode = PackageAndDeviceUtils.getVersionCode();
        appVersion = PackageAndDeviceUtils.getVerName();
        String tmp = gson.toJson(this);

        path = FileUtils.createTxt(TEXT_FILE_PATH, tmp);
        return path;
    }

    @Override
    public String toString() {
        return "DataBackupHolder{" +
                "floderDaoEntityList=" + floderDaoEntityList +
                ", imgProjDaoEntityList=" + imgProjDaoEntityList +
                ", imgDaoEntityList=" + imgDaoEntityList +
                ", backupData=" + backupData +
                ", appVersion='" + appVersion + '\'' +
                ", appCode=" + appCode +
                '}';
    }

    public List<FloderDaoEntity> getFloderDaoEntityList() {
        return floderDaoEntityList;
    }

    public void setFloderDaoEntityList(List<FloderDaoEntity> floderDaoEntityList) {
        this.floderDaoEntityList = floderDaoEntityList;
    }

    public List<ImgProjDaoEntity> getImgProjDaoEntityList() {
        return imgProjDaoEntityList;
    }

    public void setImgProjDaoEntityList(List<ImgProjDaoEntity> imgProjDaoEntityList) {
        this.imgProjDaoEntityList = imgProjDaoEntityList;
    }

    public List<ImgDaoEntity> getImgDaoEntityList() {
        return imgDaoEntityList;
    }

    public void setImgDaoEntityList(List<ImgDaoEntity> imgDaoEntityList) {
        this.imgDaoEntityList = imgDaoEntityList;
    }

    public Long getBackupData() {
        return backupData;
    }

    public void setBackupData(Long backupData) {
        this.backupData = backupData;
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
}
