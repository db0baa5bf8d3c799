/*
 * API request whose response body the client parses into a JSONObject. The short constructor looks
 * up the URL for the object name in the client's settings and sends no body.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

class JsonRequest extends ApiRequest<JSONObject> {

    private final ApiClient client;

    JsonRequest(ApiClient client, String object, String hashValue) {
        this(client, object, client.settings.getUrl(object), hashValue, null);
    }

    JsonRequest(ApiClient client, String name, String url, String hashValue, Object body) {
        super(name, url, hashValue, body);
        this.client = client;
    }

    @Override
    JSONObject parseResponse(InputStream inputStream) {
        return client.parseJson(inputStream);
    }
}
