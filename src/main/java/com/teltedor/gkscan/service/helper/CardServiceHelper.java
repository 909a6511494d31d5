/*
 * Lazily created, process-wide holder through which two byte arrays and a ParentInfo pass between
 * threads; volatile fields make each write visible to another thread's next read.
 */
package com.teltedor.gkscan.service.helper;

import com.teltedor.gkscan.model.ParentInfo;

/**
 * 证件照正反面数据的中转，CardService 从这里取正面、等待反面
 */
public class CardServiceHelper {
    /**
     * volatile lets the double-checked getInstance hand out only a fully built object to threads
     * that skip the lock.
     */
    private static volatile CardServiceHelper instance;

    // CardService polls data2 from its worker thread.
    private volatile byte[] data1;
    private volatile byte[] data2;
    private volatile ParentInfo parentInfo;

    private CardServiceHelper() {
    }

    public static CardServiceHelper getInstance() {
        if (instance == null) {
            synchronized (CardServiceHelper.class) {
                if (instance == null) {
                    instance = new CardServiceHelper();
                }
            }
        }
        return instance;
    }

    public byte[] getData1() {
        return data1;
    }

    /**
     * The array itself is stored, not a copy, so later changes by the caller show through.
     */
    public void setData1(byte[] data1) {
        this.data1 = data1;
    }

    public byte[] getData2() {
        return data2;
    }

    public void setData2(byte[] data2) {
        this.data2 = data2;
    }

    public ParentInfo getParentInfo() {
        return parentInfo;
    }
}
