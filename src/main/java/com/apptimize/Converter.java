/*
 * Converts values to and from a serialized form; accept serializes and discards the result.
 */
package com.apptimize;

public interface Converter<S, T> {
	S toJson(T value);
	T fromJson(S data);

	Class<S> getSerializedType();
	Class<? extends T> getValueType();

	default void accept(T value) {
		toJson(value);
	}
}
