package com.apptimize;

interface ConfigProvider {

    /**
     * Interface fields are implicitly public static final, so this is a constant that is always
     * false.
     */
    boolean toggle = false;

    ErrorReporter getErrorReporter();

    ErrorReporter errorReporter();

    ErrorReporter getErrorHandler();

    ErrorReporter getEventReporter();

    Engine getEngine();

    Engine getNetwork();

    Engine getSettings();

    Engine getChannel();

    Engine getOptions();

    Engine getState();

    ConfigProvider getEnvironment();

    long getTimestamp();

    void post(String queue, Runnable task);

    TimerFactory getScheduler();

    TimerFactory getTimerFactory();

    ConnectionManager getMonitor();

    IdentityProvider getIdentityProvider();

    Disk getDisk();

    SessionTracker getSession();
}
