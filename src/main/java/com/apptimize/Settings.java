/*
 * Stores a server base URL that always ends in "/", along with URL builders.
 */
package com.apptimize;

class Settings {

    private final String serverUrl;

    Settings(String serverUrl) {
        // Example: "api" becomes "api/", so getUrl("config") gives "api/config".
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    String getUrl(String object) {
        return serverUrl + (object == null ? "" : object);
    }

    String getUploadUrl() {
        return serverUrl;
    }
}
