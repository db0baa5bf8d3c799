/*
 * Generic key-value cache contract, with two shared Class constants for text and number values.
 */
package com.apptimize;

public interface Cache<T> {
    Class<String> TEXT = String.class;
    Class<Number> NUMBER = Number.class;

    T get(Object key);

    void put(Object key, T value);
}
