package com.teltedor.gkscan.model.rxHolder;

/**
 * Bus event of the recycle-bin selection; type 1 when something is selected, 0 when nothing is.
 */
public class RxRecyclerListSelectHolder {

    public int type;

    public RxRecyclerListSelectHolder(int type) {
        this.type = type;
    }
}
