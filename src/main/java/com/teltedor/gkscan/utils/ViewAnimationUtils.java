/*
 * Builds and starts property animations (rotation, translation, alpha, scale and layout height) on
 * a single View, plus one view-animation rotation and a ratio helper. Each animation helper
 * creates its animator, then sets the duration and any interpolator, repeat mode or listener, and
 * starts it. A returned object is therefore only a handle for cancelling the animation or adding
 * listeners later. Methods with a repeat count of -1 run until cancelled, and most of them return
 * their animator. SimpleAnimatorListener lets callers pass only the callbacks they need to the
 * listener-taking overloads.
 */
package com.teltedor.gkscan.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimationUtils {

    //rotation 旋转角度
    public static ObjectAnimator rotation(View view, int duriation,int starDegrees, int endDegrees) {
        // No interpolator is set, so the ObjectAnimator default eases in and out. The int degrees
        // are widened to float, e.g. 0 to 90 over 300 ms.
        ObjectAnimator translationX=ObjectAnimator.ofFloat(view,"rotation",starDegrees,endDegrees);
        translationX.setDuration(duriation);

        translationX.start();
        return translationX;
    }

    /**
     * Duration in milliseconds used by showAnimation for its one-shot rotation around the centre.
     */
    public  static  final  int Dui_Rotation = 300;

    public static ObjectAnimator rotationRepeat(View view,int duriation,int starDegrees, int endDegrees) {
        ObjectAnimator translationX=ObjectAnimator.ofFloat(view,"rotation",starDegrees,endDegrees);
        translationX.setDuration(duriation);
        translationX.setInterpolator(new LinearInterpolator());
        // -1 is ValueAnimator.INFINITE. RESTART with a linear interpolator turns a 0 to 360 run
        // into a continuous spin, because 360 and 0 are the same angle. It stops only when the
        // returned animator is cancelled.
        translationX.setRepeatCount(-1);
        translationX.setRepeatMode(ValueAnimator.RESTART);
        translationX.start();
        return translationX;
    }

    public static ObjectAnimator rotation(View view,int duriation,int starDegrees, int endDegrees,Animator.AnimatorListener listener) {
        ObjectAnimator translationX=ObjectAnimator.ofFloat(view,"rotation",starDegrees,endDegrees);
        translationX.setDuration(duriation);
        translationX.addListener(listener);
        translationX.start();
        return translationX;
    }

    public static ObjectAnimator rotationLinear(View view,int duriation,int starDegrees, int endDegrees) {
        ObjectAnimator translationX=ObjectAnimator.ofFloat(view,"rotation",starDegrees,endDegrees);
        translationX.setDuration(duriation);
        translationX.setInterpolator(new LinearInterpolator());
        translationX.setRepeatCount(-1);
        // REVERSE plays start to end, then end to start, so -15 to 15 swings back and forth
        // forever instead of spinning.
        translationX.setRepeatMode(ValueAnimator.REVERSE);
        translationX.start();
        return translationX;
    }

    public static void translationX(View view, int duriation,int startX, int endX){
        if (view == null) return;
        ObjectAnimator translationX=ObjectAnimator.ofFloat(view,"translationX",startX,endX);
        translationX.setDuration(duriation);
        translationX.setDuration(duriation);
        translationX.start();
    }
    public static void translationX(View view, int time,int endX){
        if (view == null) return;
        // With one value, ObjectAnimator takes the view's current translationX as the start. A
        // view at 0 with endX 100 slides from 0 to 100, and a later call with 40 continues from
        // 100.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationX", endX);
        moveIn.setDuration(time);
        moveIn.start();
    }
    public static void translationX(View view, int time,float... endX){
        if (view == null) return;
        // The values are keyframes spaced evenly over the duration. For example, 0, 50, 0 with
        // time 600 reaches 50 at 300 ms and is back at 0 at 600 ms.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationX", endX);
        moveIn.setDuration(time);
        moveIn.start();
    }
    public static void translationX(View view, int time,SimpleAnimatorListener animatorListener,float... endX){
        if (view == null) return;
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationX", endX);
        moveIn.setDuration(time);
        moveIn.addListener(animatorListener);
        moveIn.start();
    }

    public static void translationY(View view, int time,int endY){
        if (view == null) return;
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", endY);
        moveIn.setDuration(time);
        moveIn.start();
    }

    public static void translationY(View view, int time,int startY,int endY){
        if (view == null) return;
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        moveIn.setDuration(time);
        moveIn.start();
    }
    public static void translationY(View view, int time,int startY,int endY,SimpleAnimatorListener animatorListener){
        if (view == null) return;
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        moveIn.addListener(animatorListener);
        moveIn.setDuration(time);
        moveIn.start();
    }
    public static void changeHeight(final View view, int time, int startY, int endY){
        if (view == null) return;
        // ofInt yields an Integer on each frame, and the listener writes it into the layout
        // height. For example, 0 to 400 grows the view one layout pass at a time.
        ValueAnimator animator = ValueAnimator.ofInt(startY, endY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {//addUpdateListener 用于监听动画的过程， 会在Animator每执行一次 都会回调此方法
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = Integer.valueOf(animation.getAnimatedValue() + "");
                // getLayoutParams must be non-null, which means the view has a parent or has been
                // given params; otherwise the first frame throws.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                // Setting the params back is what requests a new layout; changing the height field
                // alone is not applied.
                view.setLayoutParams(params);
            }
        });
        animator.setTarget(view);
        animator.setDuration(time);
        animator.start();
    }

    public static void alpha(View view, int time,float startAlpha,float endAlpha){
        if (view == null) return;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        objectAnimator.setDuration(time);
        objectAnimator.start();
    }

    public static ObjectAnimator alphaReverse(View view,int duration, float startAlpha, float endAlpha) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        objectAnimator.setDuration(duration);
        // Fades from start to end and back on alternate cycles until the returned animator is
        // cancelled.
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
        return objectAnimator;
    }

    public static ObjectAnimator alpha(View view,int duration, float... alpha) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        return objectAnimator;
    }

    public static ObjectAnimator alpha(View view,int duration, Animator.AnimatorListener listener,float... alpha) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        objectAnimator.addListener(listener);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        return objectAnimator;
    }

    public static void alpha(View view, int time, float startAlpha, float endAlpha, Animator.AnimatorListener listener) {
        if (view == null) return;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        objectAnimator.setDuration(time);
        objectAnimator.addListener(listener);
        objectAnimator.start();
    }


    public static AnimatorSet scale(View view, int duration, float startX, float endX) {
        // A null view returns null, so callers must null-check the set.
        if (view == null) return null;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startX, endX);
        // scaleY reuses startX and endX, so both axes scale together; for example, 0.8 to 1.0
        // grows the view evenly.
        ObjectAnimator scaleY =  ObjectAnimator.ofFloat(view, "scaleY", startX, endX);
        AnimatorSet animatorSet = new AnimatorSet();
        // A duration on the AnimatorSet replaces each child's own duration, so both axes finish
        // together.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(scaleX,scaleY);
        animatorSet.start();
        return animatorSet;
    }
    public static AnimatorSet scale(View view, int duration, float... startX) {
        if (view == null) return null;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startX);
        ObjectAnimator scaleY =  ObjectAnimator.ofFloat(view, "scaleY", startX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.playTogether(scaleX,scaleY);
        animatorSet.start();
        return animatorSet;
    }

    public static void scaleY(View view, int duration, float startY, float endY,Animator.AnimatorListener listener) {
        if (view == null) return;
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startY, endY);
        scaleY.setDuration(duration);
        if (listener != null)
            scaleY.addListener(listener);
        scaleY.start();
    }
    public static void scaleX(View view, int duration, float startX, float endX,Animator.AnimatorListener listener) {
        if (view == null) return;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startX, endX);
        scaleX.setDuration(duration);
        if (listener != null)
            scaleX.addListener(listener);
        scaleX.start();
    }

    public static  AnimatorSet breathingLight(View view,float minAlpha,float maxAlpha) {
        if (view == null) return null;
        List<Animator> animatorList = new ArrayList<>();
        // The keyframes min, max, min make one full pulse in 1800 ms. Because the path is
        // symmetric, REVERSE replays the same pulse. It repeats until the returned set is
        // cancelled.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "alpha", minAlpha, maxAlpha, minAlpha);
        xAnimator.setDuration(1800);
        xAnimator.setRepeatCount(-1);
        xAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        animatorList.add(xAnimator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        // An interpolator set on the AnimatorSet is passed to its child, so alpha changes at a
        // constant rate between keyframes.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        return  animatorSet;
    }


    public static void floatAnim(View view,int delay){ if (view == null) return;
        List<Animator> animatorList = new ArrayList<>();
        // Moves the view from 20 px above to 20 px below its layout position and back every 1500
        // ms, forever. The delay staggers several views. Nothing is returned to cancel it with.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationY", -20,20,-20);
        xAnimator.setDuration(1500);
        xAnimator.setRepeatCount(-1);
        xAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        animatorList.add(xAnimator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }


    /**
     * Empty versions of all four callbacks, so callers subclass this and override only what they
     * need, such as onAnimationEnd.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    public static RotateAnimation showAnimation(View show,int star ,int end){
        float pivotX,pivotY;
        // The pivot is the view's centre in its own pixels. Before layout, width and height are 0,
        // so the view would turn around its top-left corner.
        pivotX =  show.getWidth()/2.0F;
        pivotY =  show.getHeight()/2.0F;

        // This view animation changes only how the view is drawn, not its rotation property.
        // Without fillAfter, the view returns to its original angle when the 300 ms run ends.
        RotateAnimation rotateLister = new RotateAnimation(star, end,
                pivotX,pivotY);
        rotateLister.setDuration(Dui_Rotation);
        rotateLister.setRepeatMode(Animation.RESTART);
        show.startAnimation(rotateLister);
        return  rotateLister;
    }


    /**
     平移缩放定角度，以30为起点按较大一侧计算比例
     */
    public static float scaleDeg(float scaleX,float scaleY,float scale,float animatorDegree){
        // The divisor is the larger of scale and animatorDegree, and a tie takes the X branch. For
        // example, scaleX 130, scaleY 90, scale 4 and animatorDegree 2 give (90 - 30) / 4 = 15;
        // with scale 1 the result is (130 - 30) / 2 = 50.
        if (scale > animatorDegree)
            return   (scaleY - 30) / scale;
        else
            return   (scaleX - 30) / animatorDegree;
    }



}
