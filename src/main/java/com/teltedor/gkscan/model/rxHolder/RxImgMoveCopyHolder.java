package com.teltedor.gkscan.model.rxHolder;

/**
 * Bus event of a move or copy of images; type 0 means the moved images left the recycle bin.
 */
public class RxImgMoveCopyHolder {

    public int type;

    public RxImgMoveCopyHolder(int type) {
        this.type = type;
    }
}
