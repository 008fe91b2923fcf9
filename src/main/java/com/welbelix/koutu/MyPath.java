/*
 * Lets a drawn Path carry the tool and width it was drawn with.
 */
package com.welbelix.koutu;

import android.graphics.Path;

/** A stroke: brush (true) or eraser (false), and its width. */
public class MyPath extends Path {
    boolean touchOrEraser;
    int size;
}
