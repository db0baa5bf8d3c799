/*
 * Singleton wrapper around one app's shared preferences in which every read and write runs as a
 * task object while a storage lock is held. initialize must run before getInstance returns
 * anything but null. The lock starts as a NullStorage and becomes a file-based ProcessLock once
 * initStorage is called. Read methods place their result in an AtomicReference seeded with the
 * fallback, so a failed lock still returns the fallback. Writes and clear are wrapped in a
 * SetValueTask by setValue and run the same way.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class ApptimizeStorage {

  private final static String TAG = ApptimizeStorage.class.getSimpleName();

  /**
   * Stays null until initialize runs; after that, later initialize calls keep this first instance
   * and ignore their env.
   */
  private static ApptimizeStorage instance = null;
  // Strings are stored XOR-encoded and decoded when the class is loaded.
  static private final String[] strings = { decode(""), decode(""), decode("") };

  /**
   * Each character is XORed with one of five keys picked by index modulo 5, so indexes 0 and 5
   * share a key; running it twice restores the input.
   */
  private static String decode(String value) {
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
      case 0:
        key = 46;
        break;
      case 1:
        key = 53;
        break;
      case 2:
        key = 4;
        break;
      case 3:
        key = 61;
        break;
      default:
        key = 107;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public static void initialize(SdkContext env) {
    if (instance == null) {
      instance = new ApptimizeStorage(env);
    }
  }

  public static ApptimizeStorage getInstance() {
    return instance;
  }

  private Storage storage;

  @SuppressWarnings("unused") private SdkContext env = null;

  private ApptimizeStorage(SdkContext env) {
    this.env = env;
    // Until initStorage is called, runLocked locks and unlocks this NullStorage instead of a file
    // lock.
    this.storage = new NullStorage();
  }

  final SharedPreferences getPreferences(Context context) {
    // MODE_MULTI_PROCESS is requested only on API 11 (Honeycomb) and above; older devices get mode
    // 0.
    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
        Context.MODE_MULTI_PROCESS : 0;
    // The file name is a fixed prefix followed by the package name, so each app package gets its
    // own preferences file.
    return context.getSharedPreferences(strings[1] + context.getPackageName(), flags);
  }

  public synchronized boolean getBoolean(Context context, String what, boolean fallback) {
    context = context.getApplicationContext();
    // Seeded with the fallback so that if the lock throws IOException, the task never runs and the
    // fallback is returned.
    AtomicReference<Boolean> out = new AtomicReference<>(fallback);
    runLocked(new BooleanReadTask(this, out, context, what, fallback));
    return out.get();
  }

  public synchronized void putBoolean(Context context, String what, boolean data) {
    // Like the other put methods, this wraps a write task and hands it to setValue, which runs it
    // under the lock.
    setValue(context.getApplicationContext(), new BooleanWriteTask(this, what, data));
  }

  public synchronized long getLong(Context context, String what, long fallback) {
    context = context.getApplicationContext();
    AtomicReference<Long> out = new AtomicReference<>(fallback);
    runLocked(new LongReadTask(this, out, context, what, fallback));
    return out.get();
  }

  public synchronized void putLong(Context context, String what, long data) {
    setValue(context.getApplicationContext(), new LongWriteTask(this, what, data));
  }

  public synchronized String getString(Context context, String what, String fallback) {
    context = context.getApplicationContext();
    AtomicReference<String> out = new AtomicReference<>(fallback);
    runLocked(new PreferenceReader(this, out, context, what, fallback));
    return out.get();
  }

  public synchronized void putString(Context context, String what, String data) {
    setValue(context.getApplicationContext(), new StringWriteTask(this, what, data));
  }

  public synchronized void setValue(Context context, PreferencesWriter editor) {
    context = context.getApplicationContext();
    // Both this object's monitor and the storage lock are held while the write runs.
    runLocked(new SetValueTask(this, context, editor));
  }

  public synchronized void clear(Context context) {
    setValue(context.getApplicationContext(), new ClearTask(this));
  }

  public void initStorage(Context context) {
    // Swaps the lock for a ProcessLock on a file in the app's files directory; reads and writes
    // issued before this call used NullStorage.
    storage = new ProcessLock(new File(context.getFilesDir(), strings[0]));
  }

  // Runs the task while the storage lock is held.
  private void runLocked(Runnable task) {
    // An IOException from lock skips the task. One from unlock comes after the task has run.
    // Either one is only logged and is never rethrown.
    try {
      storage.lock();
      try {
        task.run();
      } finally {
        storage.unlock();
      }
    } catch (IOException e) {
      Log.error(TAG, strings[2], e);
    }
  }
}
