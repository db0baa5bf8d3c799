/*
 * Wraps another JSONObject converter so that metadata travels with each entity. toJson lets the
 * entity add its metadata to the delegate's output. fromJson parses metadata from the same JSON
 * and hands it to the entity the delegate built, after the delegate has parsed it.
 */
package com.apptimize;

import org.json.JSONObject;

public class ExtendedJsonAdapter<E extends JsonEntity> implements Converter<JSONObject, E> {

    private Converter<JSONObject, E> delegate;

    public static <E extends JsonEntity> ExtendedJsonAdapter wrap(Converter<JSONObject, E> delegate) {
        return new ExtendedJsonAdapter<>(delegate);
    }

    private ExtendedJsonAdapter(Converter<JSONObject, E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject toJson(E object) {
        JSONObject out = delegate.toJson(object);
        object.addMetadata(out);
        return out;
    }

    @Override
    public E fromJson(JSONObject json) {
        E object = delegate.fromJson(json);
        object.readMetadata(MetadataParser.parse(json));
        return object;
    }

    @Override
    public Class<JSONObject> getSerializedType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getValueType() {
        return delegate.getValueType();
    }
}
