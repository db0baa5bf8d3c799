package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// Deletes cached files whose names do not belong to any of the needed URIs.
class UnusedFileCleaner implements Runnable {

  final Set val$neededUris;
  final Downloader this$0;

  UnusedFileCleaner(Downloader this$0, Set val$neededUris) {
    this.this$0 = this$0;
    this.val$neededUris = val$neededUris;
  }

  @Override public void run() {
    int debug = BuildFlags.debugLevel;

    Set<String> uriSet = new HashSet();
    Iterator it = val$neededUris.iterator();
    while (it.hasNext()) {
      URI uri = (URI) it.next();
      uriSet.add(this$0.cacheName(uri));
      if (debug != 0) {
        break;
      }
    }
    File[] files = Downloader.getCacheDir(this$0.cacheDir).listFiles();
    int i = 0;
    while (i < files.length) {
      File file = files[i];
      if (!uriSet.contains(file.getName())) {
        file.delete();
      }
      i++;
      if (debug != 0) {
        break;
      }
    }
  }
}
