package com.apptimize;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadSender implements ConfigCallback
{
    private final static String errorMessage = decode("");
    private final static String TAG = PayloadSender.class.getSimpleName();
    private MessageSender sink;

    private Context appContext;

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do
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
        while (index < chars.length);
        return new String(chars).intern();
    }

    public PayloadSender(MessageSender sink, Context context)
    {
        this.sink = sink;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void onStart(JSONObject payload)
    {

    }

    @Override
    public void onStop(JSONObject payload)
    {

    }

    @Override
    public void onResume(JSONObject payload)
    {

    }

    @Override
    public void onPause(JSONObject payload)
    {

    }

    @Override
    public void onSync(JSONObject payload)
    {

    }

    @Override
    public void onConfigUpdate(JSONObject payload)
    {

        try
        {
            sink.send(AppEnvironment.buildDeviceInfo(appContext, true));
        }
        catch (JSONException e)
        {
            Log.exception(TAG, errorMessage, e);
        }
    }

    @Override
    public void onReset()
    {

    }
}
