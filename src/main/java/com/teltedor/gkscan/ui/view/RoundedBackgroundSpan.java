/*
 * Replaces a span of text with a rounded rectangle in the background colour and redraws the same
 * text over it in the text colour. getSize reserves the text width plus lrPadding on each side, so
 * the line layout makes room for the padded box.
 */
package com.teltedor.gkscan.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.teltedor.gkscan.utils.Utils;

/**
 * 圆角的背景
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private int backgroundColor = 0;
    private int textColor = 0;
    private int lrPadding = 8;

    /**
     * Static, so each constructor call overwrites the radius shared by every instance: it is 8
     * until the first construction, then dip2px(3).
     */
    private static int CORNER_RADIUS = 8;


    public RoundedBackgroundSpan(int bgColor, int txtColor) {
        super();
        backgroundColor = bgColor;
        textColor = txtColor;

        CORNER_RADIUS = Utils.dip2px(3);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The box's top is 80% of the line top and its bottom is 1.2 times the font height. The
        // bottom is measured from 0, not from top.
        RectF rect = new RectF(x + lrPadding,
                top * 0.8f,
                x + measureText(paint, text, start, end) + lrPadding,
                (fm.bottom - fm.top) * 1.2f);

        paint.setColor(backgroundColor); //圆角的背景颜色
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);

        paint.setColor(textColor); //文本的颜色
        // This changes the size on the paint passed in, after the box is drawn. The text starts at
        // 1.8 × lrPadding, 14.4 px, so it sits inside the box.
        paint.setTextSize(paint.getTextSize() * 0.9f);
        canvas.drawText(text, start, end, x + lrPadding * 1.8f, y * 1.05f, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end)) + lrPadding * 2;
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
