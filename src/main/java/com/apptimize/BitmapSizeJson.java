/*
 * JSON object holding a drawable's bitmap width and height in pixels; it stays empty when the
 * drawable has no bitmap.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapSizeJson extends JSONObject {
    BitmapSizeJson(BitmapDrawableJsonConverter owner, BitmapDrawable drawable) throws JSONException {
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap != null) {
            put("width", bitmap.getWidth());
            put("height", bitmap.getHeight());
        }
    }
}
