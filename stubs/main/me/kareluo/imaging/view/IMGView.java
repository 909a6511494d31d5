// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// shows the page fitted into the view, holds image and text stickers, doodle and mosaic strokes
// with undo, and composes them at the page's own size into a bitmap, with or without the page.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.core.sticker.IMGSticker;
import me.kareluo.imaging.core.sticker.IMGStickerPortrait;

public class IMGView extends FrameLayout {

    /**
     * Stroke widths on screen, in dp; strokes keep them in page pixels.
     */
    private static final float DOODLE_WIDTH_DP = 4;
    private static final float MOSAIC_WIDTH_DP = 24;
    /**
     * Mosaic cells across the longer side of the page.
     */
    private static final int MOSAIC_CELLS = 48;

    private Bitmap mImage;
    private Bitmap mMosaicImage;
    /**
     * Page pixels to view pixels (the page fitted and centred).
     */
    private final Matrix mImageMatrix = new Matrix();
    private final Matrix mViewToImage = new Matrix();

    private IMGMode mMode = IMGMode.NONE;
    private int mPenColor = Color.BLACK;

    private final List<Stroke> mDoodles = new ArrayList<>();
    private final List<Stroke> mMosaics = new ArrayList<>();
    private Stroke mDrawing;

    private final List<IMGStickerView> mStickers = new ArrayList<>();
    private IMGStickerView mShowingSticker;
    private IMGStickerPortrait.Callback mCallback;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private static class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setImageBitmap(Bitmap image) {
        mImage = image;
        mMosaicImage = null;
        updateImageMatrix();
        invalidate();
    }

    public void setCallback(IMGStickerPortrait.Callback callback) {
        mCallback = callback;
    }

    public void setMode(IMGMode mode) {
        mMode = mode;
        if (mode != IMGMode.NONE) {
            frontStickerViewDismiss();
        }
    }

    public IMGMode getMode() {
        return mMode;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public boolean isDoodleEmpty() {
        return mDoodles.isEmpty();
    }

    public boolean isMosaicEmpty() {
        return mMosaics.isEmpty();
    }

    public void undoDoodle() {
        if (!mDoodles.isEmpty()) {
            mDoodles.remove(mDoodles.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mMosaics.isEmpty()) {
            mMosaics.remove(mMosaics.size() - 1);
            invalidate();
        }
    }

    /**
     * Whether anything was put on the page: a sticker, a doodle or a mosaic stroke (handwriting is
     * a doodle, and it is what the signature screen saves too).
     */
    public boolean hasSticker() {
        return !mStickers.isEmpty() || !mDoodles.isEmpty() || !mMosaics.isEmpty();
    }

    /**
     * Takes the selection off the selected sticker, as a tap on the blank page does.
     */
    public void frontStickerViewDismiss() {
        if (mShowingSticker != null) {
            mShowingSticker.dismiss();
        }
    }

    /**
     * Puts the picture at path on the page as a sticker carrying tag, selected. It starts a third
     * of the view wide, in the middle.
     */
    public void addStickerImage(String path, Object tag) {
        IMGStickerImageView sticker = new IMGStickerImageView(getContext());
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        sticker.getImageView().setImageBitmap(bitmap);
        sticker.setTag(tag);
        int width = getWidth() > 0 ? getWidth() / 3 : 300;
        int height = width;
        if (bitmap != null && bitmap.getWidth() > 0) {
            height = Math.max(1, width * bitmap.getHeight() / bitmap.getWidth());
        }
        sticker.setContentSize(width, height);
        addSticker(sticker);
    }

    public void addStickerText(IMGText text) {
        IMGStickerTextView sticker = new IMGStickerTextView(getContext());
        sticker.setText(text);
        addSticker(sticker);
    }

    private void addSticker(IMGStickerView sticker) {
        sticker.setStickerCallback(mStickerCallback);
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStickers.add(sticker);
        sticker.show();
    }

    /**
     * The page's own size: the strokes and stickers drawn over the page (withImage) or over
     * transparency. Null without a page.
     */
    public Bitmap saveBitmap(boolean withImage) {
        if (mImage == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (withImage) {
            canvas.drawBitmap(mImage, 0, 0, mBitmapPaint);
        }
        drawStrokes(canvas);
        for (IMGStickerView sticker : mStickers) {
            // The sticker's content, placed as on screen, in page pixels (without its frame).
            View content = sticker.getContentView();
            Matrix matrix = new Matrix();
            matrix.setTranslate(content.getLeft(), content.getTop());
            matrix.postConcat(sticker.getMatrix());
            matrix.postTranslate(sticker.getLeft(), sticker.getTop());
            matrix.postConcat(mViewToImage);
            canvas.save();
            canvas.concat(matrix);
            content.draw(canvas);
            canvas.restore();
        }
        return result;
    }

    private final IMGStickerPortrait.Callback mStickerCallback = new IMGStickerPortrait.Callback() {
        @Override
        public <V extends View & IMGSticker> void onDismiss(V stickerView) {
            if (mShowingSticker == stickerView) {
                mShowingSticker = null;
            }
            if (mCallback != null) {
                mCallback.onDismiss(stickerView);
            }
        }

        @Override
        public <V extends View & IMGSticker> void onShowing(V stickerView) {
            if (mShowingSticker != null && mShowingSticker != stickerView) {
                mShowingSticker.dismiss();
            }
            mShowingSticker = (IMGStickerView) stickerView;
            if (mCallback != null) {
                mCallback.onShowing(stickerView);
            }
        }

        @Override
        public <V extends View & IMGSticker> boolean onRemove(V stickerView) {
            if (mCallback != null && mCallback.onRemove(stickerView)) {
                return true;
            }
            mStickers.remove(stickerView);
            removeView(stickerView);
            return true;
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        mImageMatrix.reset();
        if (mImage != null && getWidth() > 0 && getHeight() > 0) {
            mImageMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mImageMatrix.invert(mViewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null) {
            return;
        }
        canvas.save();
        canvas.concat(mImageMatrix);
        canvas.drawBitmap(mImage, 0, 0, mBitmapPaint);
        drawStrokes(canvas);
        canvas.restore();
    }

    /**
     * Mosaic strokes, then doodles over them, on a canvas in page pixels.
     */
    private void drawStrokes(Canvas canvas) {
        List<Stroke> mosaics = new ArrayList<>(mMosaics);
        List<Stroke> doodles = new ArrayList<>(mDoodles);
        Stroke drawing = mDrawing;
        if (drawing != null) {
            (mMode == IMGMode.MOSAIC ? mosaics : doodles).add(drawing);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (!mosaics.isEmpty()) {
            paint.setShader(new BitmapShader(getMosaicImage(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            for (Stroke stroke : mosaics) {
                paint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, paint);
            }
            paint.setShader(null);
        }
        for (Stroke stroke : doodles) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
    }

    /**
     * The page in coarse cells: what a mosaic stroke uncovers.
     */
    private Bitmap getMosaicImage() {
        if (mMosaicImage == null) {
            int cell = Math.max(1, Math.max(mImage.getWidth(), mImage.getHeight()) / MOSAIC_CELLS);
            Bitmap small = Bitmap.createScaledBitmap(mImage, Math.max(1, mImage.getWidth() / cell),
                    Math.max(1, mImage.getHeight() / cell), false);
            mMosaicImage = Bitmap.createScaledBitmap(small, mImage.getWidth(), mImage.getHeight(), false);
        }
        return mMosaicImage;
    }

    /**
     * In doodle and mosaic mode every touch draws, over the stickers too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMode != IMGMode.NONE || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == IMGMode.NONE || mImage == null) {
            // A tap on the blank page takes the selection off the selected sticker.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                frontStickerViewDismiss();
            }
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        mViewToImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float widthDp = mMode == IMGMode.MOSAIC ? MOSAIC_WIDTH_DP : DOODLE_WIDTH_DP;
                float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                        getResources().getDisplayMetrics());
                mDrawing = new Stroke(mPenColor, mViewToImage.mapRadius(widthPx));
                mDrawing.path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing != null) {
                    mDrawing.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing != null) {
                    mDrawing.path.lineTo(point[0], point[1]);
                    (mMode == IMGMode.MOSAIC ? mMosaics : mDoodles).add(mDrawing);
                    mDrawing = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDrawing = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
