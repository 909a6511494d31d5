// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// a text sticker on IMGView.
package me.kareluo.imaging.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import me.kareluo.imaging.core.IMGText;

public class IMGStickerTextView extends IMGStickerView {

    public IMGStickerTextView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateContentView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return textView;
    }

    public void setText(IMGText text) {
        TextView textView = (TextView) getContentView();
        textView.setText(text.getText());
        textView.setTextColor(text.getColor());
    }
}
