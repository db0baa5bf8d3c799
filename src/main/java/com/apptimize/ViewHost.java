package com.apptimize;

import android.view.View;

public interface ViewHost {
    void applyChange(ViewChange viewChange, View view);

    void processChange(ViewChange viewChange);
}
