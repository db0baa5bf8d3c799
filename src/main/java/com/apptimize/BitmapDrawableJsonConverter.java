/*
 * Converts a BitmapDrawableValue to and from JSON through a DrawableResolver. toJson writes a size
 * object, the display density from the resolver's resources and the drawable's URI as a string.
 * fromJson reads a URI string, asks the resolver to load it and accepts the result only if it is a
 * BitmapDrawable. Checked exceptions from either direction escape unchecked, through Lombok's
 * SneakyThrows on toJson and the sneakyThrow helper in fromJson.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapDrawableJsonConverter implements Converter<JSONObject, BitmapDrawableValue> {
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")};

    private static final String simpleName = BitmapDrawableJsonConverter.class.getSimpleName();

    private DrawableResolver resolver;

    public BitmapDrawableJsonConverter(DrawableResolver resolver) {
        this.resolver = resolver;
    }

    @lombok.SneakyThrows
    @Override
    public JSONObject toJson(BitmapDrawableValue object) {
        BitmapDrawable drawable = object.getDrawable();
        JSONObject result = new JSONObject();
        result.put(STRINGS[7], new BitmapSizeJson(this,
                drawable));
        result.put(STRINGS[8], resolver.getResources().getDisplayMetrics().density);
        try {
            URI uri = resolver.toUri(drawable);
            result.put(STRINGS[5], uri.toString());
        } catch (URISyntaxException e) {
            throw new JSONException(STRINGS[6]);
        }
        return result;
    }

    @Override
    public BitmapDrawableValue fromJson(JSONObject object) {
        try {
            URI uri;
            Drawable result;
            try {
                // getString throws JSONException when the key is absent, and the outer catch
                // rethrows it unchanged, just like the one built from a URISyntaxException.
                uri = new URI(object.getString(STRINGS[2]));
                result = resolver.loadDrawable(uri);
            } catch (URISyntaxException e) {
                throw new JSONException(STRINGS[3]);
            }
            // A null load and a drawable of another type both fail with BindingException; only the
            // second message includes the loaded drawable's string form.
            if (!(result instanceof BitmapDrawable)) {
                if (null == result) {
                    throw new BindingException(STRINGS[0] + uri);
                } else {
                    throw new
                    BindingException(STRINGS[1] + uri + STRINGS[4] +
                                     result);
                }
            }
            return new BitmapDrawableValue(null, (BitmapDrawable) result);
        } catch (Throwable thrown) {
            // Every Throwable, BindingException and JSONException included, leaves unchanged.
            // sneakyThrow never returns, so the throw keyword is there only to satisfy the
            // compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Class<JSONObject> getSerializedType() {
        return JSONObject.class;
    }

    @Override
    public Class<BitmapDrawableValue> getValueType() {
        return BitmapDrawableValue.class;
    }

    // Rethrows exceptions that the interface method does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through without wrapping and
        // without a checked-exception declaration.
        throw (T) thrown;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
