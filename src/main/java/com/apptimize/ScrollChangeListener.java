package com.apptimize;

import android.view.ViewTreeObserver;

// Called whenever any one of the views in the parent's hierarchy is scrolled
class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    final ScrollWatcher owner;

    ScrollChangeListener(ScrollWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        owner.callback.onScrolled();
    }
}
