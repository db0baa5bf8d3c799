/*
 * Runnable that logs the token it is about to sync and then starts a JSON fetch through the
 * TokenSync's API client. The fetch gets the token, a string stored under the TokenSync's env key
 * in its context, and a Callback bound to this runnable. All state comes from the shared TokenSync
 * passed to the constructor.
 */
package com.apptimize;

class SyncRunnable implements Runnable
{
    final TokenSync tokenSync;

    /**
     * Decoded once at class load; it prefixes the token in the info log written before each fetch.
     */
    private static final String PREFIX = decode("");

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded)
    {
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5;
        // running it again restores the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    SyncRunnable(TokenSync tokenSync)
    {
        this.tokenSync = tokenSync;
    }

    @Override
    public void run()
    {
        Log.info(AppEnvironment.logTag,
                PREFIX + this.tokenSync.token);
        // The Callback receives this runnable, so the response handler can reach the same
        // TokenSync.
        this.tokenSync.apiClient.fetchJson(this.tokenSync.token, AppEnvironment.getStoredString(this.tokenSync.ctx, this.tokenSync.env), new Callback(this));
    }


}
