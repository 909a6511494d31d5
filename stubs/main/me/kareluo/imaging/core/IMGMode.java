// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// what a touch on IMGView does (nothing special, draw, or mosaic).
package me.kareluo.imaging.core;

public enum IMGMode {
    NONE, DOODLE, MOSAIC
}
