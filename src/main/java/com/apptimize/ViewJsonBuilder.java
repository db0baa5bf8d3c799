package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ViewJsonBuilder extends JSONObject {
    final ViewNodeImpl node;

    ViewJsonBuilder(ViewNodeImpl node, View view) {
        this.node = node;
        try {
            put("id", view.getId());
        } catch (JSONException e) {
            Log.error(ViewNodeImpl.tag, String.valueOf(view.getId()), e);
        }
    }
}
