/*
 * Names service task steps, each with an int value that getValue returns. The values are not
 * unique, so a value cannot be mapped back to one constant.
 */
package com.teltedor.gkscan.service;

import java.io.Serializable;

public enum TaskName implements Serializable {
    ServiceStart(0),
    CompressFile(1),
    /**
     * Reads CompressFile's value while the enum is being built; this works because CompressFile is
     * constructed first, so both return 1.
     */
    CompressFile_FindEdge(CompressFile.getValue()),
    DataToFile_SRC(2),
    DataToFile_THUMB(3),
    /**
     * Shares value 1 with CompressFile. In the same way DataToFile_SRC and FileToFile_SRC share 2,
     * DataToFile_THUMB and FileToFile_THUMB share 3, and Rotate and RotateCamera share 8.
     */
    FileToFile(1),
    FileToFile_SRC(2),
    FileToFile_THUMB(3),
    Crop_Thumb(4),
    Crop_Bitmap(5),
    FindEdge(6),
    EdgeFinded(7),
    Rotate(8),
    RotateCamera(8),
    Fliter(9),
    CropFile(10),
    Youtu(11),
    Save(12),

    CloseService(100),

    CleanTempFloder(110),

    CleanInvalidDaoEntity(120);
    ;

    private int valve;

    TaskName(int v) {
        this.valve = v;
    }

    public int getValue() {
        return valve;
    }
}
