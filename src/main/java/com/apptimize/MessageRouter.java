/*
 * Relays Messages between the app's processes through one hub Messenger. Clients register with
 * their pid and reply Messenger, then get an acknowledgement and either a pause notice or a replay
 * of stored bundles. handleMessage rebroadcasts each incoming bundle to all clients and keeps the
 * latest one per key. handleReply checks the counts that other processes report, and
 * onSessionUpdate fans out session timestamps; both use per-key pid sets that each session update
 * clears. The maps are plain collections with no locking here.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageRouter extends MessengerHub {
    static final String TAG = MessageRouter.class.getSimpleName();
    // Obfuscated string constants, decoded when the class is loaded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };
    // Set of PIDs that we've seen
    private Set<Integer> activePids = new HashSet<>();
    // Map of PID to Messengers for messages back to that process
    private Map<Integer, Messenger> clients = new HashMap<>();

    /**
     * Holds the latest bundle per combined key for replay to new clients; a newer message with the
     * same key replaces the older entry.
     */
    private Map<String, Bundle> pendingBundles = new HashMap<>();

    private Messenger hubMessenger = null;

    private HandlerThreadHolder handlerThread;

    private final Context context;
    private final int myPid;
    private boolean suspended = false;

    final Engine registry;
    private final EngineErrorHandler reporter;

    /* Track the senders of subscriptions for each key.  This allows
     * us to determine if we are the only process to have subscribed. */
    private Map<String, Set<Integer>> pidsByKey = new HashMap<>();


    /* PID of the process currently holding the active role; 0 when
     * no process holds it. */
    private int activeSenderPid = 0;

    public MessageRouter(final Engine registry, final Context context, final EngineErrorHandler reporter) {
        this.registry = registry;
        this.context = context;
        this.reporter = reporter;
        // The router's own pid, so this process neither checks its own reports nor sends session
        // updates to itself.
        myPid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        if (hubMessenger == null) {
            this.handlerThread = HandlerThreadHolder.getInstance();
            hubMessenger = new Messenger(new IncomingHandler(this, handlerThread.getLooper()));
        }
        return hubMessenger;

    }

    /**
     * Creates an empty set on first lookup, so even isSoleSender adds an entry for the key.
     */
    private Set<Integer> pidsFor(String key) {
        if (!pidsByKey.containsKey(key)) {
            pidsByKey.put(key, new HashSet<Integer>());
        }
        return pidsByKey.get(key);
    }

    /**
     * Retries only on a transaction-too-large failure, sleeping 30 ms between tries, for at most 3
     * sends; other RemoteExceptions are logged and dropped. Example: two oversize failures then a
     * success make 3 sends, and three oversize failures end the loop without a log.
     */
    private void sendWithRetry(final Messenger messenger, final Message message) {
        int attempts = 0;
        boolean shouldRetry;
        do {
            shouldRetry = false;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // The SDK check comes first, so the exception class in TransactionTooLargeHolder
                // is only consulted on API 15 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                        TransactionTooLargeHolder.transactionTooLargeClass.isAssignableFrom(e.getClass()))
                {
                    shouldRetry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e1) {
                        if (Engine.debugMode) {
                            Log.warn(TAG, STRINGS[13], e);
                        }
                    }
                }
                else {
                    Log.warn(TAG, STRINGS[13], e);
                }
            }
            attempts++;

            if (Engine.debugMode) {
                break;
            }
        }
        while (shouldRetry && attempts < 3);
    }

    /**
     * Records the client and acknowledges with what 4. It then either reports the pause with what
     * 5 and returns, or replays the stored bundles as what 2 so the newcomer catches up.
     */
    public void onRegister(final Message reply) {
        // Registering the same pid again replaces its reply Messenger.
        int pid = reply.getData().getInt(STRINGS[0]);
        activePids.add(pid);
        this.clients.put(pid, reply.replyTo);
        //send ack
        final Message ack = Message.obtain();
        ack.what = 4;
        sendWithRetry(reply.replyTo, ack);

        if (suspended) {
            // tell the new client that we are paused
            Message pauseMessage = Message.obtain();
            pauseMessage.what = 5;
            sendWithRetry(reply.replyTo, pauseMessage);
            if (!Engine.debugMode) {
                return;
            }
        }

        // replay the bundles received so far
        for (Map.Entry<String, Bundle> bundle : pendingBundles.entrySet()) {
            final Message out = Message.obtain();
            out.what = 2;
            out.setData(bundle.getValue());
            sendWithRetry(reply.replyTo, out);
            if (Engine.debugMode) {
                break;
            }
        }
    }

    @Override
    public void handleReply(Message msg) {
        final Bundle data = msg.getData();
        final String eventId = data.getString(STRINGS[11]);
        final long valueReported = data.getLong(STRINGS[7]);

        final Object[] properties = (Object[]) data.getSerializable(STRINGS[9]);

        final String key = data.getString(STRINGS[12]);
        EventTracker eventManager = registry.getHandler(key);
        final int sourcePid = data.getInt(STRINGS[10]);
        // The sender joins the key's set before the check below, so a size of 1 means it is the
        // only process heard for this key since the last session update.
        pidsFor(key).add(sourcePid);

        if (sourcePid != myPid) {
            // Compare the value reported by the other process with the value stored here.
            final long stored = eventManager.getCount(eventId, properties);
            // If only one process is subscribed to this key and the values differ,
            // add this process as well, log it and schedule a resync.
            if ((pidsFor(key).size() == 1 && valueReported != stored)) {
                // Adding this pid makes the size 2, so later mismatches schedule no further resync
                // until onSessionUpdate clears the set. Example: after a clear, pid 200 reports 5
                // while the local count is 3; the set is {200}, so this path warns and schedules
                // one ResyncTask.
                pidsFor(key).add(myPid);
                Log.warn(TAG, String.format(STRINGS[8],
                        eventId, key, Arrays.toString(properties), valueReported, stored));
                reporter.schedule(ErrorCode.DEFAULT,
                        new ResyncTask(this, key, eventId, properties, valueReported, stored));
            }
        }
        eventManager.getNotifier().notifyListeners();
    }

    @Override
    public void handleMessage(Message msg) {
        // A copy is retagged as what 2 for clients, and dead processes are pruned before the
        // broadcast.
        final Message message = Message.obtain(msg);
        message.what = 2;

        pruneDeadProcesses();

        for (Map.Entry<Integer, Messenger> client : this.clients.entrySet()) {
            sendWithRetry(client.getValue(), message);
            if (Engine.debugMode) {
                break;
            }
        }

        final Bundle messageData = msg.getData();
        final String eventId = messageData.getString(STRINGS[1]);
        // The key is the STRINGS[2] field followed by the event id; a missing field becomes the
        // text null in the key.
        final String key = messageData.getString(STRINGS[2]) + "" + eventId;

        pendingBundles.put(key, messageData);
    }

    /**
     * Grants the role (reply arg1 1) when no pid holds it or the requester already does, and
     * otherwise replies 0. Example: 300 asks and is granted; 400 is refused until 300 clears.
     */
    final void onSetActive(final Message message) {
        final Message reply = Message.obtain();
        reply.what = 3;
        reply.arg1 = 0;
        if (activeSenderPid == message.arg1 || activeSenderPid == 0)
        { activeSenderPid = message.arg1;
            reply.arg1 = 1; }

        sendWithRetry(message.replyTo, reply);
    }

    final void onClearActive(final Message message) {
        // A clear from any pid other than the holder is ignored.
        if (activeSenderPid == message.arg1)
        { activeSenderPid = 0; }
    }

    final void notifyPaused() {
        // Only the first call broadcasts what 5; nothing in this class sets suspended back to
        // false.
        if (!suspended) {
            suspended = true;
            final Message message = Message.obtain();
            message.what = 5;
            for (Map.Entry<Integer, Messenger> client : this.clients.entrySet()) {
                sendWithRetry(client.getValue(), message);
                if (Engine.debugMode) {
                    break;
                }
            }
        }
    }

    /**
     * Remove any process ids that have died. This will prevent a
     * memory leak. This will check the current list against the list
     * of running app proccesses.
     */
    private void pruneDeadProcesses() {
        ActivityManager am = (ActivityManager) context.getSystemService(STRINGS[5]);
        List<ActivityManager.RunningAppProcessInfo> runningApps =
                am.getRunningAppProcesses();

        // getRunningAppProcesses can return null, and then the known pids are left untouched.
        if (runningApps == null) {
            Log.warn(TAG, STRINGS[6]);
            return;
        }

        Set<Integer> currentPids = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo runningApp : runningApps) {
            currentPids.add(runningApp.pid);
            if (Engine.debugMode) {
                break;
            }
        }
        // Each pid missing from the running list is dropped from both activePids and clients,
        // which onRegister fills together.
        for (Iterator<Integer> i = activePids.iterator(); i.hasNext(); ) {
            int pid = i.next();
            if (!currentPids.contains(pid)) {
                i.remove();
                this.clients.remove(pid);
            }
            if (Engine.debugMode) {
                break;
            }
        }
    }

    private boolean isSoleSender(final int pid, final String key) {
        // True only when the key's set is exactly this pid, for example {200} for pid 200.
        return pidsFor(key).size() == 1 && pidsFor(key).contains(pid);
    }


    @Override
    public void onSessionUpdate(String key, final long timestamp) {

        pruneDeadProcesses();
        Bundle data = new Bundle();
        data.putString(STRINGS[4], key);
        data.putLong(STRINGS[3], timestamp);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(data);

        // Send update to all other processes
        for (Map.Entry<Integer, Messenger> client : this.clients.entrySet()) {
            // Example: with clients 100 (this process), 200 and 300 and the set {200}, only 300
            // receives the update.
            if ((client.getKey().equals(myPid) && !Engine.debugMode) ||
                    (isSoleSender(client.getKey(), key) && !Engine.debugMode)) {
                continue;
            }

            sendWithRetry(client.getValue(), message);
            if (Engine.debugMode) {
                break;
            }
        }

        // Clearing starts a fresh round, so the next replies rebuild the key's set.
        pidsFor(key).clear();
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String encoded) {
        // Per-index XOR with its own five keys cycling by index modulo 5; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
