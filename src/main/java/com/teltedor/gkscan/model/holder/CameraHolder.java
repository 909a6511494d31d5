/*
 * Holds the camera screen's settings as a plain bean. Each setter changes one field and nothing
 * else. Gson matches stored keys to the field names, so renaming a field loses the value already
 * saved under the old name.
 */
package com.teltedor.gkscan.model.holder;

/**
 * 相机页面的设置（闪光灯、网格、水平仪、上次的拍摄模式），以 Gson 存入 SharedPreferences。
 */
public class CameraHolder {
    // CameraView.FLASH_OFF
    private int flashMode = 0;
    /**
     * Grid and level overlays start hidden until a stored value says otherwise.
     */
    private boolean showGrid = false;
    private boolean showLevel = false;
    /**
     * Null until a camera mode has been saved once; a reader must handle null.
     */
    private String lastSelectCameraModeStr;

    /**
     * Gson uses this no-argument constructor when it is present, so the field initializers above
     * stay in effect for any key missing from the stored JSON.
     */
    public CameraHolder() {
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public String getLastSelectCameraModeStr() {
        return lastSelectCameraModeStr;
    }

    public void setLastSelectCameraModeStr(String lastSelectCameraModeStr) {
        this.lastSelectCameraModeStr = lastSelectCameraModeStr;
    }
}
