/*
 * Mutable settings and output for one capture on a ScreenCapture; starts inactive at scale 1.0,
 * with buffer and bounds null.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureState {
    public boolean active;
    public double scale;
    public ByteArrayOutputStream buffer;
    public Rect bounds;
    final ScreenCapture screenCapture;
    /**
     * Static, so shared by every instance.
     */
    public static int count = 0;

    public CaptureState(ScreenCapture screenCapture){
        this.screenCapture = screenCapture;
        active = false;
        scale = 1.0;
    }
}
