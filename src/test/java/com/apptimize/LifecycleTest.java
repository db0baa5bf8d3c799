package com.apptimize;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void probe() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        System.out.println("PROBE lifecycle=" + Apptimize.lifecycle + " payload=" + PayloadLoader.hasPayload());
    }
}
