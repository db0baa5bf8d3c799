package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    @Test
    public void classesWithEmptyStringTablesLoad() throws Exception {
        String[] names = {"Base64OutputStream", "Engine", "FlagFileTask", "JsonUtils", "MetricTask", "PayloadSender",
            "RuleNameCollector", "StateListDrawableConverter", "SyncRunnable", "UpdateMetaDataTask", "ViewTracker",
            "ConnectTask", "ExperimentRunNotifier", "GuidProvider", "JsonPayload", "MethodInvocation", "VariantFilter",
            "ExperimentEngine"};
        for (String name : names) {
            Class.forName("com.apptimize." + name, true, getClass().getClassLoader());
        }
        assertEquals("", ExperimentEngine.defaultAppKey);
    }

    @Test
    public void validatePropertiesRefusesAnUnknownKey() {
        Properties properties = new Properties();
        properties.setProperty("unknown.key", "x");
        try {
            ExperimentEngine.validateProperties(properties);
            throw new AssertionError("accepted an unknown key");
        } catch (ApptimizeException expected) {
            assertTrue(expected.getMessage().contains("unknown.key"));
        }
    }
}
