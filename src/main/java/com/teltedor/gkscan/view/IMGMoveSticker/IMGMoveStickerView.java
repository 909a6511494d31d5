package com.teltedor.gkscan.view.IMGMoveSticker;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.view.SizeImageView;

/**
 * 拼版中被点起的图片：{@link #setSimulateView} 在容器中原位置放一个浮动副本（原图隐藏），可拖动，
 * 调整手柄缩放旋转；{@link #bionics} 把原图按副本的位置、大小、角度放进目标页并移走副本。
 * The remove handle sits on the left-top corner, the adjust handle on the right-bottom one.
 */
public class IMGMoveStickerView extends AppCompatImageView {

    private View mAdjustView;
    private View mRemoveView;
    private IMGMoveStickerAdjustHelper.PointListener mPointListener;
    private SizeImageView mSourceView;
    private FrameLayout mContainer;
    private float mLastRawX;
    private float mLastRawY;

    public IMGMoveStickerView(Context context) {
        super(context);
    }

    public void setCheckInit(View adjustView, View removeView, IMGMoveStickerAdjustHelper.PointListener pointListener) {
        mAdjustView = adjustView;
        mRemoveView = removeView;
        mPointListener = pointListener;
        adjustView.setOnTouchListener(new IMGMoveStickerAdjustHelper(this));
    }

    /**
     * Lifts a floating copy of source into container, over the source's place on screen.
     */
    public void setSimulateView(SizeImageView source, FrameLayout container) {
        mSourceView = source;
        mContainer = container;
        setImageDrawable(source.getDrawable());
        setScaleType(source.getScaleType());
        setRotation(source.getRotation());
        setScaleX(source.getScaleX());
        setScaleY(source.getScaleY());
        int[] sourceLocation = getUntransformedLocation(source);
        int[] containerLocation = new int[2];
        container.getLocationOnScreen(containerLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(source.getWidth(), source.getHeight());
        params.leftMargin = sourceLocation[0] - containerLocation[0];
        params.topMargin = sourceLocation[1] - containerLocation[1];
        container.addView(this, params);
        source.setVisibility(INVISIBLE);
        if (mAdjustView != null) {
            mAdjustView.setVisibility(VISIBLE);
        }
        if (mRemoveView != null) {
            mRemoveView.setVisibility(VISIBLE);
        }
        notifyPoints();
    }

    /**
     * Puts the source image into target where the copy stands now and removes the copy.
     *
     * @return the placed source view, or null when nothing was lifted
     */
    public View bionics(JigsawLayout target) {
        if (mSourceView == null || mContainer == null) {
            return null;
        }
        float[] left = getScreenLeftTop();
        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
        params.leftMargin = Math.round(left[0] - targetLocation[0]);
        params.topMargin = Math.round(left[1] - targetLocation[1]);
        SizeImageView source = mSourceView;
        if (source.getParent() instanceof ViewGroup) {
            ((ViewGroup) source.getParent()).removeView(source);
        }
        source.setTranslationX(0);
        source.setTranslationY(0);
        source.setRotation(getRotation());
        source.setScaleX(getScaleX());
        source.setScaleY(getScaleY());
        target.addView(source, params);
        source.setTag(R.id.JigsawLayout_Parent, target);
        mContainer.removeView(this);
        mSourceView = null;
        mContainer = null;
        return source;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + event.getRawX() - mLastRawX);
                setTranslationY(getTranslationY() + event.getRawY() - mLastRawY);
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                notifyPoints();
                return true;
            default:
                return true;
        }
    }

    /**
     * Tells the listener where the handles go: remove on the left-top corner, adjust on the
     * right-bottom corner, both as scaled and rotated with the copy.
     */
    void notifyPoints() {
        if (mPointListener == null) {
            return;
        }
        float[] corners = {0, 0, getLayoutParams().width, getLayoutParams().height};
        mapToScreen(corners);
        mPointListener.point(Math.round(corners[2]), Math.round(corners[3]), Math.round(corners[0]), Math.round(corners[1]));
    }

    float[] getScreenCenter() {
        float[] center = {getLayoutParams().width / 2f, getLayoutParams().height / 2f};
        mapToScreen(center);
        return center;
    }

    /**
     * Screen position of the copy's unturned, unscaled left-top corner (its layout position plus
     * the drag).
     */
    private float[] getScreenLeftTop() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int[] containerLocation = new int[2];
        mContainer.getLocationOnScreen(containerLocation);
        return new float[]{containerLocation[0] + params.leftMargin + getTranslationX(),
                containerLocation[1] + params.topMargin + getTranslationY()};
    }

    /**
     * Maps points of the copy's own space to the screen, through its drag, scale and rotation
     * (about its centre). Works before the copy has been laid out.
     */
    private void mapToScreen(float[] points) {
        float width = getLayoutParams().width;
        float height = getLayoutParams().height;
        Matrix matrix = new Matrix();
        matrix.postScale(getScaleX(), getScaleY(), width / 2f, height / 2f);
        matrix.postRotate(getRotation(), width / 2f, height / 2f);
        matrix.mapPoints(points);
        float[] leftTop = getScreenLeftTop();
        for (int i = 0; i < points.length; i += 2) {
            points[i] += leftTop[0];
            points[i + 1] += leftTop[1];
        }
    }

    /**
     * Screen position of a view's untransformed left-top corner.
     */
    private static int[] getUntransformedLocation(View view) {
        int[] location = new int[2];
        View parent = (View) view.getParent();
        parent.getLocationOnScreen(location);
        location[0] += view.getLeft() - parent.getScrollX();
        location[1] += view.getTop() - parent.getScrollY();
        return location;
    }
}
