package com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove;

/**
 * Whether the dragged document is over a folder now (it is then dropped into the folder instead of
 * swapping places).
 */
public interface MoveToFloderListener {
    boolean moveToFloder();
}
