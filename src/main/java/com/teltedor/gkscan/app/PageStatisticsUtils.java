/*
 * Singleton that records a page-visit trail as text, saves it to shared preferences and uploads it
 * with a summary of granted permissions. joinPage and quitPage append markers to an in-memory
 * builder, and savePages writes the whole builder under the PageStatistics key. checkLast reads
 * that stored trail and, if it is non-empty, hands it to uploadToServer, which sends it and then
 * blanks the stored value. The builder itself is never cleared here, so each save holds the full
 * trail since the instance was created.
 */
package com.teltedor.gkscan.app;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 页面统计信息
 */
public class PageStatisticsUtils implements OnSuccessAndFaultListener {

    public final static String PageStatistics="PageStatistics";


    private static volatile PageStatisticsUtils instance = null;

    private PageStatisticsUtils() { }

    public static PageStatisticsUtils getInstance() {
        if (instance == null) {
            synchronized (PageStatisticsUtils.class) {
                if (instance == null) {
                    instance = new PageStatisticsUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Public and unsynchronised; for example joinPage("A"), joinPage("B"), quitPage("B") gives
     * "->A->B-<B".
     */
    public  StringBuilder mStringBuilder=new StringBuilder();
    public void joinPage(String name){
        mStringBuilder.append("->"+name);

    }

    public void quitPage(String name){
        mStringBuilder.append("-<"+name);

    }

    public void savePages(){
        // Replaces any previously stored trail rather than appending to it.
        SharedPreferencesHelper.getInstance().put(PageStatistics,mStringBuilder.toString());


    }
    public String getPages(){
       // Returns "" when nothing is stored; the cast requires the stored value to be a String.
       return (String) SharedPreferencesHelper.getInstance().get(PageStatistics,"");


    }

    public void uploadToServer(Context context,String page){
        // A null or empty trail sends nothing and leaves the stored value untouched.
        if (TextUtils.isEmpty(page)){return;}
        StringBuilder permissionStringBuilder=new StringBuilder();
        // With a null context the permission summary is sent as an empty string.
        if (null!=context){
            // Produces text such as "读取设备：true-读取存储：false-写入存储：false-相机权限：true".
            permissionStringBuilder.append("读取设备："+ EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE));
            permissionStringBuilder.append("-读取存储："+ EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE));
            permissionStringBuilder.append("-写入存储："+ EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            permissionStringBuilder.append("-相机权限："+ EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA));
        }

        // Task id 1000 is passed back to onSuccess or onFault, and both of those are empty.
        BasicSubscribe.pageStatisticsUpload(page, permissionStringBuilder.toString(),new OnSuccessAndFaultSub(1000,this, String.class));
        // The stored trail is blanked as soon as the request is issued, without waiting for its
        // result.
        SharedPreferencesHelper.getInstance().put(PageStatistics,"");

    }


    public void checkLast(Context context){
        String  last=getPages();
        if (!TextUtils.isEmpty(last)){
            uploadToServer(context,last);
        }

    }

    @Override
    public void onSuccess(int taskId, Object obj) {

    }

    @Override
    public void onFault(int taskId, String message) {

    }
}
