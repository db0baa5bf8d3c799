/*
 * Base for a request with a name, a URL, an optional header and a body of any type; each subclass
 * turns the response stream into its result type T.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

abstract class ApiRequest<T> {

    String name;
    String url;
    String optionalHeader;
    Object body;

    ApiRequest(String name, String url, String optionalHeader, Object body) {
        this.name = name;
        this.url = url;
        this.optionalHeader = optionalHeader;
        this.body = body;
    }

    abstract T parseResponse(InputStream inputStream) throws IOException;
}
