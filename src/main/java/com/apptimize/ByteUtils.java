/*
 * Static byte helpers: draining streams, turning values into UTF-8 bytes, gzip round trips, and
 * Adler-32 checksums of maps and sets. The entries are sorted before hashing, so collections with
 * the same contents give the same checksum whatever their iteration order. checkSerializable only
 * logs when Java serialization of a request fails.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class ByteUtils {

    private static final String TAG = ByteUtils.class.getSimpleName();

    private ByteUtils() {
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until end of stream; the caller still owns the stream and must
        // close it.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static byte[] toBytes(Object body) {
        if (body instanceof byte[]) {
            return (byte[]) body;
        }
        // Anything other than a byte array is turned into a string, so null becomes the four bytes
        // of "null".
        return String.valueOf(body).getBytes(StandardCharsets.UTF_8);
    }

    static void checkSerializable(Request<?, ?> request) {
        // Writes into a throwaway buffer only to surface serialization errors;
        // NotSerializableException is an IOException, so it is logged rather than thrown.
        try (ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream())) {
            out.writeObject(request);
        } catch (IOException e) {
            Log.warn(TAG, e.toString());
        }
    }

    static long checksum(Map<?, ?> map) {
        Adler32 adler = new Adler32();
        // Keys are turned into strings and sorted, so map order doesn't matter; keys that
        // stringify alike, such as 1 and "1", collapse into one entry. Example: {b=2, a=1} hashes
        // "a=1" then "b=2".
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(toStringKeys(map)).entrySet()) {
            adler.update((entry.getKey() + "=" + entry.getValue()).getBytes(StandardCharsets.UTF_8));
        }
        return adler.getValue();
    }

    static long checksum(Set<?> set) {
        Adler32 adler = new Adler32();
        // Items are compared by their string form, so items with equal strings count once.
        TreeSet<String> sorted = new TreeSet<String>();
        for (Object item : set) {
            sorted.add(String.valueOf(item));
        }
        for (String item : sorted) {
            adler.update(item.getBytes(StandardCharsets.UTF_8));
        }
        return adler.getValue();
    }

    static void updateChecksum(Adler32 adler, long value) {
        // Feeds the long most-significant byte first. Example: 258 contributes six zero bytes,
        // then 1, then 2.
        for (int shift = 56; shift >= 0; shift -= 8) {
            adler.update((int) (value >>> shift) & 0xFF);
        }
    }

    static String gunzipToString(byte[] data) throws IOException {
        // Decodes the whole decompressed stream as UTF-8; malformed gzip data surfaces as
        // IOException.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static byte[] gzipString(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream is closed before toByteArray, so its trailer is flushed into out.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static Map<String, Object> toStringKeys(Map<?, ?> map) {
        // A TreeMap, so the returned map is already sorted by key.
        Map<String, Object> result = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
