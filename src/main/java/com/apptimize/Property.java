/*
 * Describes one named view property. A PropertyBinding reads and writes a typed value on views of
 * its value type, and a Converter maps between that value and its JSON form. getValue reads and
 * then converts to JSON; setValue converts from JSON and then writes.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;

public class Property<S, T, V> {
    private final String name;
    private final Class<?> kind;
    private final Converter<S, T> converter;
    private final PropertyBinding<T, V> binding;

    private Property(String name, Class<?> kind, Converter<S, T> converter, PropertyBinding<T, V> binding) {
        this.name = name;
        this.kind = kind;
        this.converter = converter;
        this.binding = binding;
    }

    public static <S, T, V> Property<S, T, V> create(String name, Class<?> kind, Converter<S, T> converter, PropertyBinding<T, V> binding) {
        return new Property<S, T, V>(name, kind, converter, binding);
    }

    public String getName() {
        return name;
    }

    public Class<?> getKind() {
        return kind;
    }

    /**
     * PropertyRegistry filters with this before calling getValue, which casts the view to the
     * binding's type without checking.
     */
    public boolean appliesTo(View view) {
        return binding.getValueType().isInstance(view);
    }

    public Method getMethod() throws NoSuchMethodException {
        return binding.getMethod();
    }

    @SuppressWarnings("unchecked")
    public Object getValue(View view) throws JSONException, BindingException {
        return converter.toJson(binding.getValue((V) view));
    }

    @SuppressWarnings("unchecked")
    public void setValue(View view, Object value) {
        binding.setValue((V) view, converter.fromJson((S) value));
    }
}
