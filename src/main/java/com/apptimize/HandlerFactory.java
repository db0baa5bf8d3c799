/*
 * Converts bitmap drawables to and from JSON through one BitmapDrawableJsonConverter bound to a
 * DrawableResolver. encodeBitmap first wraps a raw Bitmap in a BitmapDrawable built with the
 * resolver's resources. A second static factory builds a JSONObject converter that passes values
 * through unchanged, but on accept also runs them through a converter bound to a
 * UriCollectingSession.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.json.JSONObject;

public class HandlerFactory {
    static final int CACHE_SIZE = 32;
    private final DrawableResolver resolver;
    private final BitmapDrawableJsonConverter converter;

    private HandlerFactory(DrawableResolver resolver) {
        this.resolver = resolver;
        this.converter = new BitmapDrawableJsonConverter(resolver);
    }

    public static HandlerFactory create(DrawableResolver resolver) {
        return new HandlerFactory(resolver);
    }

    /**
     * toJson and fromJson return their argument as is; only accept does any work, calling
     * collector.fromJson on the value and dropping its result.
     */
    static Converter<JSONObject, JSONObject> create(final UriCollectingSession session) {
        final BitmapDrawableJsonConverter collector = new BitmapDrawableJsonConverter(session);
        return new Converter<JSONObject, JSONObject>() {
            @Override
            public JSONObject toJson(JSONObject value) {
                return value;
            }

            @Override
            public JSONObject fromJson(JSONObject data) {
                return data;
            }

            @Override
            public Class<JSONObject> getSerializedType() {
                return JSONObject.class;
            }

            @Override
            public Class<JSONObject> getValueType() {
                return JSONObject.class;
            }

            @Override
            public void accept(JSONObject value) {
                collector.fromJson(value);
            }
        };
    }

    public BitmapDrawableValue fromJson(JSONObject json) {
        return converter.fromJson(json);
    }

    public JSONObject encodeBitmap(Bitmap bitmap) {
        return converter.toJson(new BitmapDrawableValue(null, new BitmapDrawable(resolver.getResources(), bitmap)));
    }
}
