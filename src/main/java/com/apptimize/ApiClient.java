/*
 * Sends HTTP requests and routes each outcome to a callback. Each public fetch or post method
 * wraps its arguments in a request object and passes it to execute, which first checks the
 * connectivity gate. It then opens a connection, sets headers and writes the body if there is one.
 * Finally it maps the status code to onCancel, onResponse or onFailure. The static counter is read
 * once per call and decides whether a handled response ends there. Labels and header strings come
 * from the STRINGS table built in the static block.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests over {@link HttpURLConnection} and parses JSON responses.
 */
public class ApiClient {
    static final String TAG;
    final Settings settings;
    final Random random;
    private final AppInfo appInfo;
    private final ConnectivityGate connectivityGate;

    /**
     * Sent as its own header by addHeaders, apart from appInfo.appKey, which goes inside the
     * composed header value.
     */
    final String appKey;
    private final ConfigProvider configProvider;
    
    /**
     * Shared by all instances and read once at the start of each execute; at zero, a handled 304
     * or 200 ends the call after its callback.
     */
    public static int counter = 0;

    private static final String[] STRINGS;

    public ApiClient(Settings settings, Random random,
                     AppInfo appInfo, String appKey,
                     ConfigProvider configProvider,
                     ConnectivityGate connectivityGate) {
        this.settings = settings;
        this.random = random;
        this.appInfo = appInfo;
        this.appKey = appKey;
        this.configProvider = configProvider;
        this.connectivityGate = connectivityGate;
    }

    /**
     * Reads the stream to its end and decodes it with the charset named by STRINGS[1]. Malformed
     * JSON is logged and yields null. An IOException, including an unknown charset name, is
     * rethrown unchecked.
     */
    JSONObject parseJson(InputStream inputStream) {
        // parse as JSON
        try {
            String json = new String(ByteUtils.readAll(inputStream), STRINGS[1]);
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.warnWithCause(TAG, STRINGS[0], e);
            return null;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The optional header is set only when non-null, so requests without one omit it.
     */
    private void addHeaders(HttpURLConnection connection, String optionalHeader) {
        String headerValue = STRINGS[9] + this.appInfo.appKey + STRINGS[2] + DeviceInfo.describe();
        connection.setRequestProperty(STRINGS[7], headerValue);
        connection.setRequestProperty(STRINGS[6], this.appKey);
        connection.setRequestProperty(STRINGS[8], STRINGS[5]);
        connection.setRequestProperty(STRINGS[10], STRINGS[4]);
        if (optionalHeader != null) {
            connection.setRequestProperty(STRINGS[3], optionalHeader);
        }
    }

    /**
     * Sends a request and reports the outcome to the callback.
     *
     * @param request the request that will be sent to the server
     * @param <T>     the response body type
     */
    private synchronized <T> void execute(ApiRequest<T> request, ResponseCallback<T> callback) {
        
        // Snapshot of the shared counter, so a change made mid-request does not alter this call's
        // branching.
        int flag = counter;
        // Offline means no connection is opened and only onTimeout is called.
        if (this.connectivityGate.isOffline()) {
            callback.onTimeout();
            return;
        }

        Log.verbose(TAG, STRINGS[23] + request.name + STRINGS[17] + request.url);
        HttpURLConnection connection = null;
        
        try {

        	connection = openConnection(new URL(request.url));
            addHeaders(connection, request.optionalHeader);
            connection.setRequestMethod(STRINGS[20]);

            if (request.body != null) {
                // setDoOutput must come before getOutputStream, which otherwise throws a
                // ProtocolException.
                connection.setDoOutput(true);
                connection.setRequestMethod(STRINGS[21]);
                connection.setRequestProperty(STRINGS[19], STRINGS[12]);

                DataOutputStream outputStream = new DataOutputStream(
                        connection.getOutputStream());
                byte[] requestBytes = ByteUtils.toBytes(request.body);
                // An empty body is reported but still written, so the request goes ahead.
                if (requestBytes.length == 0) {
                    configProvider.errorReporter().report(ErrorCode.EMPTY_REQUEST_BODY);
                }
                outputStream.write(requestBytes);
                outputStream.flush();
                outputStream.close();
            }

            final int responseCode = connection.getResponseCode();
            // with a non-zero counter, handled responses still fall through to the failure path
            if (responseCode == 304) {
                // not modified
                Log.debug(TAG, STRINGS[13] + request.name);
                callback.onCancel();
                if (flag == 0) {
                    return;
                }
            }
            // With counter at zero, a 200 gives only onResponse after parsing. Any code other than
            // 304 or 200, say 500, is logged and gives onFailure.
            if (responseCode == 200) {
            	
                final BufferedInputStream inputStream = new BufferedInputStream(
                        connection.getInputStream());
                callback.onResponse(request.parseResponse(inputStream), connection);
                if (flag == 0) {
                    return;
                }
            }
            Log.warn(TAG, STRINGS[22] + request.name + STRINGS[15]
                    + responseCode);
            callback.onFailure();

        } catch (MalformedURLException e) {
            Log.error(TAG, STRINGS[16] + request.name + STRINGS[18],
                    e);
            callback.onFailure();

        } catch (IOException e) {
            Log.error(TAG, STRINGS[11] + request.name
                    + STRINGS[14], e);
            callback.onFailure();
        } finally {
            // Runs on every exit, including the early returns, so each opened connection is
            // disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens a connection to the given URL.
     *
     * @param url the url to connect to
     * @return connection to the given url
     */
    public HttpURLConnection openConnection(URL url) {
    	
    	
        // A URL whose connection is not an HttpURLConnection makes the cast throw
        // ClassCastException. Opening errors are rethrown unchecked, and execute's IOException
        // handler still catches them at runtime.
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Runs a request and returns the connection handed to the callback, if any.
     */
	public synchronized HttpURLConnection fetchConnection(String object, String hashValue) {
    	
    	// Starts empty, so null is returned if the callback stores nothing. A stored connection
    	// has already been disconnected by execute's finally block.
    	AtomicReference<HttpURLConnection> httpRef = new AtomicReference<>();
    	execute(new SdkRequest(this, object, hashValue), new ConnectionCallback(this, httpRef));
        return httpRef.get();
    }

    /**
     * All public entry points lock the client, and execute reenters the same lock, so requests on
     * one client run one at a time.
     */
    public synchronized void fetchKeys(String hash, ResponseCallback<Set<String>> callback) {
    	
        execute(new KeysRequest(this, hash), callback);
    }


    public synchronized void fetchJson(String object, String hashValue,
                        ResponseCallback<JSONObject> callback) {
        execute(new JsonRequest(this, object, hashValue), callback);
    }

    public synchronized void postJson(String object, String hashValue,
                        ResponseCallback<JSONObject> callback) {
        execute(new PostJsonRequest(this, object, hashValue), callback);
    }
    
    static{
		String[] encoded = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		String[] deobfStrings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			deobfStrings[index] = decode(encoded[index]);
		}
		
		STRINGS = deobfStrings;
        TAG = ApiClient.class.getSimpleName();
    }

	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key is chosen by position modulo five, so positions 0, 5 and 10 share one key.
			switch (index % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 51;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast a no-op, so the checked exception escapes unchanged. The
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
