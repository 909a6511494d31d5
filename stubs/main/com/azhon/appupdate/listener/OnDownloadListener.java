// Stand-in for the app-update library's OnDownloadListener (com.azhon.appupdate): the progress of an
// apk download.
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {

    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void error(Exception e);
}
