/*
 * Runnable that hands one request and its flush store to the manager, depending on whether the
 * context's disk can be used. If the disk reports ready, the manager processes the request
 * immediately. Otherwise the request and store are added to the manager's method hook under a
 * fixed key instead.
 */
package com.apptimize;

class EntryFlushTask implements Runnable {

    private static final String storeKey = decode("");

    final ApptimizeManager eventLogger;
    final Request request;
    final FlushStore store;


    EntryFlushTask(ApptimizeManager eventLogger, Request request, FlushStore store) {
        this.eventLogger = eventLogger;
        this.request = request;
        this.store = store;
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
                    key = 69;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        Disk disk = eventLogger.context.getDisk();
        if (disk.isReady()) {
            eventLogger.processRequest(request, store);
        } else {
            eventLogger.methodHook.add(storeKey, request, store);
        }
    }
}
