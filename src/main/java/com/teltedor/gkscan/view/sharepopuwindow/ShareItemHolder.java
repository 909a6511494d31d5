/*
 * Holds one share target: the package and activity class that a share intent is sent to, plus the
 * label and icon shown for it in the list. Two holders are equal when their package and class
 * names match, whatever their title or icon, so a list lookup or removal finds an entry built by a
 * later package query.
 */
package com.teltedor.gkscan.view.sharepopuwindow;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ShareItemHolder implements Serializable {
    public String title;
    public String packageName;
    public String clsName;
    public Drawable drawable;

    public ShareItemHolder(String packageName, String title, String clsName,Drawable drawable) {
        this.title = title;
        this.clsName = clsName;
        this.packageName = packageName;
        this.drawable = drawable;

    }

    public ShareItemHolder() {
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (obj instanceof ShareItemHolder) {
                ShareItemHolder other = (ShareItemHolder) obj;
                if (other.clsName.equals(clsName) && other.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with a null name counted as zero, so
        // equal holders hash alike.
        int result = packageName != null ? packageName.hashCode() : 0;
        return 31 * result + (clsName != null ? clsName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ShareItemHolder{" +
                "title='" + title + '\'' +
                ", packageName='" + packageName + '\'' +
                ", clsName='" + clsName + '\'' +
                ", drawable=" + drawable +
                '}';
    }
}
