/*
 * Shares a web link to WeChat. A list dialog lets the user pick Moments or a chat, and the choice
 * builds a webpage message with the app name as title, the share text and the launcher icon as
 * thumbnail. That message goes out through the WeChat OpenSDK. The dialog cannot be cancelled by
 * back or by an outside touch. Its cancel button posts "wx_share_cancle" on RxBus instead of
 * sending anything.
 */
package com.teltedor.gkscan.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.ActivityConfigEntity;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WxShareUtils {
    public  static  void  share(final Activity acticity, String titile, String shareurl){
        // An empty URL falls back to the configured share URL, or to a fixed app page when no
        // config is loaded (activeconf() gives an empty entity until the config arrives).
        if (TextUtils.isEmpty(shareurl)){
            ActivityConfigEntity activityConfigEntity = UserInfoController.getInstance().activeconf();
            if (activityConfigEntity != null && activityConfigEntity.getData() != null){
                // Once config data exists, its share URL is used as it is, even when that value is
                // empty.
                shareurl = activityConfigEntity.getData().getShareurl() ;

            }else {
                shareurl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.teltedor.gkscan";
            }

        }
        // shareurl is reassigned above, so the anonymous callbacks need this final copy to capture
        // it.
        final String finalShareurl = shareurl;
        List<String> list = new ArrayList<>();
        list.add(acticity.getString(R.string.wx_circle));
        list.add(acticity.getString(R.string.wx_friend));
        MaterialDialogUtils.showSingleListDialog(acticity,titile,list).canceledOnTouchOutside(false).cancelable(false).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        }).positiveText(acticity.getString(R.string.cancle)).negativeText("").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The positive button carries the cancel label; it only broadcasts this event.
                RxBus.singleton().post("wx_share_cancle");

            }
        }).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The tapped item is matched by comparing its text with the same string resources
                // used to build the list; text that matches neither sends nothing.
                if (GKAppLication.getAppContext().getString(R.string.wx_circle).equals(text)){
                    String url = finalShareurl;
                    /**
                     * SDK向微信终端发起消息 调用该接口
                     */
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = url;

                    WXMediaMessage msg = new WXMediaMessage(webpageObject);

                    msg.title = GKAppLication.getAppContext().getString(R.string.app_name);
                    msg.description = GKAppLication.getAppContext().getString(R.string.share_to_friend_content);

                    Bitmap thumb = BitmapFactory.decodeResource(GKAppLication.getAppContext().getResources(), R.mipmap.ic_launcher);

                    msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction tag joins a type prefix with the current time, so each
                    // request can be told apart in WeChat's response.
                    req.transaction = "webpage" + System.currentTimeMillis() ;
                    req.message = msg;
                    // WXSceneTimeline posts to Moments; the chat branch below differs only in
                    // using WXSceneSession.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    // A new API object is created on each tap and registered with the app id
                    // before sendReq.
                    IWXAPI api = WXAPIFactory.createWXAPI(GKAppLication.getAppContext(),  "YOUR_WX_APP_ID", true);
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(req);
                }else if (GKAppLication.getAppContext().getString(R.string.wx_friend).equals(text)){
                    String url = finalShareurl;
                    /**
                     * SDK向微信终端发起消息 调用该接口
                     */
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = url;

                    WXMediaMessage msg = new WXMediaMessage(webpageObject);

                    msg.title = GKAppLication.getAppContext().getString(R.string.app_name);
                    msg.description = GKAppLication.getAppContext().getString(R.string.share_to_friend_content);

                    Bitmap thumb = BitmapFactory.decodeResource(GKAppLication.getAppContext().getResources(), R.mipmap.ic_launcher);

                    msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + System.currentTimeMillis() ;
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;

                    IWXAPI api = WXAPIFactory.createWXAPI(GKAppLication.getAppContext(), "YOUR_WX_APP_ID", true);
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(req);
                }
            }
        }).show();
    }
}
