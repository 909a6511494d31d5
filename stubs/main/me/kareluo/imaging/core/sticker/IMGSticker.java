// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// a sticker view on IMGView (image or text) that can be selected, moved, scaled and removed.
package me.kareluo.imaging.core.sticker;

public interface IMGSticker extends IMGStickerPortrait {
}
