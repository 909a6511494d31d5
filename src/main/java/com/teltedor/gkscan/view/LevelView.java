package com.teltedor.gkscan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bubble level drawn over the camera preview. It reads the accelerometer while the screen is
 * resumed and the view is visible; the bubble moves away from the low side and turns green when
 * the phone lies level within about two degrees.
 */
public class LevelView extends View implements SensorEventListener {

    private static final float LEVEL_TOLERANCE = 0.35f;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isResumed;
    private boolean isRegistered;
    /**
     * Gravity along the screen's x and y axes, in m/s².
     */
    private float mGravityX;
    private float mGravityY;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCirclePaint.setColor(Color.WHITE);
        mBubblePaint.setStyle(Paint.Style.FILL);
    }

    public void onResume() {
        isResumed = true;
        updateRegister();
    }

    public void onPause() {
        isResumed = false;
        updateRegister();
    }

    public void onStop() {
        isResumed = false;
        updateRegister();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRegister();
    }

    @Override
    protected void onDetachedFromWindow() {
        isResumed = false;
        updateRegister();
        super.onDetachedFromWindow();
    }

    /**
     * The sensor runs only while resumed and shown, so toggling the view mid-session starts and
     * stops it as well.
     */
    private void updateRegister() {
        if (mSensorManager == null || mAccelerometer == null) {
            return;
        }
        boolean shouldRun = isResumed && getVisibility() == VISIBLE;
        if (shouldRun && !isRegistered) {
            isRegistered = mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        } else if (!shouldRun && isRegistered) {
            mSensorManager.unregisterListener(this);
            isRegistered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mGravityX = event.values[0];
        mGravityY = event.values[1];
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mCirclePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float bubbleRadius = radius / 4f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        canvas.drawCircle(cx, cy, bubbleRadius, mCirclePaint);
        // Tilt as a share of full gravity. The sensor's y points up the screen, the canvas' down.
        float dx = -mGravityX / SensorManager.GRAVITY_EARTH;
        float dy = mGravityY / SensorManager.GRAVITY_EARTH;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > 1f) {
            dx /= length;
            dy /= length;
        }
        float range = radius - bubbleRadius;
        boolean level = Math.abs(mGravityX) < LEVEL_TOLERANCE && Math.abs(mGravityY) < LEVEL_TOLERANCE;
        mBubblePaint.setColor(level ? 0xCC2BB673 : 0xCCFFFFFF);
        canvas.drawCircle(cx - dx * range, cy - dy * range, bubbleRadius, mBubblePaint);
    }
}
