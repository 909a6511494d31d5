package com.teltedor.gkscan.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collection;
import java.util.List;

/**
 * Preset MaterialDialog builders. Callers add the buttons and callbacks they need and call show()
 * or build(); a button set to "" is hidden.
 */
public class MaterialDialogUtils {

    /**
     * Title and message, with OK and cancel buttons.
     */
    public static MaterialDialog.Builder showBasicDialog(Context context, String title, String content) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消");
    }

    /**
     * Endless progress with a message; horizontal picks a bar instead of a circle.
     */
    public static MaterialDialog.Builder showIndeterminateProgressDialog(Context context, String content,
                                                                         boolean horizontal) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .progressIndeterminateStyle(horizontal);
    }

    /**
     * Title and message with OK and cancel; the caller adds the input field with input(...).
     */
    public static MaterialDialog.Builder showInputDialog(Context context, String title, String content) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消");
    }

    /**
     * A list to pick one item from; the caller adds itemsCallbackSingleChoice(...).
     */
    public static MaterialDialog.Builder showSingleListDialog(Context context, String title, String[] items) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .items((CharSequence[]) items);
    }

    public static MaterialDialog.Builder showSingleListDialog(Context context, String title, List<String> items) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .items(items);
    }

    /**
     * A plain list whose rows show each item's toString; the caller adds itemsCallback(...).
     */
    public static MaterialDialog.Builder showSelectDialog(Context context, String title, Collection<?> items) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .items(items);
    }
}
