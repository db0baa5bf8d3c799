/*
 * Single change callback that receives an Activity.
 */
package com.apptimize;

import android.app.Activity;

interface Listener {
    void onChanged(Activity activity);
}
