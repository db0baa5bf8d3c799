package com.apptimize;

import android.view.View;

public interface ViewCallbacks {
    void onBindView(ViewChange viewChange, View view);

    void onChange(ViewChange viewChange);
}
