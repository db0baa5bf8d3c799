/*
 * Set preloaded with the file, content and android.resource URI schemes that ContentResolver can
 * open.
 */
package com.apptimize;

import android.content.ContentResolver;

import java.util.HashSet;

class SchemeSet extends HashSet<String> {
    SchemeSet() {
        add(ContentResolver.SCHEME_FILE);
        add(ContentResolver.SCHEME_CONTENT);
        add(ContentResolver.SCHEME_ANDROID_RESOURCE);
    }
}
