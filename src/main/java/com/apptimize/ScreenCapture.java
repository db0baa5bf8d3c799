/*
 * Renders a view into a scaled ARGB bitmap and returns its PNG bytes inside a CaptureState.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class ScreenCapture {
    public CaptureState capture(View root, double scale) {
        CaptureState state = new CaptureState(this);
        // active stays true only while the draw and the encode run.
        state.active = true;
        state.scale = scale;
        // Bounds keep the unscaled view size.
        state.bounds = new Rect(0, 0, root.getWidth(), root.getHeight());
        // Truncates, then clamps to 1 because createBitmap rejects zero sizes: 1080 at 0.5 gives
        // 540, and 1 at 0.3 gives 1.
        int width = Math.max(1, (int) (root.getWidth() * scale));
        int height = Math.max(1, (int) (root.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lets the view draw at its own size into the smaller bitmap.
        canvas.scale((float) scale, (float) scale);
        root.draw(canvas);
        state.buffer = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, state.buffer);
        state.active = false;
        return state;
    }
}
