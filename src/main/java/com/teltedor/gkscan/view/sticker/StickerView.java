/*
 * Runs a touch state machine over its children. On each down, onInterceptTouchEvent picks either a
 * corner icon of the selected sticker or the topmost sticker under the finger, and claims the
 * gesture when either is found. onTouchEvent then forwards the gesture to that icon's
 * StickerIconEvent or drags the sticker. dispatchDraw draws the children, then the icons, storing
 * each icon's centre for the next findIcon hit test, so icons can be hit only after a frame with
 * the selected sticker has been drawn. Stickers move, scale and rotate only through View
 * translation, scale and rotation.
 */
package com.teltedor.gkscan.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸容器：每个子 View 是一张贴纸。点按选中贴纸并可拖动，选中的贴纸四角显示
 * {@link BitmapStickerIcon}（删除、缩放旋转）；点空白处取消选中。
 */
public class StickerView extends FrameLayout {

    /**
     * Drawn in list order; findIcon returns the first one that is hit.
     */
    private final List<BitmapStickerIcon> mIcons = new ArrayList<>();
    /**
     * Locked turns off all touch handling here and hides the icons, but keeps the selection.
     */
    private boolean mLocked;
    /**
     * Keeps a dragged sticker's centre inside this view.
     */
    private boolean mConstrained;
    private View mCurrentSticker;
    private BitmapStickerIcon mCurrentIcon;
    private float mIconSize;

    /**
     * Pointer position at the previous event, so drags are applied incrementally.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Snapshot taken at an icon press: the finger's distance and angle in degrees from the sticker
     * centre, plus the sticker's scale and rotation. zoomAndRotateCurrentSticker works relative to
     * these.
     */
    private float mDownDistance;
    private float mDownAngle;
    private float mDownScale;
    private float mDownRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 30 dp in pixels; for example, 90 px at density 3.
        mIconSize = 30 * context.getResources().getDisplayMetrics().density;
        // Clears the will-not-draw flag that a ViewGroup has by default.
        setWillNotDraw(false);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        mConstrained = constrained;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons.clear();
        // Copies the entries into the internal list, so later changes to the passed list are not
        // seen.
        mIcons.addAll(icons);
        invalidate();
    }

    /**
     * The selected sticker, or null when none is selected.
     */
    public View getCurrentSticker() {
        return mCurrentSticker;
    }

    /**
     * Package-private so icon events such as DeleteIconEvent can call it.
     */
    void removeCurrentSticker() {
        if (mCurrentSticker != null) {
            removeView(mCurrentSticker);
            mCurrentSticker = null;
            invalidate();
        }
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // A zero press distance, such as a press exactly on the centre, would divide by zero, so
        // nothing changes.
        if (mCurrentSticker == null || mDownDistance <= 0) {
            return;
        }
        float[] center = getStickerCenter(mCurrentSticker);
        float dx = event.getX() - center[0];
        float dy = event.getY() - center[1];
        // Example: pressed 100 px from the centre at angle 0° with scale 1 and rotation 0, then
        // dragged to 150 px at 90°, gives scale 1.5 and rotation 90°. Scale is the same on both
        // axes.
        float scale = mDownScale * (float) Math.hypot(dx, dy) / mDownDistance;
        mCurrentSticker.setScaleX(scale);
        mCurrentSticker.setScaleY(scale);
        mCurrentSticker.setRotation(mDownRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - mDownAngle);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        // Returning true on down sends the whole gesture, including this down, to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCurrentIcon = findIcon(ev.getX(), ev.getY());
            // An icon press keeps the current selection. Otherwise the selection moves to the
            // sticker under the finger, or is cleared on empty space.
            if (mCurrentIcon == null) {
                mCurrentSticker = findSticker(ev.getX(), ev.getY());
                invalidate();
            }
            return mCurrentIcon != null || mCurrentSticker != null;
        }
        // A gesture not claimed on down stays with the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked || (mCurrentIcon == null && mCurrentSticker == null)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // The snapshot is taken only for an icon press, which needs a selected sticker.
                if (mCurrentIcon != null && mCurrentSticker != null) {
                    float[] center = getStickerCenter(mCurrentSticker);
                    float dx = event.getX() - center[0];
                    float dy = event.getY() - center[1];
                    mDownDistance = (float) Math.hypot(dx, dy);
                    mDownAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    mDownScale = mCurrentSticker.getScaleX();
                    mDownRotation = mCurrentSticker.getRotation();
                    if (mCurrentIcon.iconEvent != null) {
                        mCurrentIcon.iconEvent.onActionDown(this, event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While an icon is held, the sticker is not dragged; only the icon's event acts.
                if (mCurrentIcon != null) {
                    if (mCurrentIcon.iconEvent != null) {
                        mCurrentIcon.iconEvent.onActionMove(this, event);
                    }
                } else {
                    moveCurrentSticker(event.getX() - mLastX, event.getY() - mLastY);
                }
                // Updated after every move so the next delta is measured from this event.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentIcon != null && mCurrentIcon.iconEvent != null) {
                    mCurrentIcon.iconEvent.onActionUp(this, event);
                }
                // The sticker stays selected after release; only the icon is cleared.
                mCurrentIcon = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel skips onActionUp, so a cancelled press on the delete icon deletes
                // nothing.
                mCurrentIcon = null;
                break;
        }
        return true;
    }

    private void moveCurrentSticker(float dx, float dy) {
        View sticker = mCurrentSticker;
        float tx = sticker.getTranslationX() + dx;
        float ty = sticker.getTranslationY() + dy;
        // Clamps the translation so the sticker's centre stays within 0..width and 0..height of
        // this view. Example: a 100 px wide child at left 50 has centre x 100, so in a 400 px wide
        // view tx stays within -100..300.
        if (mConstrained) {
            float cx = sticker.getLeft() + sticker.getWidth() / 2f;
            float cy = sticker.getTop() + sticker.getHeight() / 2f;
            tx = Math.max(-cx, Math.min(getWidth() - cx, tx));
            ty = Math.max(-cy, Math.min(getHeight() - cy, ty));
        }
        sticker.setTranslationX(tx);
        sticker.setTranslationY(ty);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLocked || mCurrentSticker == null) {
            return;
        }
        float[] corners = getStickerCorners(mCurrentSticker);
        for (BitmapStickerIcon icon : mIcons) {
            // Out-of-range positions are clamped to the nearest corner index; for example, 5
            // becomes 3, right-bottom.
            int index = Math.max(0, Math.min(3, icon.position));
            // Corners are stored as x,y pairs, so corner k sits at indices 2k and 2k+1.
            icon.x = corners[index * 2];
            icon.y = corners[index * 2 + 1];
            // A square of mIconSize centred on the corner.
            icon.drawable.setBounds((int) (icon.x - mIconSize / 2), (int) (icon.y - mIconSize / 2),
                    (int) (icon.x + mIconSize / 2), (int) (icon.y + mIconSize / 2));
            icon.drawable.draw(canvas);
        }
    }

    /**
     * Uses the centres stored by the last dispatchDraw, with a square hit area of mIconSize.
     */
    private BitmapStickerIcon findIcon(float x, float y) {
        if (mCurrentSticker == null) {
            return null;
        }
        for (BitmapStickerIcon icon : mIcons) {
            if (Math.abs(x - icon.x) <= mIconSize / 2 && Math.abs(y - icon.y) <= mIconSize / 2) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Topmost child under the point, its scale, rotation and translation taken into account.
     */
    private View findSticker(float x, float y) {
        // Walks from the last child, which is drawn on top, so the topmost sticker wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            Matrix inverse = new Matrix();
            // The child's matrix works relative to its own left-top, so left and top are
            // subtracted before mapping back into untransformed space.
            child.getMatrix().invert(inverse);
            float[] point = {x - child.getLeft(), y - child.getTop()};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] <= child.getWidth() && point[1] >= 0 && point[1] <= child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /**
     * The sticker's corners in this view: left-top, right-top, left-bottom, right-bottom.
     */
    private float[] getStickerCorners(View sticker) {
        // getMatrix holds scale, rotation and translation relative to the layout position, so
        // mapping and then adding left and top gives this view's coordinates.
        float[] corners = {0, 0, sticker.getWidth(), 0, 0, sticker.getHeight(), sticker.getWidth(), sticker.getHeight()};
        sticker.getMatrix().mapPoints(corners);
        for (int i = 0; i < corners.length; i += 2) {
            corners[i] += sticker.getLeft();
            corners[i + 1] += sticker.getTop();
        }
        return corners;
    }

    private float[] getStickerCenter(View sticker) {
        float[] center = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(center);
        center[0] += sticker.getLeft();
        center[1] += sticker.getTop();
        return center;
    }
}
