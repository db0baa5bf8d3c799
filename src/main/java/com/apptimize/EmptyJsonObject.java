/*
 * JSON object subtype that marks an empty value and adds no behaviour.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyJsonObject extends JSONObject {
}
