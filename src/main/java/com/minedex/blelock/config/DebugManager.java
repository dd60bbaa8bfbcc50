/*
 * Hands out colours in turn from a fixed list of five, using one shared instance.
 */
package com.minedex.blelock.config;

import android.graphics.Color;

public class DebugManager {
    private static final DebugManager ins = new DebugManager();

    public static DebugManager self() {
        return ins;
    }

    private DebugManager() {

    }

    private int[] mColors = new int[]{
            Color.parseColor("#C6A7A5"),
            Color.parseColor("#9E5739"),
            Color.parseColor("#EAD4A3"),
            Color.parseColor("#57B495"),
            Color.parseColor("#672B44")};
    private int mColorIndex = 0;

    public int getColor() {
        // The index is raised before it is used, so the first call returns the second colour, and
        // later calls cycle through indexes 1, 2, 3, 4, 0, 1.
        mColorIndex = ++mColorIndex % mColors.length;
        return mColors[mColorIndex];
    }

}
