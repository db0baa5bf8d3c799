package com.apptimize;

import android.app.Activity;

class ActivityListener extends ActivityCallback {

  final ImageLoader this$1;

  ActivityListener(ImageLoader this$1) {
    super(null);
    this.this$1 = this$1;
  }

  @Override public void onActivity(Activity activity) {
    ImageListener.registerIfListener(this$1,
        activity);
  }
}
