package com.teltedor.gkscan.view.recyclerviewenhanced;

import android.view.MotionEvent;

/*
 * 描述 监听onTouchEvent事件
 */
public interface OnActivityTouchListener {
	/**
	 * Called when the Activity ontouch event
	 * 
	 * @param ev
	 */
	void getTouchCoordinates(MotionEvent ev);
}
