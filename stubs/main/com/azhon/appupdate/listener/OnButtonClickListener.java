// Stand-in for the app-update library's OnButtonClickListener (com.azhon.appupdate): told which
// button of the update dialog was tapped.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {

    void onButtonClick(int id);
}
