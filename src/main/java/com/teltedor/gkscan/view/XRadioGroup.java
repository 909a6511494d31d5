/*
 * Keeps one checked RadioButton among all RadioButtons found below the group as children are
 * added, however deeply nested. Each button found gets the shared listener. A button that becomes
 * checked goes through setChecked, which records it and unchecks the previous one. That button's
 * unchecked callback then leaves the record alone, because the record already points at the new
 * button.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup for RadioButtons nested at any depth below it (inside item views). Checking one
 * button, by touch or from code, unchecks the others.
 */
public class XRadioGroup extends LinearLayout {

    /**
     * The button now checked, or null; cleared when that button is unchecked directly.
     */
    private RadioButton mCheckedButton;

    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setChecked((RadioButton) buttonView);
                    } else if (buttonView == mCheckedButton) {
                        mCheckedButton = null;
                    }
                }
            };

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Searches the subtree of the newly added direct child as it stands at this moment.
        registerButtons(child);
    }

    private void registerButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(mCheckedChangeListener);
            // A button already checked in the layout becomes the group's choice. If several are
            // checked, the last one scanned wins and unchecks the others.
            if (button.isChecked()) {
                setChecked(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                registerButtons(group.getChildAt(i));
            }
        }
    }

    private void setChecked(RadioButton button) {
        RadioButton last = mCheckedButton;
        mCheckedButton = button;
        // Checking the button that is already recorded changes nothing else.
        if (last != null && last != button) {
            last.setChecked(false);
        }
    }

    /**
     * The tag of the checked button, or null when none is checked.
     */
    public Object getCheckedRadioButtonTag() {
        return mCheckedButton == null ? null : mCheckedButton.getTag();
    }
}
