/*
 * Activity callback that, for each activity it receives, passes that activity along with the
 * stored image loader to ImageListener.registerIfListener.
 */
package com.apptimize;

import android.app.Activity;

class ActivityListener extends ActivityCallback {

  final ImageLoader imageLoader;

  ActivityListener(ImageLoader imageLoader) {
    super(null);
    this.imageLoader = imageLoader;
  }

  @Override public void onActivity(Activity activity) {
    ImageListener.registerIfListener(imageLoader,
        activity);
  }
}
