/*
 * API request whose response body is returned as raw bytes.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

class SdkRequest extends ApiRequest<byte[]> {

    SdkRequest(ApiClient client, String object, String hashValue) {
        // The URL is the settings base plus the object name; the last super argument is null.
        super(object, client.settings.getUrl(object), hashValue, null);
    }

    @Override
    byte[] parseResponse(InputStream inputStream) throws IOException {
        return ByteUtils.readAll(inputStream);
    }
}
