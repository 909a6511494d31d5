package com.teltedor.gkscan.model.rxHolder;

/**
 * Bus event of the user state: 1000 logged in, 2000 third-party login done, 5000 logged out or
 * updated.
 */
public class RxUserStateHolder {

    public int type;

    public RxUserStateHolder(int type) {
        this.type = type;
    }
}
