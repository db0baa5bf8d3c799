/*
 * Robolectric tests for the realtime link and for hook events. Setup is pointed at a local server
 * through the realtime URL option, an activity start opens the link, and the tests watch its
 * state, its messages and its close. The tests wait by polling with waitFor because these steps
 * finish asynchronously. Two further tests check the service start and that a hooked method call
 * ends up as a pending event.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.apptimize.stubs.RealtimeStandInServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

    // Polls the condition for up to 5 s and asserts that it came true; the other tests wait through it too
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Makes at most 100 polls 50 ms apart, about 5 s in all. The check after the loop reads
        // the condition once more, so a condition that turns true during the last sleep still
        // passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void linkConnectsSendsReceivesAndCloses() throws Exception {
        try (RealtimeStandInServer server = new RealtimeStandInServer()) {
            ApptimizeOptions options = new ApptimizeOptions();
            options.setRealtimeUrl(server.getUrl());
            Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", options, null);
            MessageSender sender = Apptimize.manager.getChangeListener();
            final List<String> calls = new CopyOnWriteArrayList<String>();
            // A dynamic proxy implements the callback and records the name of each method invoked
            // on it.
            sender.setListener((ConfigCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {ConfigCallback.class}, (proxy, method, args) -> calls.add(method.getName())));

            // Starting an activity is what brings the link up; the test then waits for the
            // transport to report connected.
            Robolectric.buildActivity(Activity.class).setup();
            waitFor(sender.transport::isConnected);

            sender.sendMessage(new JSONObject().put("event", "opened"));
            waitFor(() -> server.received.size() == 1);
            assertTrue(server.received.get(0).contains("opened"));
            // After the send, the callback also receives onConfigChanged.
            waitFor(() -> calls.contains("onConfigChanged"));

            // A client-side close is seen by the server, and then the transport settles to
            // DISCONNECTED.
            sender.transport.close();
            waitFor(() -> server.closedByClient);
            waitFor(() -> sender.transport.state == ConnectionState.DISCONNECTED);
            assertFalse(sender.transport.isConnected());
        }
    }

    @Test
    public void closeWhileConnectingStopsTheLink() throws Exception {
        // The socket is bound but never accepts, so the client stays in CONNECTING; port 0 lets
        // the system pick a free port.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApptimizeOptions options = new ApptimizeOptions();
            options.setRealtimeUrl("ws://localhost:" + silent.getLocalPort() + "/realtime");
            Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", options, null);
            RealtimeConnection link = Apptimize.manager.getChangeListener().transport;
            Robolectric.buildActivity(Activity.class).setup();
            waitFor(() -> link.state == ConnectionState.CONNECTING);

            // The state is checked at once with no waiting, so close itself moves the link to
            // STOPPED.
            link.close();
            // the link stops, with no reconnect scheduled
            assertEquals(ConnectionState.STOPPED, link.state);
        }
    }

    /**
     * Creating the service is expected to throw NullPointerException from an AppEnvironment frame,
     * and the engine is still ready afterwards.
     */
    @Test
    public void hubServiceStartsTheEngineAndStopsAtTheHiddenServiceName() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        try {
            Robolectric.buildService(ApptimizeService.class).create();
            throw new AssertionError("the engine started");
        } catch (NullPointerException expected) {
            assertTrue(String.valueOf(expected.getStackTrace()[0]).contains("AppEnvironment"));
        }
        assertTrue(Apptimize.sdkContext.getEngine().isReady());
    }

    @Test
    public void hookedCallBecomesATrackedEvent() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        java.lang.reflect.Method method = RealtimeTest.class.getDeclaredMethod("hookedCallBecomesATrackedEvent");
        // Hooks this very test method with a handler that turns its calls into INTERACTION events
        // for the manager.
        PayloadLoader.hookMethodIfAbsent(method, new ExtraValueInvocationHandler(
                new HookEventTracker(Apptimize.manager), "value", EventType.INTERACTION));

        // The invocation passes two arguments, and the text of the pending event then contains the
        // first one.
        new MethodInvocation(method, this, null, new Object[] {"dialog shown", "ok"}).invoke();

        waitFor(() -> Apptimize.getPendingEventCount() == 1);
        assertTrue(Apptimize.controller.manager.getPendingEvents().get(0).toString().contains("dialog shown"));
    }
}
