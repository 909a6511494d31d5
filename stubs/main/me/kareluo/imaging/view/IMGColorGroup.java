// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// the pen colour choice, a row of round radio buttons that it makes itself (black, red, blue, and a
// mosaic button whose colour is 0). Black is checked at first.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class IMGColorGroup extends RadioGroup {

    private static final int[] COLORS = {Color.BLACK, 0xFFE53935, 0xFF1E88E5, 0};
    private static final int MOSAIC_SHOWN_COLOR = 0xFF9E9E9E;

    private final SparseIntArray mColors = new SparseIntArray();

    public IMGColorGroup(Context context) {
        this(context, null);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(28);
        int margin = dp(8);
        for (int color : COLORS) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setButtonDrawable(null);
            button.setBackground(colorDrawable(color == 0 ? MOSAIC_SHOWN_COLOR : color));
            if (color == 0) {
                button.setText("M");
                button.setTextColor(Color.WHITE);
                button.setGravity(Gravity.CENTER);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(button, params);
            mColors.put(button.getId(), color);
        }
        check(getChildAt(0).getId());
    }

    /**
     * The colour of the checked button; 0 stands for mosaic.
     */
    public int getCheckColor() {
        return mColors.get(getCheckedRadioButtonId(), COLORS[0]);
    }

    /**
     * A round swatch; the checked one gets a thick white ring inside a dark edge.
     */
    private StateListDrawable colorDrawable(int color) {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setColor(color);
        normal.setStroke(dp(1), Color.LTGRAY);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(color);
        checked.setStroke(dp(4), Color.WHITE);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
