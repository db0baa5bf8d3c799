/*
 * Builds the set of cache file names by passing each needed URI through the downloader's
 * cacheName, then goes through the downloader's cache directory and removes every file whose name
 * is not in that set.
 */
package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// Deletes cached files whose names do not belong to any of the needed URIs.
class UnusedFileCleaner implements Runnable {

  final Set neededUris;
  final Downloader downloader;

  UnusedFileCleaner(Downloader downloader, Set neededUris) {
    this.downloader = downloader;
    this.neededUris = neededUris;
  }

  @Override public void run() {
    int debug = BuildFlags.debugLevel;

    // At a nonzero debug level, each loop stops after its first item, so only one URI is mapped
    // and only the first listed file is checked.
    Set<String> uriSet = new HashSet();
    Iterator it = neededUris.iterator();
    while (it.hasNext()) {
      URI uri = (URI) it.next();
      uriSet.add(downloader.cacheName(uri));
      if (debug != 0) {
        break;
      }
    }
    File[] files = Downloader.getCacheDir(downloader.cacheDir).listFiles();
    int i = 0;
    while (i < files.length) {
      File file = files[i];
      if (!uriSet.contains(file.getName())) {
        // The result of delete is ignored; a file that cannot be removed is left where it is, with
        // no error.
        file.delete();
      }
      i++;
      if (debug != 0) {
        break;
      }
    }
  }
}
