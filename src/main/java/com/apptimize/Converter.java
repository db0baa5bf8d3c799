package com.apptimize;

public interface Converter<S, T> {
	S serialize(T value);
	T deserialize(S data);

	Class<S> getSerializedType();
	Class<? extends T> getValueType();
}
