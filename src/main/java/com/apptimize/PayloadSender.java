/*
 * ConfigCallback that ignores every message kind except list messages, which it answers by
 * building device info from the application context and sending it through the MessageSender. A
 * failure to build that JSON is logged and nothing is sent.
 */
package com.apptimize;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadSender implements ConfigCallback
{
    /**
     * Decoded once at class load and used as the log text when building device info fails.
     */
    private final static String errorMessage = decode("");
    private final static String TAG = PayloadSender.class.getSimpleName();
    private MessageSender sink;

    private Context appContext;

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded)
    {
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5; the
        // same pass restores the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public PayloadSender(MessageSender sink, Context context)
    {
        this.sink = sink;
        // Keeps the application-wide context rather than the one passed in, so a short-lived
        // context such as an Activity is not retained.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void handleStateMessage(JSONObject payload)
    {

    }

    @Override
    public void handleCloseMessage(JSONObject payload)
    {

    }

    @Override
    public void handleOpenMessage(JSONObject payload)
    {

    }

    @Override
    public void handleChangeMessage(JSONObject payload)
    {

    }

    @Override
    public void applyConfig(JSONObject payload)
    {

    }

    @Override
    public void handleListMessage(JSONObject payload)
    {

        try
        {
            // Builds fresh device info on every list message; a JSONException is caught below and
            // only logged, so the caller gets no reply and no exception.
            sink.sendMessage(AppEnvironment.buildDeviceInfo(appContext, true));
        }
        catch (JSONException e)
        {
            Log.exception(TAG, errorMessage, e);
        }
    }

    @Override
    public void onConfigChanged()
    {

    }
}
