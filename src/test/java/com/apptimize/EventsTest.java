package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private static void drain(ExecutorService executor) throws Exception {
        executor.submit(new Runnable() { public void run() {} }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void explore() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        drain(ThreadPools.callbackExecutor);
        drain(ThreadPools.backgroundExecutor);
        System.out.println("COUNT0 " + Apptimize.controller.manager.getEventCount());
        System.out.println("PEND0 " + Apptimize.controller.manager.getPendingEvents());
        Apptimize.track("first");
        drain(ThreadPools.callbackExecutor);
        drain(ThreadPools.backgroundExecutor);
        System.out.println("COUNT1 " + Apptimize.controller.manager.getEventCount());
        System.out.println("PEND1 " + Apptimize.controller.manager.getPendingEvents());
        System.out.println("STATE " + Apptimize.controller.getCurrentState());
    }
}
