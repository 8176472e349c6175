// Stand-in for the iFlytek face SDK: one face found in a frame, in preview pixels.
package com.iflytek.facedemo.util;

import android.graphics.Rect;

public class FaceRect {
    public Rect bound;
}
