/*
 * Runnable that records one named metric while holding Apptimize.lock. run() checks three
 * conditions in order: the API guard, a metric tracker being present, and a non-null name. Only
 * when all three pass does it forward the name to the tracker. Its log texts come from a table
 * built at class load.
 */
package com.apptimize;

final class MetricTask implements Runnable {
    final String metricName;

    MetricTask(String metricName) {
        this.metricName = metricName;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            // A true return from the guard's logMessage takes the empty branch, so nothing is
            // tracked.
            if (Apptimize.apiGuard != null && Apptimize.apiGuard.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, MetricTask.logMessages[1])) {
            } else if (Apptimize.metricTracker == null) {
                Log.error(Apptimize.TAG, MetricTask.logMessages[0]);
            } else if (this.metricName == null) {
                Log.error(Apptimize.TAG, MetricTask.logMessages[2]);
            } else {
                Apptimize.metricTracker.trackEvent(this.metricName);
            }
        }
    }

    private static final String[] logMessages;

    // Decodes the masked message table.
    static {
        final String[] encoded = {"", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                chars[position] = (char) (chars[position] ^ maskAt(position));
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        logMessages = decoded;
    }

    /**
     * The key repeats every five positions; for example, position 7 gives 7 % 5 = 2, which is key
     * 59.
     */
    private static int maskAt(int position) {
        switch (position % 5) {
            case 0:
                return 17;
            case 1:
                return 10;
            case 2:
                return 59;
            case 3:
                return 90;
            default:
                return 47;
        }
    }
}
