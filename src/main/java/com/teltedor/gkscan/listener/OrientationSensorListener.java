/*
 * Turns accelerometer readings into a clockwise angle from 0 to 359 and posts it to the handler,
 * with the angle in arg1, only when it changes.
 */
package com.teltedor.gkscan.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 加速度传感器监听：算出手机相对竖直方向顺时针转过的角度（0~359），变化时以消息 888（arg1 为角度）
 * 发给 handler。手机平放时方向不定，不发消息。
 */
public class OrientationSensorListener implements SensorEventListener {

    public static final int MSG_ORIENTATION = 888;

    private final Handler mHandler;
    private int mLastOrientation = -1;

    public OrientationSensorListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // Gravity mostly along z means the phone lies flat: no orientation.
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        // Upright, values[1] near 9.8 gives atan2(9.8, 0) of 90 and an angle of 0; values[0] near
        // 9.8 gives 180 and -90, wrapped to 270.
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        while (orientation >= 360) {
            orientation -= 360;
        }
        while (orientation < 0) {
            orientation += 360;
        }
        // mLastOrientation starts at -1, so the first reading is always posted.
        if (orientation == mLastOrientation || mHandler == null) {
            return;
        }
        mLastOrientation = orientation;
        mHandler.obtainMessage(MSG_ORIENTATION, orientation, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
