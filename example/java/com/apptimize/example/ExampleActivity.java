/*
 * Exercises the public library API from an Activity. onCreate makes a TextView and then runs a
 * fixed sequence of calls, each wrapped by call(). call() prints the result or the thrown
 * exception to standard output and appends it to a buffer that is shown on screen at the end. The
 * order matters: listeners are registered before events are tracked and a test is run; attributes
 * are set, read, cleared and read again; the processed listener is removed before reset(true) ends
 * the run. Most calls reach state that Apptimize.setup creates, which ExampleApplication runs
 * first.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apptimize.AppEnvironment;
import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.AttributeScope;
import com.apptimize.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExampleActivity extends Activity {

    /**
     * Static, so every onCreate reads the same variable; the strings "greeting", "string" and
     * "Hello" and the null are passed to ApptimizeVar exactly as written.
     */
    private static final ApptimizeVar<String> GREETING =
            new ApptimizeVar<String>("greeting", "string", null, "Hello");

    /**
     * Collects one "name -> result" line per call(), so the whole log can be put on the TextView
     * once, at the end of onCreate.
     */
    private final StringBuilder output = new StringBuilder();

    /**
     * Package-visible and static, so ExampleApplication and ExampleRun log with the same
     * "[example]" prefix; the result is string-concatenated, so null prints as "null".
     */
    static void print(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }

    /**
     * Any Exception thrown by the callable becomes its result, so one failing API call does not
     * stop the remaining calls. For example, a NullPointerException appears as "name -> " followed
     * by its toString. Errors are not caught and still end onCreate.
     */
    private void call(String name, Callable<Object> call) {
        Object result;
        try {
            result = call.call();
        } catch (Exception e) {
            result = e;
        }
        print(name, result);
        output.append(name).append(" -> ").append(result).append('\n');
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare TextView is the whole content view; it stays empty until every call has appended
        // its line.
        TextView text = new TextView(this);
        setContentView(text);

        // Kept in a final local so the removal call near the end passes the very instance that was
        // added here.
        final Apptimize.OnExperimentsProcessedListener processed = new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                print("onExperimentsProcessed", "called");
            }
        };
        // One instance is given to both setOnExperimentRunListener and addOnExperimentRunListener
        // below. It prints the experiment and variant as "name/variant" plus the
        // first-participation flag.
        final Apptimize.OnExperimentRunListener run = new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstParticipation) {
                print("onExperimentRun", experimentName + "/" + variantName + " first=" + firstParticipation);
            }
        };

        // Each API call goes through a lambda so call() can catch its failure, for example one
        // raised when setup has not run.
        call("getUserId", () -> Apptimize.getUserId());
        // Read outside call(), so an exception here would end onCreate. The value is printed, then
        // passed as the second argument to getDeviceName.
        final String deviceId = AppEnvironment.getStoredString(getApplicationContext(), null);
        print("device id", deviceId);
        call("isDebuggable", () -> AppEnvironment.isDebuggable(this, null));
        // A fresh ApptimizeOptions is used here, not the one from setup, so its deviceName is
        // null.
        call("getDeviceName", () -> AppEnvironment.getDeviceName(new ApptimizeOptions(), deviceId));
        call("getDeviceDescription", () -> AppEnvironment.getDeviceDescription());
        call("getSdkVersion", () -> AppEnvironment.getSdkVersion());
        call("getAppVersionName", () -> AppEnvironment.getAppVersionName(this));
        call("isMainThread", () -> AppEnvironment.isMainThread());
        call("isExplicitlyEnabled", () -> AppEnvironment.isExplicitlyEnabled(this));
        call("isMainProcess", () -> AppEnvironment.isMainProcess(this));
        call("isEmulator", () -> AppEnvironment.isEmulator(null));
        // Calls that return nothing give back a fixed word, so call() has something to print; the
        // word only shows that the call returned.
        call("setOnExperimentRunListener", () -> { Apptimize.setOnExperimentRunListener(run); return "set"; });
        call("addOnExperimentRunListener", () -> { Apptimize.addOnExperimentRunListener(run); return "added"; });
        call("addOnExperimentsProcessedListener", () -> {
            Apptimize.addOnExperimentsProcessedListener(processed);
            return "added";
        });
        call("track(opened example)", () -> { Apptimize.track("opened example"); return "tracked"; });
        call("trackEvent(button pressed)", () -> {
            // The map is built inside the lambda and echoed in the result, printing as "tracked
            // {button=start}".
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("button", "start");
            Apptimize.trackEvent("button pressed", EventType.INTERACTION, attributes);
            return "tracked " + attributes;
        });
        // Passes a null event name and an empty map; call() logs either "tracked" or the exception
        // that was thrown.
        call("trackEvent(null)", () -> {
            Apptimize.trackEvent(null, EventType.METRIC, new HashMap<String, Object>());
            return "tracked";
        });
        call("recordNumber(score, 42)", () -> { Apptimize.recordNumber("score", 42); return "recorded"; });
        call("recordAccumulated(coins, 5)", () -> { Apptimize.recordAccumulated("coins", 5); return "recorded"; });
        // Read after the three tracking calls and two record calls, and before uploadEvents runs.
        call("getPendingEventCount", () -> Apptimize.getPendingEventCount());
        call("uploadEvents", () -> { Apptimize.uploadEvents(); return "requested"; });
        call("setUserAttribute(CUSTOM, plan, gold)", () -> {
            Apptimize.setUserAttribute(AttributeScope.CUSTOM, "plan", "gold");
            return "set";
        });
        // Read, clear, read again: the second read shows what clearUserAttributes left in the
        // CUSTOM scope.
        call("getUserAttributes(CUSTOM)", () -> Apptimize.getUserAttributes(AttributeScope.CUSTOM));
        call("clearUserAttributes(CUSTOM)", () -> { Apptimize.clearUserAttributes(AttributeScope.CUSTOM); return "cleared"; });
        call("getUserAttributes(CUSTOM) after clear", () -> Apptimize.getUserAttributes(AttributeScope.CUSTOM));
        call("getValue(greeting)", () -> Apptimize.getValue(GREETING));
        call("runTest(welcome screen)", () -> {
            // A one-element array, because the anonymous ApptimizeTest cannot assign a local
            // variable; it stays "none" if neither method runs.
            final String[] branch = {"none"};
            // runTest returns a RuntimeException instead of throwing it, so the result line shows
            // either that exception or null.
            RuntimeException thrown = Apptimize.runTest("welcome screen", new ApptimizeTest() {
                @Override
                public void baseline() {
                    branch[0] = "baseline";
                }

                public void variation1() {
                    branch[0] = "variation1";
                }
            });
            return "branch=" + branch[0] + " thrown=" + thrown;
        });
        call("getTestInfo", () -> Apptimize.getTestInfo());
        // "returned" is logged only once waitForMetaData comes back on this thread.
        call("waitForMetaData", () -> { Apptimize.waitForMetaData("example waited for metadata"); return "returned"; });
        // Removes the same processed instance that was added earlier, so reset(true) runs last
        // with that listener already gone.
        call("removeOnExperimentsProcessedListener", () -> {
            Apptimize.removeOnExperimentsProcessedListener(processed);
            return "removed";
        });
        call("reset(true)", () -> { Apptimize.reset(true); return "reset"; });
        // Set once, after all calls, so the screen shows the whole sequence in order.
        text.setText(output);
    }
}
