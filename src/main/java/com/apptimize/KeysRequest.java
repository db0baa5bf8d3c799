/*
 * API request that uses one hash as its name, as the key for its settings URL and as its hash
 * value, and sends no body. The response is parsed as JSON, and only its top-level keys are kept;
 * a null parse gives an empty set.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

class KeysRequest extends ApiRequest<Set<String>> {

    private final ApiClient client;

    KeysRequest(ApiClient client, String hash) {
        super(hash, client.settings.getUrl(hash), hash, null);
        this.client = client;
    }

    @Override
    Set<String> parseResponse(InputStream inputStream) {
        Set<String> keys = new HashSet<String>();
        JSONObject json = client.parseJson(inputStream);
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        return keys;
    }
}
