/*
 * Builds A4-proportioned page bitmaps from stored scan images, and stamps tiled diagonal text
 * watermarks onto bitmaps. Each jigsaw method reads the file named by an entry's getUsefulImg
 * path. It draws that image into fixed fractions of a white page, then stretches the optional
 * needOverBp over the whole page, so the overlay ends on top. The watermark_bitmap overloads all
 * lead to the Bitmap/String[] form, which copies the input, runs canvasWaterMark on the copy and
 * then passes the original to BitmapUtils.destroyBitmap.
 */
package com.teltedor.gkscan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.itextpdf.text.PageSize;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片拼接和水印工具。
 * <p>
 * 拼接页面按 A4 的宽高比例生成，以高度 4677 像素为基准计算宽度。
 */
public class JigsawUtils {
    /**
     * Page height for the single- and two-image layouts; the width below scales it by A4 width
     * over height, which for iText's 595 by 842 point A4 gives (int)(595 * 4677 / 842) = 3305
     * pixels.
     */
    public static final int height_mid = 4677;
    //按照 A4 的宽高比例来定
    public static final int width_mid = (int) (PageSize.A4.getWidth() * height_mid / PageSize.A4.getHeight());
    /**
     * Same dimensions as the mid pair; only jigsaw_NxN reads the big constants.
     */
    public static final int height_big = 4677;
    public static final int width_big = (int) (PageSize.A4.getWidth() * height_big / PageSize.A4.getHeight());

    //设计稿中    1440*1080
    public static final int WaterMarkW = 1080;
    /**
     * Reference size for text scaling: a landscape canvas divides its width by 1080, a portrait
     * one divides its height by 1440.
     */
    public static final int WaterMarkH = 1440;
    /**
     * Negative degrees turn counterclockwise on an Android Canvas, so the text rises from lower
     * left to upper right.
     */
    public static final int Degress = -45;
    /**
     * Text size in sp, converted by Utils.sp2px and then multiplied by the canvas density factor.
     */
    public static final int FontSize = 20;

    /**
     * Tiles the text on a rotated scratch square, then copies its centre onto canvas. text needs
     * at least one element, because text[0] is read unconditionally.
     */
    private static void canvasWaterMark(Canvas canvas, String[] text) {
        Paint paint = new Paint();
        // Black at alpha 0x50, so the text is translucent.
        paint.setColor(0x50000000);
        paint.setAntiAlias(true);

        // Scales by the longer side: a 2160×1440 canvas gives density 2160/1080 = 2, so the text
        // is twice sp2px(20).
        if (canvas.getWidth() > canvas.getHeight()) {
            float density = canvas.getWidth() * 1.0f / WaterMarkW;
            paint.setTextSize(Utils.sp2px(FontSize) * density);
        } else {
            float density = canvas.getHeight() * 1.0f / WaterMarkH;
            paint.setTextSize(Utils.sp2px(FontSize) * density);
        }


        // A square of side width + height covers the rotated window. The canvas's half-diagonal is
        // at most half that sum, which is the square's inscribed radius, so every pixel copied
        // back lies in the drawn area. A 1000×2000 canvas allocates a 3000×3000 scratch bitmap.
        int max = canvas.getWidth() + canvas.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_4444);
        Canvas canvas2 = new Canvas(bitmap);


        int width = canvas2.getWidth();
        int height = canvas2.getHeight();


        int centerX = width / 2;
        int centerY = height / 2;


        canvas2.save();
        canvas2.rotate(Degress, centerX, centerY);
        // 水平间距只按第一行文字的宽度计算
        float swidth = paint.measureText(text[0]) + paint.measureText("间隔");
        // Each row block advances two text heights; the first baseline sits one text height plus
        // 10 pixels from the top.
        int sheight = (int) (paint.getTextSize() * 2);
        int row = 0;
        int yYpixelOffset = (int) (paint.getTextSize() + 10);
        while (yYpixelOffset <= height) {
            // Staggers rows by thirds of the pitch: row 0 starts at 0, row 1 at -swidth/3, row 2
            // at -2·swidth/3, and the pattern repeats from row 3.
            float fromX = (1.0f * (row++)) % 3 * swidth / 3;
            LogUtils.e("fromX", "fromX --- " + fromX);
            // Starting at -fromX keeps the left edge of a shifted row filled.
            for (float x = -fromX; x < width; x += swidth) {
                int temp_tt = 0;
                for (String title : text) {
                    canvas2.drawText(title, x, yYpixelOffset + temp_tt, paint);
                    // Lines within one block are one text height apart; rows are two text heights
                    // apart.
                    temp_tt = temp_tt + (int) paint.getTextSize();
                }
            }
            yYpixelOffset += sheight;
        }

        canvas2.restore();
        // Copies the centred, canvas-sized window of the square. For a 1000×2000 canvas the centre
        // is at 1500, so src spans x 1000..2000 and y 500..2500.
        Rect src = new Rect(centerX - canvas.getWidth() / 2, centerY - canvas.getHeight() / 2, centerX + canvas.getWidth() / 2, centerY + canvas.getHeight() / 2);
        Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
        // The scratch bitmap is only reachable inside this method, so it is recycled before
        // returning.
        bitmap.recycle();
    }

    /**
     * 在原图的副本上绘制水印，不会对原图进行裁切，原图会被回收
     *
     * @param bitmap      原图
     * @param text        水印文字，每个元素一行
     * @param needBaseImg 是否在副本上再绘制一次底图
     * @return 带水印的图片，参数无效时为 null
     */
    public static Bitmap watermark_bitmap(Bitmap bitmap, String[] text, boolean needBaseImg) {
        if (text == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        // Drawing needs a mutable bitmap, and the original is destroyed below, so the method works
        // on a copy. ARGB_4444 keeps an alpha channel, so a transparent input stays transparent
        // between the text.
        Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        Canvas canvas2 = new Canvas(bitmap1);
        if (needBaseImg) {
            canvas2.drawBitmap(bitmap1, null, new Rect(0, 0, W, H), null);
        }
        canvasWaterMark(canvas2, text);
        // Runs only after the copy exists; callers should treat the bitmap they passed in as
        // consumed.
        BitmapUtils.destroyBitmap(bitmap);
        return bitmap1;

    }

    /**
     * 创建指定大小的透明水印图。请注意图片的大小，尺寸过大会占用较多内存
     *
     * @param W    宽度
     * @param H    高度
     * @param text 水印文字
     * @return 水印图片
     */
    public static Bitmap watermark_bitmap(int W, int H, String[] text) {
        // Memory peaks with this blank bitmap, its copy and canvasWaterMark's (W+H)² scratch
        // square. For 1000×1000 the square alone is 2000×2000 ARGB_4444, about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_4444);
        return watermark_bitmap(bitmap, text, false);
    }

    /**
     * @param needBaseImg 是否在副本上再绘制一次底图
     * @param text        单行水印文字
     * @return 带水印的图片
     */
    public static Bitmap watermark_bitmap(Bitmap bitmap, String text, boolean needBaseImg) {
        // The single line becomes a one-element array, so it is drawn as a one-line block.
        return watermark_bitmap(bitmap, new String[]{text}, needBaseImg);
    }



    /**
     * Makes one page per entry. The image is stretched, not aspect-fitted, into x 20%..80% and y
     * 8.75%..91.25%, which is 661..2644 by 409..4268 on a 3305×4677 page. An unreadable file still
     * yields a white page; a null or empty list returns null.
     */
    public static List<Bitmap> jigsaw_DriverLicense(List<ImgDaoEntity> imgDaoEntities, Bitmap needOverBp) {
        if (imgDaoEntities != null && imgDaoEntities.size() > 0) {
            int widthBigCopy = width_mid;
            List<Bitmap> jigsawbps = new ArrayList<>();
            for (int i = 0; i < imgDaoEntities.size(); i++) {
                // RGB_565 has no alpha channel, so the page is opaque at two bytes per pixel.
                Bitmap imgBitemp = Bitmap.createBitmap(widthBigCopy, height_mid, Bitmap.Config.RGB_565);
                Canvas mCanvas = new Canvas(imgBitemp);
                mCanvas.drawColor(Color.WHITE);
                String userfullImg = imgDaoEntities.get(i).getUsefulImg();
                Bitmap templetBp = BitmapFactory.decodeFile(userfullImg);
                if (templetBp != null)
                    mCanvas.drawBitmap(templetBp, null, new RectF(widthBigCopy * 0.2f, height_mid * 0.0875f, widthBigCopy * 0.8f, height_mid * 0.9125f), null);
                if (needOverBp != null && !needOverBp.isRecycled())
                    mCanvas.drawBitmap(needOverBp, null, new Rect(0, 0, widthBigCopy, height_mid), null);
                // The decoded source is released once drawn; only the page bitmaps are returned.
                BitmapUtils.destroyBitmap(templetBp);
                jigsawbps.add(imgBitemp);
            }
            return jigsawbps;
        }
        return null;
    }

    /**
     * Same box, overlay and null/empty handling as jigsaw_DriverLicense.
     */
    public static List<Bitmap> jigsaw_Bizlicense(List<ImgDaoEntity> imgDaoEntities, Bitmap needOverBp) {
        if (imgDaoEntities != null && imgDaoEntities.size() > 0) {
            int widthBigCopy = width_mid;
            List<Bitmap> jigsawbps = new ArrayList<>();
            for (int i = 0; i < imgDaoEntities.size(); i++) {
                Bitmap imgBitemp = Bitmap.createBitmap(widthBigCopy, height_mid, Bitmap.Config.RGB_565);
                Canvas mCanvas = new Canvas(imgBitemp);
                mCanvas.drawColor(Color.WHITE);
                String userfullImg = imgDaoEntities.get(i).getUsefulImg();
                Bitmap templetBp = BitmapFactory.decodeFile(userfullImg);
                if (templetBp != null)
                    mCanvas.drawBitmap(templetBp, null, new RectF(widthBigCopy * 0.2f, height_mid * 0.0875f, widthBigCopy * 0.8f, height_mid * 0.9125f), null);
                if (needOverBp != null && !needOverBp.isRecycled())
                    mCanvas.drawBitmap(needOverBp, null, new Rect(0, 0, widthBigCopy, height_mid), null);
                BitmapUtils.destroyBitmap(templetBp);
                jigsawbps.add(imgBitemp);
            }
            return jigsawbps;
        }
        return null;
    }


    /**
     * Draws one smaller image per page in x 28.91%..69.88% and y 40.5975%..59.4025%. The vertical
     * fractions sum to 1, so the box is vertically centred and about 880 pixels tall.
     */
    public static List<Bitmap> jigsaw_1(List<ImgDaoEntity> imgDaoEntities, Bitmap needOverBp) {
        if (imgDaoEntities != null && imgDaoEntities.size() > 0) {
            int widthBigCopy = width_mid;
            List<Bitmap> jigsawbps = new ArrayList<>();
            for (int i = 0; i < imgDaoEntities.size(); i++) {
                Bitmap imgBitemp = Bitmap.createBitmap(widthBigCopy, height_mid, Bitmap.Config.RGB_565);
                Canvas mCanvas = new Canvas(imgBitemp);
                mCanvas.drawColor(Color.WHITE);
                String userfullImg = imgDaoEntities.get(i).getUsefulImg();
                Bitmap templetBp = BitmapFactory.decodeFile(userfullImg);
                if (templetBp != null)
                    mCanvas.drawBitmap(templetBp, null, new RectF(widthBigCopy * 0.2891f, height_mid * 0.405975f, widthBigCopy * 0.6988f, height_mid * 0.594025f), null);
                if (needOverBp != null && !needOverBp.isRecycled())
                    mCanvas.drawBitmap(needOverBp, null, new Rect(0, 0, widthBigCopy, height_mid), null);
                BitmapUtils.destroyBitmap(templetBp);
                jigsawbps.add(imgBitemp);
            }
            return jigsawbps;
        }
        return null;
    }

    /**
     * Places two entries per page, top then bottom, so 5 entries give 3 pages with the last bottom
     * slot empty. An empty list returns an empty list, and a null entry or unreadable file leaves
     * its slot blank.
     */
    public static List<Bitmap> jigsaw_2(List<ImgDaoEntity> imgDaoEntities, Bitmap needOverBp) {
        if (imgDaoEntities == null) {
            return null;
        }
        int widthBigCopy = width_mid;
        List<Bitmap> jigsawbps = new ArrayList<>();
        for (int i = 0; i < imgDaoEntities.size(); i += 2) {
            // 每页上下各放一张图片
            Bitmap imgBitemp = Bitmap.createBitmap(widthBigCopy, height_mid, Bitmap.Config.RGB_565);
            Canvas mCanvas = new Canvas(imgBitemp);
            mCanvas.drawColor(Color.WHITE);
            if (i < imgDaoEntities.size()) {
                ImgDaoEntity imgDaoEntity = imgDaoEntities.get(i);
                if (imgDaoEntity != null) {
                    String userfullImg = imgDaoEntity.getUsefulImg();
                    Bitmap templetBp = BitmapFactory.decodeFile(userfullImg);
                    if (templetBp != null && !templetBp.isRecycled()) {
                        mCanvas.drawBitmap(templetBp, null, new RectF(widthBigCopy * 0.2891f, height_mid * 0.2393f, widthBigCopy * 0.6988f, height_mid * 0.42735f), null);
                        BitmapUtils.destroyBitmap(templetBp);
                    }
                }

            }
            if (i + 1 < imgDaoEntities.size()) {
                ImgDaoEntity imgDaoEntity = imgDaoEntities.get(i + 1);
                if (imgDaoEntity != null) {
                    String userfullImg = imgDaoEntity.getUsefulImg();
                    Bitmap templetBp = BitmapFactory.decodeFile(userfullImg);
                    if (templetBp != null && !templetBp.isRecycled()) {
                        // The bottom slot spans 56.41%..76.068% of the height, below the top
                        // slot's 23.93%..42.735%.
                        mCanvas.drawBitmap(templetBp, null, new RectF(widthBigCopy * 0.2891f, height_mid * 0.5641f, widthBigCopy * 0.6988f, height_mid * 0.76068f), null);
                        BitmapUtils.destroyBitmap(templetBp);
                    }
                }
            }
            if (needOverBp != null && !needOverBp.isRecycled())
                mCanvas.drawBitmap(needOverBp, null, new Rect(0, 0, widthBigCopy, height_mid), null);
            jigsawbps.add(imgBitemp);

        }
        return jigsawbps;
    }


    /**
     * 创建 h 行 w 列的表格拼图，图片按比例缩放后居中放在各自的格子里
     * 纸张高度 4677
     * 纸张宽度 4677 * PageSize.A4.getWidth() / PageSize.A4.getHeight();
     *
     * @param bigImgDatas 表格中的图片资源 如果数据不够，最后一页会出现空白表格
     * @param h           n行
     * @param w           n列
     * @param needOverBp  覆盖在每页上的图片，可为 null
     * @return 返回拼图列表
     */
    public static List<Bitmap> jigsaw_NxN(ArrayList<ImgDaoEntity> bigImgDatas, int h, int w, Bitmap needOverBp) {
        if (bigImgDatas == null) {
            return null;
        }
        // h and w must be positive: with either at 0 the inner loops consume no entries and the
        // page loop never ends.
        int widthCopy = width_big;
        int heightCopy = height_big;
        // Each axis has one more 3% gap than cells. For a 2×2 grid, splite_w ≈ 99.15 and bitw =
        // (3305 − 3·99.15)/2 ≈ 1503.8, while splite_h ≈ 140.3 and bith ≈ 2128.0.
        float splite_w = widthCopy * 0.03f;//表格间隔
        float bitw = (widthCopy - splite_w * (w + 1)) / w;
        float splite_h = (float) (heightCopy * 0.03f);
        float bith = (float) ((heightCopy - splite_h * (h + 1)) / h);

        List<Bitmap> jigsawbps = new ArrayList<>();
        int dataIndex = 0;
        // Each pass builds one ARGB_8888 page and consumes up to h·w entries.
        while (dataIndex < bigImgDatas.size()) {
            Bitmap bigBigBitemp = Bitmap.createBitmap(width_big, height_big, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBigBitemp);
            bigCanvas.drawColor(Color.WHITE);
            for (int y = 0; y < h; y++) {

                for (int x = 0; x < w; x++) {
                    // The break leaves only this row; later rows hit the same check at once, so
                    // the rest of the page stays white.
                    if (dataIndex >= bigImgDatas.size()) {
                        break;
                    }
                    ImgDaoEntity imageEntity = bigImgDatas.get(dataIndex++);
                    // A null entry still uses up its cell, leaving a gap in the grid.
                    if (imageEntity == null) {
                        continue;
                    }
                    try {
                        // Asks Compressor for a bitmap limited to the cell's width and height at
                        // JPEG quality 77.
                        Bitmap templet_nxn = new Compressor(GKAppLication.getAppContext())
                                .setMaxWidth((int) bitw)
                                .setMaxHeight((int) bith)
                                .setQuality(77)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .compressToBitmap(new File(imageEntity.getUsefulImg()));
                        RectF rectF = null;
                        // Either branch ends with the image inside the cell at its own aspect
                        // ratio, because each falls back to the other side when its first fit
                        // overflows. A 1000×2000 image takes the height-first branch: width
                        // 2128.0/2000·1000 = 1064.0 fits within 1503.8, so it is drawn
                        // 1064.0×2128.0.
                        if (bitw / bith < templet_nxn.getWidth() / templet_nxn.getHeight()) {
                            //先按格子宽度缩放，超高时再按高度缩放
                            float newheight = (bitw / templet_nxn.getWidth()) * templet_nxn.getHeight();
                            float newwidth;
                            if (newheight > bith) {
                                newwidth = bith / templet_nxn.getHeight() * templet_nxn.getWidth();
                                newheight = bith;
                            } else {
                                newwidth = bitw;
                            }
                            // right is the cell's left x plus half the unused width, and left is
                            // the cell's top y plus half the unused height, which centres the
                            // image. For x = 1 the cell starts at 2·99.15 + 1503.8 ≈ 1702.1.
                            float right = splite_w * (x + 1) + bitw * x + (bitw - newwidth) / 2;
                            float left = (y + 1) * splite_h + bith * y + (bith - newheight) / 2;

                            rectF = new RectF(right, left, right + newwidth, left + newheight);
                        } else {
                            //先按格子高度缩放，超宽时再按宽度缩放

                            float newwidth = (bith / templet_nxn.getHeight()) * templet_nxn.getWidth();

                            float newHeight;
                            if (newwidth > bitw) {
                                newHeight = bitw / templet_nxn.getWidth() * templet_nxn.getHeight();
                                newwidth = bitw;
                            } else {
                                newHeight = bith;
                            }
                            // Same centring as the width-first branch.
                            float right = splite_w * (x + 1) + bitw * x + (bitw - newwidth) / 2;
                            float left = (y + 1) * splite_h + bith * y + (bith - newHeight) / 2;
                            rectF = new RectF(right, left, right + newwidth, left + newHeight);

                        }

                        bigCanvas.drawBitmap(templet_nxn, null, rectF, new Paint());
                        BitmapUtils.destroyBitmap(templet_nxn);
                    } catch (IOException e) {
                        // If Compressor cannot read a file, that cell stays white and the page is
                        // still produced.
                        e.printStackTrace();
                    }

                }
            }
            if (needOverBp != null && !needOverBp.isRecycled())
                bigCanvas.drawBitmap(needOverBp, null, new Rect(0, 0, bigBigBitemp.getWidth(), bigBigBitemp.getHeight()), null);
            jigsawbps.add(bigBigBitemp);
        }
        return jigsawbps;
    }

}
