/*
 * Shares text to a chosen target, either as a plain string or as a .txt file built from selected
 * image entries. For a plain string, most targets get a share action, while QQ gets a send intent
 * aimed directly at one of its activities. For a list of entries, the code first writes one text
 * file through PDForTXTUtils and names it with the current time. It then passes the file path to
 * ShareBuilder, or to the WeChat SDK for WEIXIN. An IOException on that file path shows a toast.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.PDForTXTUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TxtSharer {

    public static void shareTxt(Activity context,String txt, SHARE_MEDIA shareMedia) {
        // The MORE case and the default branch run the same share action; QQ is the only target
        // handled differently.
        switch (shareMedia){
            case MORE:
                new ShareAction(context)
                        .withText(txt)
                        .setPlatform(shareMedia)
                        .share();
                break;
            case QQ:
                    shareStrToQQ(context,txt);
                break;
            default:
                new ShareAction(context)
                        .withText(txt)
                        .setPlatform(shareMedia)
                        .share();
                break;
        }

    }
    /**
     * The intent names a specific component, so on a device without that app installed,
     * startActivity throws ActivityNotFoundException.
     */
    private static void shareStrToQQ(Activity context,String txt){
        String shareAgent = "分享";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareAgent);

        intent.putExtra(Intent.EXTRA_TEXT, txt);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //直接启动QQ的分享页面
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        context.startActivity(intent);
    }

    public static void shareTxt(Activity context, List<ImgDaoEntity> checkedList, SHARE_MEDIA shareMedia) {
        // A null or empty list returns without creating a file.
        if (checkedList==null||checkedList.isEmpty())return;
        try{
            // Using the millisecond timestamp as the file name gives each share a new file name.
            String documentname = ""+System.currentTimeMillis();
            String txtPath = PDForTXTUtils.createMoreTxt(context,documentname,checkedList);
            // For any target other than these five, the file is created and then nothing else
            // happens.
            switch (shareMedia){
                case MORE:
                    List<String> fileListM = new ArrayList<>();
                    fileListM.add(txtPath);
                    ShareBuilder.init(context)
                            .shareType(ShareContentType.TEXT)
                            .filePathList(fileListM)
                            .showPopupWindow();
                    break;

                case QQ:
                        shareFileToQq(context,txtPath);
                    break;

                case WEIXIN:
                        // The WeChat title uses a second, fresh timestamp, so it can differ from
                        // the name of the file on disk.
                        shareFileToWx(System.currentTimeMillis()+".txt",txtPath);
                    break;
                case DINGTALK:
                    shareFileToDing(context,txtPath);
                    break;
                // Same as MORE, except the list goes to shareToEmail instead of the popup.
                case EMAIL:
                    List<String> fileListE = new ArrayList<>();
                    fileListE.add(txtPath);
                    ShareBuilder.init(context)
                            .shareType(ShareContentType.TEXT)
                            .filePathList(fileListE)
                            .shareToEmail(context);
                    break;
            }
        }catch(IOException e1){
            ToastUtils.showNormal("分享失败");
            e1.printStackTrace();
        }

    }

    /**
     * 分享文档到钉钉
     */
    private static void shareFileToDing(Activity context, String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        ShareBuilder.init(context)
                .shareType("*/*")
                .filePathList(list)
                .shareToDing(context);
    }

    private static void shareFileToQq(Activity context, String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        ShareBuilder.init(context)
                .shareType("*/*")
                .filePathList(list)
                .shareToQQ(context);
    }

    /**
     * Reads the whole file into memory and sends both its bytes and its path as a file message to
     * a chat session. The transaction is a timestamp. The API object is created with signature
     * checking on and is registered on every call, before sendReq.
     */
    private static void shareFileToWx(String string,String path) {
        WXFileObject fileObject = new WXFileObject();
        fileObject.fileData = inputStreamToByte(path);
        fileObject.filePath = path;

        WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);
        mediaMessage.title = string;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(GKAppLication.getAppContext(), "WX_APP_ID_PLACEHOLDER", true);

        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        iwxapi.sendReq(req);
    }
    /*
    转byte
     */
    private static byte[] inputStreamToByte(String str) {
        try{
            FileInputStream fs = new FileInputStream(str);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = fs.read())!=-1){
                outStream.write(ch);
            }
            fs.close();
            byte imgData[] = outStream.toByteArray();
            outStream.close();
            return imgData;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
