/*
 * Logs a fixed message under the controller's log tag, then asks the controller's manager to
 * upload events for the controller's currently active ids.
 */
package com.apptimize;

class ReportTask implements Runnable {
    private static final String MESSAGE = decode("");

    final ExperimentController controller;

    ReportTask(ExperimentController experimentController) {
        controller = experimentController;
    }

    public void run() {
        Log.info(ExperimentController.LOG_TAG, MESSAGE);
        controller.manager.uploadEvents(controller.getActiveIds());
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String value) {
        // Each character is XORed with a key chosen by its index modulo 5, so the keys cycle every
        // five characters and running the same function again restores the input.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
