/*
 * Checks that one static setup call fills the shared fields and links them: the controller is the
 * manager's store, and the reported user id is the id from the context's identity provider.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void setupBuildsAndJoinsTheParts() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");

        assertNotNull(Apptimize.manager);
        assertSame(Apptimize.controller, Apptimize.manager.getStore());
        assertNotNull(Apptimize.activityTracker);
        assertNotNull(Apptimize.store);
        assertEquals(Apptimize.sdkContext.getIdentityProvider().getId(), Apptimize.getUserId());
    }
}
