// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// a sticker's selection (showing its frame) and removal, and the Callback told of them.
package me.kareluo.imaging.core.sticker;

import android.view.View;

public interface IMGStickerPortrait {

    void show();

    void dismiss();

    void remove();

    boolean isShowing();

    interface Callback {

        /**
         * The sticker lost its selection.
         */
        <V extends View & IMGSticker> void onDismiss(V stickerView);

        /**
         * The sticker was selected.
         */
        <V extends View & IMGSticker> void onShowing(V stickerView);

        /**
         * The user removed the sticker. Return true when the callback has taken the sticker off
         * itself; otherwise the editor takes it off.
         */
        <V extends View & IMGSticker> boolean onRemove(V stickerView);
    }
}
