// Stand-in for the iFlytek face SDK: whether its face detection is in use (the camera's own faces feed it here).
package com.iflytek.facedemo.util;

public class FaceUtil {
    public static boolean isEnable = false;
}
