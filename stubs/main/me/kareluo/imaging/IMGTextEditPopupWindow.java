// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// a popup to type a text; "完成" hands it to the Callback as an IMGText (black).
package me.kareluo.imaging;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import me.kareluo.imaging.core.IMGText;

public class IMGTextEditPopupWindow extends PopupWindow {

    public interface Callback {
        void onText(IMGText text);
    }

    private final EditText mEditText;

    public IMGTextEditPopupWindow(Context context, final Callback callback) {
        super(context);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        mEditText = new EditText(context);
        mEditText.setTextColor(Color.BLACK);
        root.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button done = new Button(context);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                if (text.trim().length() > 0 && callback != null) {
                    callback.onText(new IMGText(text, Color.BLACK));
                }
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    @Override
    public void dismiss() {
        mEditText.setText("");
        super.dismiss();
    }
}
