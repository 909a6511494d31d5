/*
 * Routes a list of image file paths to a share target chosen by a SHARE_MEDIA value. shareImg
 * hands the list to shareImgs, which copies it and builds one ShareBuilder per call with the IMAGE
 * type. That builder then runs its target-specific method, or shows its popup for MORE.
 * shareImgOnUM instead sends a single image through the Umeng ShareAction. It decodes the image to
 * a Bitmap and releases that bitmap in each final callback.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltedor.gkscan.ui.base.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ImgSharer {

    /**
     * @param share_media {@link com.umeng.socialize.bean.SHARE_MEDIA}
     */
    public static void shareImg(Activity activity, List<String> imgList, SHARE_MEDIA share_media) {
        if (imgList == null || imgList.size() < 0) {
            return;
        }
        shareImgs(activity, imgList, share_media);
    }

    private static void shareImgs(Activity activity, List<String> imgList, SHARE_MEDIA share_media) {
        // A fresh list, so later changes to the caller's list do not alter what the builder turns
        // into content URIs.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            list.add(imgList.get(i));
        }
        // Media values other than these five cases share nothing and show no message.
        switch (share_media) {
            case DINGTALK:
                ShareBuilder.init(activity).shareType(ShareContentType.IMAGE).filePathList(list).shareToDing(activity);
                break;
            case QQ:
                ShareBuilder.init(activity).shareType(ShareContentType.IMAGE).filePathList(list).shareToQQ(activity);
                break;
            case WEIXIN:
                ShareBuilder.init(activity).shareType(ShareContentType.IMAGE).filePathList(list).shareToWeixin(activity);
                break;
            case EMAIL:
                ShareBuilder.init(activity).shareType(ShareContentType.IMAGE).filePathList(list).shareToEmail(activity);
                break;
            case MORE:
                ShareBuilder.init(activity).shareType(ShareContentType.IMAGE).filePathList(list).showPopupWindow();
                break;
        }
    }

    private static void shareSingleImg(BaseActivity activity, final String imgPath, SHARE_MEDIA share_media) {
        shareImgOnUM(activity, imgPath, share_media);
    }

    private static void shareImgOnUM(BaseActivity activity, String imgPath, SHARE_MEDIA media) {
        // MORE bypasses Umeng and opens the builder's popup with a one-path list, the same popup
        // the multi-image route uses.
        if (media == SHARE_MEDIA.MORE) {
            ArrayList<String> list = new ArrayList<>();
            list.add(imgPath);
            ShareBuilder.init(activity).shareType(ShareContentType.IMAGE).filePathList(list).showPopupWindow();
        } else {
            // decodeFile returns null when the file cannot be decoded, which is why each callback
            // below checks for null before recycling.
            final Bitmap bitmap = BitmapFactory.decodeFile(imgPath);//图片
            UMImage image = new UMImage(activity, bitmap);
            // The same bitmap also serves as the thumbnail, so one decode backs both images.
            image.setThumb(new UMImage(activity, bitmap));
            new ShareAction(activity).setPlatform(media)
                    .withMedia(image)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            // The bitmap is released only on result, error or cancel; onStart
                            // leaves it alone because the share is still using it then.
                            if (bitmap != null)
                                bitmap.recycle();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            if (bitmap != null)
                                bitmap.recycle();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            if (bitmap != null)
                                bitmap.recycle();
                        }
                    }).share();
        }

    }

}
