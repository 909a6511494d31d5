/*
 * Keeps a card's front and back images in one process-wide object, tracks how far the two-sided
 * capture has got, and draws both sides onto one white A4-sized page. Callers first pass a context
 * and an optional progress listener to setInit. They then set the front image, then the back
 * image; setBackBitmapData refuses to run before a usable front image exists. getCombBitmap draws
 * whatever is stored at that moment, and recycler releases the images and resets the state to 0.
 */
package com.teltedor.gkscan.netNew.youtu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.service.YoutuService;
import com.teltedor.gkscan.ui.view.RectView;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CardTypeHelper;

public class CardHelper {
    /**
     * Created on first use in getInstance; volatile so the double-checked locking there hands
     * other threads a fully constructed object.
     */
    private static volatile CardHelper instance;

    private Context mContext;

    /**
     * 0、初始化状态
     * 1、正面照
     * 2、反面照
     */
    private int mIDCardStates = 0;


    /**
     * Pixel size of the composed page; the slot fractions below are multiplied by these.
     */
    public static final int A4_W = 1240;
    public static final int A4_H = 1754;

    /**
     * Front slot edges as page fractions: with 1240 by 1754 the int casts truncate to the
     * rectangle (370, 457)-(869, 773), 499 by 316 pixels.
     */
    public static final float frontTop = 0.26087f;
    public static final float frontBottom = 0.44120f;
    public static final float frontLeft = 0.29840f;
    public static final float frontRight = 0.70159996f;

    /**
     * Same columns as the front slot but lower: 1754 * 0.558776 and 1754 * 0.73913 truncate to
     * rows 980 and 1296, about 207 pixels below the front slot.
     */
    public static final float backTop = 0.558776f;
    public static final float backBottom = 0.73913f;
    public static final float backLeft = 0.29840f;
    public static final float backRight = 0.70159996f;

    /**
     * otherBitmap is a separate slot that getCombBitmap never draws.
     */
    private Bitmap frontBitmap, backBitmap, otherBitmap;
    /**
     * Set to 1 by both side setters and to the caller's value by setOtherBitmap, so getType
     * reports whichever was set last.
     */
    private int mType;

    public ImgDaoEntity getImgDaoEntity() {
        return mImgDaoEntity;
    }

    public void setImgDaoEntity(ImgDaoEntity mImgDaoEntity) {
        this.mImgDaoEntity = mImgDaoEntity;
    }

    private ImgDaoEntity mImgDaoEntity;
    private TwoBitmapBack mTwoBitmapBack;

    private CardHelper() {
    }

    public static CardHelper getInstance() {
        if (instance == null) {
            synchronized (CardHelper.class) {
                if (instance == null) {
                    instance = new CardHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Both side setters pass the context stored here to CardTypeHelper, so this must run before
     * them.
     */
    public void setInit(final Context context, RectView layRegion, TwoBitmapBack twoBitmapBack) {
        this.mContext = context;
        this.mTwoBitmapBack = twoBitmapBack;
    }

    public Bitmap getCombBitmap() {

        Bitmap result = Bitmap.createBitmap(A4_W, A4_H, Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(result);
        Paint paint = new Paint();
        // An ARGB_8888 bitmap starts fully transparent, so this white fill gives the page an
        // opaque background around the cards.
        finalCanvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);

        Rect dstRect = new Rect((int) (A4_W * frontLeft), (int) (A4_H * frontTop), (int) (A4_W * frontRight), (int) (A4_H * frontBottom));

        // A missing or recycled side is left blank, so a page can be built after only the front is
        // set.
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            // The source rectangle covers the whole image, so it is stretched to fill the slot
            // whatever its aspect ratio.
            Rect srcRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
            finalCanvas.drawBitmap(frontBitmap, srcRect, dstRect, paint);
        }

        dstRect = new Rect((int) (A4_W * backLeft), (int) (A4_H * backTop), (int) (A4_W * backRight), (int) (A4_H * backBottom));

        if (backBitmap != null && !backBitmap.isRecycled()) {
            Rect srcRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
            finalCanvas.drawBitmap(backBitmap, srcRect, dstRect, paint);
        }

        return result;
    }

    public int cardStatus() {
        return mIDCardStates;
    }

    public Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    /**
     * Frees the old front image first, then stores CardTypeHelper's processed result rather than
     * the bitmap passed in, and marks the state as front set.
     */
    public void setFrontBitmapData(Bitmap bitmap) {
        if (frontBitmap != null)
            BitmapUtils.destroyBitmap(frontBitmap);
        mType = 1;
        frontBitmap = CardTypeHelper.getInstance().getCardBitmap(mContext, 1, bitmap, false);
        mIDCardStates = 1;
    }

    public Bitmap getOtherBitmap() {
        return otherBitmap;
    }

    public void setOtherBitmap(int type, Bitmap bitmap) {
        // Bitmap.copy makes a new mutable bitmap, so the caller may recycle its own afterwards.
        otherBitmap = bitmap.copy(bitmap.getConfig(), true);
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmapData(Bitmap bitmap) {
        // Set before the check, so mType changes even when the method throws.
        mType = 1;

        if (frontBitmap == null || frontBitmap.isRecycled()) {
            throw new RuntimeException("请先设置正面图");
        }
        // The listener gets 0 before the back image is processed and 1 once it is stored, both
        // times with empty path strings.
        if (mTwoBitmapBack != null) {
            mTwoBitmapBack.saving(0, "", "");
        }
        if (this.backBitmap != null)
            BitmapUtils.destroyBitmap(this.backBitmap);
        backBitmap = CardTypeHelper.getInstance().getCardBitmap(mContext, 1, bitmap, false);
        // setFrontBitmapData moves this back to 1 and recycler moves it to 0.
        mIDCardStates = 2;


        if (mTwoBitmapBack != null) {
            mTwoBitmapBack.saving(1, "", "");
        }

    }


    // Type 0 means no recognition is needed
    public void youtuOcr(Context mContext, int type, ImgDaoEntity mImgDaoEntity) {
        if (type != 0) {
            Intent intent = new Intent(mContext, YoutuService.class);

            // The record reaches the service only through this singleton's field; the Intent
            // carries no extras.
            CardHelper.getInstance().setImgDaoEntity(mImgDaoEntity);

            // The mContext parameter shadows the field, so the service is started from the
            // caller's context.
            mContext.startService(intent);
        }
    }

    /**
     * The fields are not set to null here, so the getters still return the same objects
     * afterwards; mType is left unchanged.
     */
    public void recycler() {
        BitmapUtils.destroyBitmap(frontBitmap);
        BitmapUtils.destroyBitmap(backBitmap);
        BitmapUtils.destroyBitmap(otherBitmap);
        mIDCardStates = 0;
    }


    public interface TwoBitmapBack {
        void saving(int orcStates, String frontPath, String backPath);
    }

}
