// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// a text to put on the page as a sticker, with its colour.
package me.kareluo.imaging.core;

public class IMGText {

    private final String mText;
    private final int mColor;

    public IMGText(String text, int color) {
        mText = text;
        mColor = color;
    }

    public String getText() {
        return mText;
    }

    public int getColor() {
        return mColor;
    }
}
