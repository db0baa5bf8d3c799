package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class ViewGroupHook {
    final SdkContext context;

    ViewGroupHook(SdkContext context) {
        this.context = context;
    }

    static boolean isSupported(View view) {
        return view instanceof ViewGroup && !(view instanceof AdapterView) && !ViewTracker.matchesTargetClass(view);
    }
}
