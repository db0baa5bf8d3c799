/*
 * Decides whether session-level logging is on for this app session and reports pending diagnostic
 * events. With remote config, the constructor reads two flag-file timestamps, recovers any session
 * ID left in a per-process cache file, and loads stored block and allow ID sets from app storage.
 * Logging starts enabled only when the current session ID is in the allow set. Afterwards,
 * updateFromJson saves a new ID set and can switch logging on, logMessage prefixes and routes
 * messages while enabled, and sendPendingEvents reports the recovered state.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the state of session tracking, and the session ID if currently enabled
 */
public class SessionTracker {

    /**
     * Decoded once at class load; the rest of the class indexes into it by position, so the
     * entries must keep their order.
     */
    private static final String[] STRINGS = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static final String TAG = SessionTracker.class.getSimpleName();

    private final Context appContext;
    private final File cacheFile;

    /**
     * True when the current session ID is in the stored block set; fixed at construction.
     */
    private final boolean inBlockList;

    /**
     * False selects local mode, where nothing is read from flag files, the cache file or storage,
     * and logging starts enabled.
     */
    private final boolean usesRemote;

    /**
     * Read and written under the instance lock through isEnabled, setEnabled and updateFromJson.
     */
    private boolean enabled;
    private boolean inAllowList;
    /**
     * Session ID recovered from the cache file, or a fixed marker when the two config timestamps
     * are close; a non-empty value is reported by sendPendingEvents.
     */
    private String cachedId = null;

    /**
     * Timestamps of the secondary and primary config responses.
     */
    Timestamp secondaryConfig = null;
    Timestamp primaryConfig = null;

    public SessionTracker(Context context, ConfigProvider configProvider, boolean openedFromLauncher, boolean usesRemote) {
        appContext = context.getApplicationContext();
        this.usesRemote = usesRemote;

        // Local mode returns early, leaving inAllowList false, so logMessage later picks the
        // local-mode prefix.
        if (usesRemote == false) {
            cacheFile = null;
            inBlockList = false;
            enabled = true;
            cachedId = null;
            return;
        }


        // Both timestamps are read before the cache check because the fallback below compares
        // them.
        primaryConfig = FlagFiles.consumeTimestamp(context, configProvider, STRINGS[10]);
        if (primaryConfig != null) {
            Log.logDetail(TAG, STRINGS[0] + primaryConfig.getDate().getTime() + " " + primaryConfig.getDate());
        }
        secondaryConfig = FlagFiles.readTimestamp(context, configProvider, STRINGS[9]);
        if (secondaryConfig != null) {
            Log.logDetail(TAG, STRINGS[6] + secondaryConfig.getDate().getTime() + " " + secondaryConfig.getDate());
        }

        //the cache file name includes this process's name
        String myProcessName = "";
        // The running-process list is scanned only when opened from the launcher; any exception is
        // swallowed and leaves the name empty.
        if (openedFromLauncher) {
            try {
                int myPid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) context.getSystemService(STRINGS[7]);
                for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == myPid) {
                        myProcessName = process.processName;
                        break;
                    }
                }

                //if no AM instance with my PID can be found, then myProcessName will be ""
                myProcessName += "";
            } catch (Exception e) {
            }
        }
        {
            // The name joins a fixed prefix, the process name and the session ID, so each process
            // and session gets its own file.
            cacheFile = new File(context.getCacheDir(), STRINGS[4] + myProcessName + Utils.getSessionId());
            cachedId = readCacheFile();
            // A recovered ID is recorded and then the file is deleted, so a later construction
            // does not pick it up again.
            if (cachedId != null) {
                recordCurrentId();
                cacheFile.delete();
            }
        }

        if (cachedId == null && primaryConfig != null && secondaryConfig != null) {
            //primary config is less than a minute newer than the secondary one
            if (primaryConfig.getDate().getTime() < secondaryConfig.getDate().getTime() + 60000L) {
                cachedId = STRINGS[3];
                recordCurrentId();
            }
        }

        Set<String> ids = loadIdSet(STRINGS[5]);
        inBlockList = ids.contains(Utils.getSessionId());
        Log.logDetail(TAG, STRINGS[1] + inBlockList + STRINGS[8] + ids);

        Set<String> allowedIds = loadIdSet(STRINGS[2]);
        inAllowList = allowedIds.contains(Utils.getSessionId());
        // Logging starts enabled only for allow-listed sessions, whatever the block-list result.
        enabled = inAllowList;



    }

    //strings are kept XOR-encoded
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, and
        // interning makes equal decoded strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * @return the contents of the cache file, or null if it does not exist, is empty or cannot be opened
     */

    public String readCacheFile() {
        Scanner scanner = null;
        try {

            if (!cacheFile.exists()) {
                return null;
            }
            String id = null;
            try {
                scanner = new Scanner(cacheFile, STRINGS[21]);
                // Only the first token up to the delimiter is returned; an empty file throws
                // NoSuchElementException, which becomes null like an I/O error.
                id = scanner.useDelimiter(STRINGS[22]).next();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
            return id;
        } catch (IOException | NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Adds the current session ID to the stored ID set and saves the set back as a JSON array;
     * recording the same ID twice leaves a single entry.
     */
    private void recordCurrentId() {
        String id = Utils.getSessionId();
        Log.logNotice(TAG, STRINGS[19] + cachedId);

        Set<String> ids = loadIdSet(STRINGS[18]);

        ids.add(id);
        JSONArray array = new JSONArray(ids);
        saveToStore(STRINGS[20], array.toString());
    }

    public void updateFromJson(JSONObject json) {
        Set<String> oldBlockedIds = parseIdSet(json, STRINGS[14]);
        // Saving happens inside try so that the enabling step in finally still runs if parsing or
        // storing throws.
        try {
            Set<String> blockedIds = parseIdSet(json, STRINGS[16]);
            JSONArray array = new JSONArray(blockedIds);
            saveToStore(STRINGS[15], array.toString());
        } finally {
            // Only sessions listed in the first parsed set are switched on; the listener runs
            // outside the lock and only on a false-to-true change, so repeated updates notify
            // once.
            if (oldBlockedIds.contains(Utils.getSessionId())) {
                boolean postNotification = false;
                synchronized (SessionTracker.this) {
                    if (enabled == false) {
                        enabled = true;
                        postNotification = true;
                    } else {
                        postNotification = false;
                        enabled = true;//redundant
                    }
                    inAllowList = true;
                }
                if (postNotification) {
                    Apptimize.onSessionLoggingEnabled();
                }
            }
        }
    }


    public int getId() {
        // Derived from the session ID's hash code, so it can be negative and can be equal for
        // different IDs.
        return Utils.getSessionId().hashCode();
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean logMessage(ApptimizeOptions.LogLevel level, String tag, String message) {
        // While disabled, the message is dropped and false is returned without logging.
        if (!isEnabled()) {
            return false;
        }
        String msg;

        // The prefix shows the session ID for allow-listed sessions, and otherwise marks local
        // versus remote mode.
        if (inAllowList) {
            msg = STRINGS[24] + Utils.getSessionId() + STRINGS[27];
        } else if (!usesRemote) {
            msg = (STRINGS[25]);
        } else {
            msg = (STRINGS[26]);
        }

        msg += message;
        switch (level) {
            case VERBOSE:
                Log.verbose(tag, msg);
                return true;
            case DEBUG:
                Log.debug(tag, msg);
                return true;
            case INFO:
                Log.info(tag, msg);
                return true;
            case WARN:
                Log.warn(tag, msg);
                return true;
            case ERROR:
                Log.error(tag, msg);
                return true;


        }
        // Any level not matched above reaches here and returns true without logging.
        return true;
    }

    public synchronized boolean writeCacheFile(String cacheFileBody) {
        try {
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(cacheFile);
                // The body is encoded with a named charset before writing.
                byte[] bytes = cacheFileBody.getBytes(STRINGS[13]);
                fout.write(bytes, 0, bytes.length);
                fout.flush();
            } catch (IOException e) {
                // A write failure returns false after finally closes the stream; a failure while
                // closing is caught by the outer handler and also returns false.
                return false;
            } finally {
                if (fout != null) {
                    fout.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void deleteCacheFile() {
        // Shares the lock with writeCacheFile, so a delete cannot interleave with a write on this
        // instance.
        cacheFile.delete();
    }

    public synchronized boolean isDisabled() {
        // True only when the session is neither blocked nor enabled.
        return !inBlockList && !enabled;
    }


    /**
     * A missing key yields an empty set; malformed JSON is logged, and the IDs collected before
     * the failure are returned.
     */
    private synchronized Set<String> loadIdSet(String key) {
        Set<String> ids = new HashSet<String>();
        String str = ApptimizeStorage.getInstance().getString(appContext, key, null);
        if (str != null) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
            } catch (JSONException ex) {
                Log.logException(TAG, STRINGS[23], ex);
            }
        }
        return ids;
    }


    private synchronized void saveToStore(String key, String value) {
        ApptimizeStorage.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseIdSet(JSONObject json, String key) {
        Set<String> ids = new HashSet<String>();
        // A missing or non-array key yields an empty set; unreadable entries are logged and
        // skipped one at a time, so the rest are still collected.
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    ids.add(array.getString(i));
                } catch (JSONException ex) {
                    Log.logException(TAG, STRINGS[12], ex);
                }
            }
        }
        return ids;
    }

    public void sendPendingEvents(ConfigProvider configProvider) {

        // Clearing the field after reporting means the primary-config event goes out at most once.
        if (primaryConfig != null) {
            configProvider.getEventReporter().report(ErrorCode.PRIMARY_CONFIG);
            primaryConfig = null;
        }

        Map<String, String> params = null;
        // A non-empty recovered ID is sent with its value and returns early, so a blocked session
        // with a recovered ID sends only this parameterised event.
        if (cachedId != null && cachedId.length() != 0) {
            params = new HashMap<>();
            params.put(STRINGS[11], cachedId);
            configProvider.getEventReporter().reportWithParams(ErrorCode.SESSION_ID, params);
            return;
        }
        if (inBlockList) {
            configProvider.getEventReporter().report(ErrorCode.SESSION_ID);
        }
    }

    public static void resetStores(Context context, ConfigProvider configProvider) {
        // Both flag timestamps are consumed and the returned values discarded.
        FlagFiles.consumeTimestamp(context, configProvider, STRINGS[28]);
        FlagFiles.consumeTimestamp(context, configProvider, STRINGS[29]);
    }

    public String getStoragePath(Context context) {
        return FlagFiles.getFile(context, STRINGS[17]).getAbsolutePath();
    }

    private ConfigProvider environment;

    public boolean contains(String key) {
        // Reads storage on every call; a missing key gives false.
        return loadIdSet(key).contains(Utils.getSessionId());
    }

    public synchronized void setEnvironment(ConfigProvider environment) {
        this.environment = environment;
    }

    public String read(Context context) {
        File payload = new File(getStoragePath(context));
        // Returns the path only when it names an existing regular file; otherwise returns null.
        return payload.isFile() ? payload.getAbsolutePath() : null;
    }

    public void commit() {
        // Relies on the provider passed to setEnvironment, so that must be called first.
        sendPendingEvents(environment);
    }
}
