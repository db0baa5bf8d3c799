/*
 * Under Robolectric, creates ExampleActivity and takes it through setup, pause and stop, then
 * keeps a plain Activity shown while a user attribute change goes out over the realtime link. It
 * then stops that Activity and polls until the RealtimeStandInServer sees the client close and
 * Apptimize.isForeground turns false. The outcome is printed rather than asserted, so the run
 * passes even if a wait times out.
 */
package com.apptimize.example;

import com.apptimize.Apptimize;
import com.apptimize.AttributeScope;
import com.apptimize.stubs.RealtimeStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Runs the example host app under Robolectric: the Application sets the library up, the Activity calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /**
     * Created once when the class loads, listening on the port of the example.realtimeUrl
     * property. That property must be set, or URI.create fails. An IOException from the server
     * fails class initialization as an IllegalStateException.
     */
    private static final RealtimeStandInServer SERVER;

    static {
        try {
            SERVER = new RealtimeStandInServer(java.net.URI.create(System.getProperty("example.realtimeUrl")).getPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks up to 100 times, 50 ms apart, so it gives up after about 5 seconds. It returns
     * quietly either way, leaving the following prints to show whether the condition held.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void runExample() throws Exception {
        // ExampleActivity runs its whole onCreate sequence, including reset(true), before it is
        // paused and stopped.
        Robolectric.buildActivity(ExampleActivity.class).setup().pause().stop();
        // A second, plain Activity stays shown so the app counts as in foreground while the
        // realtime link is checked.
        ActivityController<android.app.Activity> activity = Robolectric.buildActivity(android.app.Activity.class).setup();
        ExampleActivity.print("isForeground with an activity shown", Apptimize.isForeground());
        // Fixed pause before the attribute change; the waitFor below then allows up to about 5
        // seconds for the server to receive a message.
        Thread.sleep(500);
        Apptimize.setUserAttribute(AttributeScope.CUSTOM, "realtime", "on");
        waitFor(() -> !SERVER.received.isEmpty());
        ExampleActivity.print("realtime stand-in received", SERVER.received);
        // Stopping the only shown Activity is what the next two waits depend on: the server seeing
        // the client close, and isForeground turning false.
        activity.pause().stop();
        waitFor(() -> SERVER.closedByClient);
        waitFor(() -> !Apptimize.isForeground());
        ExampleActivity.print("isForeground after the activity stopped", Apptimize.isForeground());
        ExampleActivity.print("realtime link closed", SERVER.closedByClient);
        SERVER.close();
    }
}
