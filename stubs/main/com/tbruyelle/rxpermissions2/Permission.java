// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2): the outcome of asking for
// one permission, or for several combined (granted only when every one was).
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
