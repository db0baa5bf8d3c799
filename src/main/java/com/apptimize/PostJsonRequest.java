/*
 * JSON request whose two URL arguments are both the configured upload URL.
 */
package com.apptimize;

class PostJsonRequest extends JsonRequest {

    PostJsonRequest(ApiClient client, String object, String hashValue) {
        super(client, client.settings.getUploadUrl(), client.settings.getUploadUrl(), hashValue, object);
    }
}
