/*
 * Gathers facts about the running app and device: debug status, a stored device identifier, a
 * serial number and emulator checks built on it, process names, version strings and a token check.
 * Every lookup key, command and log message comes from the strings table, which the static
 * initializer at the bottom decodes when the class loads. Debug status and the serial number are
 * cached in static fields after the first lookup, so later calls reuse them. Most package lookups
 * catch the name-not-found case and fall back to a default.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of methods dealing with the environment the application is being executed.
 */
public class AppEnvironment {
    /**
     * Simple class name, set in the static initializer after the table is decoded.
     */
    public static final String logTag;
    /**
     * Null until isDebuggable runs once; after that it holds the first result for the life of the
     * class.
     */
    private static Boolean debuggableCache = null;
    /**
     * Null means no lookup has yet produced a value; getSerialNumber fills it.
     */
    private static String cachedSerial = null;
    /**
     * Entries that must all occur among the characters of a certificate subject name for
     * checkDebuggable to treat the signature as a debug one.
     */
    private static final Set<String> certificateChars;
    /**
     * Decoded table, indexed by fixed positions throughout the class.
     */
    private static final String[] strings;

    /**
     * Returns the stored identifier under a table key; when none is stored, the provider gets the
     * same reference, so whatever it puts there is returned, and null if it puts nothing.
     */
    public static String getStoredString(final Context applicationContext, SdkContext sdkContext) {
        final Context appContext = applicationContext.getApplicationContext();

        final AtomicReference<String> uid = new AtomicReference<String>(null);
        uid.set(ApptimizeStorage.getInstance().getString(appContext, strings[17], null));
        if (uid.get() == null) {
            ApptimizeStorage.getInstance().setValue(appContext, new GuidProvider(uid));
        }

        return uid.get();
    }

    public static boolean isMainThread(){
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        return mainLooper == myLooper;
    }

    /**
     * Check if the current build is a debug build.
     *
     * @return Whether the current build is a debug build.
     */
    public synchronized static boolean isDebuggable(Context context, final SdkContext sdkContext) {
        // The first context and sdkContext passed decide the cached value; later arguments are
        // ignored.
        if (debuggableCache == null) {
            debuggableCache = checkDebuggable(context, sdkContext);
        }
        return debuggableCache;
    }

    /**
     * The manifest debuggable flag decides at once; otherwise the result depends on the package's
     * signing certificates, and any lookup failure gives false.
     */
    private static boolean checkDebuggable(Context context, SdkContext sdkContext) {
        // default to not debuggable
        boolean debuggable = false;

        // check build properties
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // gather signatures
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn(logTag, strings[29], e);
            return false;
        }

        // check certificate subject
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance(strings[30]);
        } catch (CertificateException e) {
            Log.warn(logTag, strings[31], e);
            return false;
        }

        // A certificate that fails to parse is logged and skipped, and the loop goes on to the
        // next signature.
        for (Signature signature : pInfo.signatures) {
            try {
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // Splitting on the empty pattern breaks the subject name into single characters,
                // so the test asks only whether each entry is among them, not where or in what
                // order.
                Set<String> x500Name = new HashSet<String>(Arrays.asList(cert.getSubjectX500Principal().getName().split("")));
                if (x500Name.containsAll(certificateChars)) {
                    debuggable = true;
                    break;
                }
                // debuggable build signed with another certificate: report it
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    if (sdkContext != null) {
						sdkContext.getErrorReporter().report(ErrorCode.DEBUGGABLE_WITHOUT_DEBUG_CERTIFICATE, new CertificateWrapper(cert));
                    }
                }
            } catch (CertificateException ce) {
                Log.error(logTag, strings[32], ce);
            }
        }

        return debuggable;
    }

    public static String getDeviceName(ApptimizeOptions options, String deviceID) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        // The deviceID must have at least six characters or substring throws; for example model
        // "Pixel" and id "abcdef123" give "Pixel abcdef".
        return Build.MODEL + " " + deviceID.substring(0, 6);
    }

    public static JSONObject buildDeviceInfo(Context context, boolean isEmulator) throws JSONException {
        // Holds five keys: two fixed table values, the OS release, the emulator flag and the app
        // version name.
        JSONObject json = new JSONObject();
        json.put(strings[35], strings[41]);
        json.put(strings[36], strings[38]);
        json.put(strings[40], Build.VERSION.RELEASE);
        json.put(strings[39], isEmulator);
        json.put(strings[37], getAppVersionName(context));
        return json;
    }

	/**
	 * Returns the cached value if present, otherwise looks it up and caches it.
	 */
	public static String getSerialNumber(SdkContext sdkContext) {
		// A null result is not cached, so a lookup that yields null runs again on the next call.
		if (cachedSerial != null) {
			return cachedSerial;
		}

        // first try via reflection
        try {
            // Calls a static one-argument String method found by reflection, passing a table key;
            // any of the four caught failures falls through to the command below.
            Class<?> reflectedClass = Class.forName(strings[10]);
            Method get = reflectedClass.getMethod(strings[9], new Class[]{String.class});
            String serial = (String) get.invoke(null, new Object[]{strings[7]});
            cachedSerial = serial;
            return cachedSerial;
        } catch (ClassNotFoundException e) {
            Log.verbose(logTag, strings[12], e);
        } catch (NoSuchMethodException e) {
            Log.verbose(logTag, strings[6], e);
        } catch (IllegalAccessException e) {
            Log.debug(logTag, strings[11], e);
        } catch (InvocationTargetException e) {
            Log.debug(logTag, strings[14], e);
        }

        // then try an external command
        try {
            // Only the first line of the command's output is used; no output falls back to the
            // system property.
            Process p = Runtime.getRuntime().exec(strings[8]);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String serial = in.readLine();
            cachedSerial = serial != null ? serial : getSystemProperty();
            return cachedSerial;
        } catch (IOException e) {
            Log.debug(logTag, strings[13], e);
            // This path dereferences sdkContext, so callers must pass a non-null one.
            sdkContext.getErrorReporter().report(ErrorCode.COMMAND_EXECUTION_FAILED);
            cachedSerial = getSystemProperty();
            return cachedSerial;
        }
	}

	public static boolean isEmulator(SdkContext sdkContext) {
        String serialNumber = getSerialNumber(sdkContext);
        // Needs a non-null serial; later calls to isSimulator reuse the cached value instead of
        // repeating the lookup.
        if (serialNumber.startsWith(strings[15]) && !serialNumber.equals(strings[16])) {
            if (!isSimulator(sdkContext)) {
                return true;
            }
        }

        return false;
    }

	public static boolean isSimulator(SdkContext sdkContext) {
        String serialNumber = getSerialNumber(sdkContext);
        return serialNumber.equals(strings[19]) || serialNumber.startsWith(strings[18]);
    }

    public static boolean hasSerialSuffix(SdkContext sdkContext) {
        return getSerialNumber(sdkContext).endsWith(strings[42]);
    }

    public static boolean matchesKnownSerial(SdkContext sdkContext) {
        return getSerialNumber(sdkContext).equals(strings[28]);
    }

    public static String getSystemProperty() {
        // The second argument is the default returned when the property is unset.
        return System.getProperty(strings[34], strings[33]);
    }

    public static Config buildConfig(Context context) {
        Config config = new Config();
        // On API levels below 14 the empty token is returned unchanged, and verifyAndRun then
        // rejects it because it is shorter than 12 characters.
        config.token = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return config;
		}
        return ConfigLoader3.load(context, config);
	}

    /**
     * Checks that the config token belongs to the app key and waits for the token sync to finish.
     */
    public static boolean verifyAndRun(final Context context, String appKey, Config config, final ApiClient apiClient, final SdkContext sdkContext) {

        // A stored true flag skips both the token check and the sync.
        if (ApptimizeStorage.getInstance().getBoolean(context, strings[20], false)) {
            Log.info(logTag, strings[21]);
            return true;
        }

        // the app key has to end with the first 12 characters of the config token
        String configToken = config.token;
        // For example token "0123456789abXYZ" takes prefix "0123456789ab", and app key
        // "key-0123456789ab" passes; a shorter token fails before substring could throw.
        if (configToken.length() < 12 ||!appKey.endsWith(configToken.substring(0, 12))) {
            return false;
        }

        final AtomicBoolean done = new AtomicBoolean(false);
        // The task receives the shared flag; its value after the wait decides success.
        Future<?> future = ThreadPools.backgroundExecutor.submit(new TokenSync(configToken, apiClient, context, sdkContext, done));
        // wait for the future to finish before returning
        try {
            // Blocks the calling thread until the sync finishes; task failures and interrupts come
            // back as RuntimeException, with the interrupt status restored first.
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException ee) {
            throw new RuntimeException(ee);
        }

        if (done.get()) {
            ApptimizeStorage.getInstance().putBoolean(context, strings[22], true);
            return true;
        } else {
            Log.severe(logTag, strings[23] + configToken);
        }

        return false;
    }

    public static boolean isMainProcess(Context context) {

        boolean isMainProcess = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
            // False when the package lookup fails or the current name is unknown, since the empty
            // string then fails to match.
            isMainProcess = ai.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Log.notice(logTag, strings[2]);
        }

        return isMainProcess;
    }

    public static boolean hasSeparateProcess(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // True as soon as any activity declares a process other than the application's own.
            for( final ActivityInfo activityInfo : pi.activities) {
                if( !activityInfo.processName.equals(pi.applicationInfo.processName)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.notice(logTag, strings[27]);
        }

        return true; // assume a separate process if the package can't be read
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(strings[26]);
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager.getRunningAppProcesses();
        // The empty string marks both a missing process list and a list with no entry for this
        // pid.
        if (processes == null) {
            Log.trace(logTag, strings[24]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        Log.trace(logTag, strings[25]);
        return "";
    }

    public static String getServiceProcessName(Context context, String serviceClassName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            // Empty string when the lookup fails, the package has no services, or no service has
            // that class name.
            if(packageInfo != null && packageInfo.services != null) {
                for(ServiceInfo info : packageInfo.services) {
                    if(info.name != null && info.name.equals(serviceClassName)) {
                        return info.processName;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.notice(logTag, strings[3]);
            return "";
        }
        Log.trace(logTag, strings[5] + serviceClassName + strings[4]);
        return "";
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info;
        String versionName;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // May be null when the package declares no version name; the table default is used
            // only when the lookup fails.
            versionName = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.debug(logTag, strings[0], e);
            versionName = strings[1];
        }
        return versionName;
    }

    /**
     * Returns a description for the deeply mysterious device the user is currently using.
     * @return - something like "Motorola Xoom"
     */
    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        // Only the first character is raised, so "motorola" becomes "Motorola"; an empty
        // manufacturer would make charAt throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    public static String getSdkVersion() {
        // API level as decimal text, for example 29 gives "29".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Determine if this exact Activity subclass is explicitly enabled.
     *
     * @param activity Activity instance to test.
     * @return True if the Activity is explicitly enabled, false otherwise.
     */
    public static boolean isExplicitlyEnabled(Activity activity) {
        // Tests only the runtime class of the instance; null gives false, and the annotation must
        // be retained at runtime to be seen.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    static {
        // encoded string table, decoded once when the class is loaded
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        // Each character is XORed with a key chosen by its position modulo 5, so position 7 takes
        // the key for remainder 2, which is 25; the keys repeat every five characters.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interned so equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        // Assigned before certificateChars is built because that set reads table entries.
        strings = decoded;
        logTag = AppEnvironment.class.getSimpleName();
        certificateChars = new HashSet<String>(Arrays.asList(strings[44], strings[43], strings[45]));
    }
}
