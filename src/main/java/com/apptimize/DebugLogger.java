package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {

    private static final String[] strings = unmask(new String[]{">eW]", "\\7\u007fjYXE\f\\\rQ)}$", "\u007f\u007f\nL\u001c?", "d=,;&6V\u0017\t\u00132\n#5-1^1\u0002 %=;Z'b", "-Oj>", "\r\u00074N", "\u0002\u0017\u00003", "j?L|Y?[;\u0003=\u0011", "\u000ffa0C5-*ZS7)", "\u0019\u00068y", "!aUbQ", "j", "c\u0007:_\u001e\rg", "H|I!\u001f|R4I{\u001av\n:\u0006", "?\u0017 l.8", "\u0015dSK>", "!\u001cbA=Q4L@+Y3Vl(\\}",  "\npg*2:\u001b\u0012\u0000\u0014!\u0004\u001158", "\u001bKFC9\u0000Z\u001bpZ{g`\u001b^C\u0000\u001f-\u000bmE", "\u0012\u001el|>l\u0000/^9?\u000ed", "Zq5\u0007@\u0012}L}'\f_", "f0:52U", "|E[Ax"});
    private static ConfigProvider configProvider = null;
    private static Context context = null;
    private static boolean enabled = false;

    private final static String tag = DebugLogger.class.getSimpleName();
    private static OutputStreamWriter fileWriter = null;
    private static int entryCount = 0;
    private static int sessionId = 0;

    // Strings are stored XOR-masked and unmasked once when the class loads
    private static String[] unmask(String[] masked) {
        String[] result = new String[masked.length];
        for (int i = 0; i < masked.length; i++) {
            char[] chars = masked[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            result[i] = new String(chars).intern();
        }
        return result;
    }

    public static void setup(ConfigProvider configProvider, Context context){
        if( DebugFlags.DEBUG) {
            DebugLogger.configProvider = configProvider;
            DebugLogger.context = context;
        }
    }

    public static void enable(){
        enabled = true;
    }

    public static void close(){
        logWithStack(strings[3]);
        enabled = false;
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
            } finally {
                fileWriter = null;
            }
        }
    }

    public static void logValue(String tag, Object value){
        if (DebugFlags.DEBUG && enabled) {
            String objString = (value == null) ? strings[10] : value.toString();
            if (objString.contains(strings[9]) || objString.contains(strings[11])) {
                return;
            }
            try {
                appendToFile("", new JSONObject().put(tag, objString));
            } catch(JSONException e) {
                appendToFile("",new JSONObject());
            }
        }
    }

    public static void logValueWithStack(String tag, Object value){
        if(DebugFlags.DEBUG && enabled) {
            String objString = value == null ? strings[2] : value.toString();
            if (!objString.contains(strings[1])) {
                try {
                    appendToFile("", new JSONObject().put(tag, objString).put(strings[0], Arrays.toString(Thread.currentThread().getStackTrace())));
                } catch(JSONException e) {
                    appendToFile("",new JSONObject());
                }
            }
        }
    }

    public static void logWithStack(String tag){
        if(DebugFlags.DEBUG && enabled) {
            try {
            appendToFile("",new JSONObject().put(strings[4], tag).put(strings[5], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch(JSONException e) {
                appendToFile("",new JSONObject());
            }
        }
    }

    public static void logEntries(String tag,List<ExperimentInfo> entries){
        if(DebugFlags.DEBUG&&enabled) {
            try{
                JSONArray array = new JSONArray();
                for (ExperimentInfo entry : entries) {
                    array.put(entry.toJson());
                }
                appendToFile("",new JSONObject()
                        .put(strings[7],tag)
                        .put(strings[8], Arrays.toString(Thread.currentThread().getStackTrace()))
                        .put(strings[6],array));
            } catch(JSONException e) {
                appendToFile("",new JSONObject());
            }
        }
    }

    public static synchronized void appendToFile(String user, JSONObject json) {

        if (DebugFlags.DEBUG && enabled && context != null) {

            if (fileWriter == null) {
                try {
                    Log.info(tag, strings[18]+ context.getFilesDir().getAbsolutePath());


                    File file = new File(context.getFilesDir().getAbsolutePath(), strings[20]);


                    fileWriter = new OutputStreamWriter(new FileOutputStream(file, true), strings[16]);
                    System.out.println(strings[17] + fileWriter + strings[19] + file);
                    sessionId = configProvider.getSession().getId();
                    //Add the beginning session mark
                    logWithStack(strings[22]+sessionId);
                } catch (Exception ignored) {
                    Log.warn(tag, strings[15], ignored);
                }
            }

            if (fileWriter != null) {

                try {

                    String[] messages = json.toString(4).split(strings[14]);

                    for(int i=0;i<messages.length;i++){

                        String toWrite="";
                        toWrite += user;
                        toWrite += sessionId;
                        toWrite += "";
                        toWrite += entryCount;
                        toWrite += strings[12];
                        toWrite += messages[i];

                        entryCount++;

                        if(fileWriter != null) {

                            //Write to file
                            try {
                                fileWriter.write(toWrite + "\n");
                            } catch (Exception ignored) {

                            }
                        }
                    }

                    //Flush after full JSON message has been written to file
                    try {
                        fileWriter.flush();
                    }
                    catch(Exception ignored){}

                } catch (JSONException e){
                    Log.warn(tag, strings[13] + user + strings[21] + json, e);
                }
            }
        }
    }
}
