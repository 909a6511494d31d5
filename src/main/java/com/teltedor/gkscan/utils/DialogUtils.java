package com.teltedor.gkscan.utils;

import android.app.Activity;

import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.ui.view.dialog.EditBottomDialog;
import com.teltedor.gkscan.ui.view.dialog.EditSingleDialog;

/**
 * Builds and shows the app's own dialogs. Each dialog is returned so the caller can show it again
 * or release it; nothing is shown over a finishing activity.
 */
public class DialogUtils {

    /**
     * Confirm dialog (title, OK, cancel). canTouchDismiss lets back and outside taps close it.
     */
    public static SelectDialog showSelectDialog(Activity activity, boolean canTouchDismiss, String title,
                                                SelectDialog.BtnClickBack back) {
        SelectDialog dialog = new SelectDialog(activity, canTouchDismiss, title, back);
        show(activity, dialog);
        return dialog;
    }

    public static SelectDialog showSelectDialogWithBtnText(Activity activity, boolean canTouchDismiss, String title,
                                                           String okText, String cancleText,
                                                           SelectDialog.BtnClickBack back) {
        SelectDialog dialog = new SelectDialog(activity, canTouchDismiss, title, okText, cancleText, back);
        show(activity, dialog);
        return dialog;
    }

    /**
     * Single-line edit dialog. titleAndHint is the hint, and with hasContent also the preset text.
     */
    public static EditSingleDialog showEditDialog(Activity activity, String title, String titleAndHint,
                                                  boolean hasContent, EditSingleDialog.BtnClickBack back) {
        EditSingleDialog dialog = new EditSingleDialog(activity, title, titleAndHint, hasContent, back);
        show(activity, dialog);
        return dialog;
    }

    public static EditBottomDialog showEditBottomDialog(Activity activity, String midTitle, String leftBtnStr,
                                                        String rightBtnStr, String hintContent, String content,
                                                        EditBottomDialog.CallBack callBack) {
        EditBottomDialog dialog = new EditBottomDialog(activity, midTitle, leftBtnStr, rightBtnStr,
                hintContent, content, callBack);
        show(activity, dialog);
        return dialog;
    }

    private static void show(Activity activity, android.app.Dialog dialog) {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
