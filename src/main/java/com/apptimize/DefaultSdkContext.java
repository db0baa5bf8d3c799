package com.apptimize;

class DefaultSdkContext implements SdkContext {

    private final ErrorReporter errorReporter = new ErrorReporter();

    Engine engine;
    TimerFactory timerFactory;
    IdentityProvider identityProvider;
    Disk disk;

    @Override public ErrorReporter getErrorReporter() { return errorReporter; }

    @Override public ErrorReporter errorReporter() { return errorReporter; }

    @Override public ErrorReporter getErrorHandler() { return errorReporter; }

    @Override public ErrorReporter getEventReporter() { return errorReporter; }

    @Override public Engine getEngine() { return engine; }

    @Override public Engine getNetwork() { return engine; }

    @Override public Engine getSettings() { return engine; }

    @Override public Engine getChannel() { return engine; }

    @Override public Engine getOptions() { return engine; }

    @Override public Engine getState() { return engine; }

    /**
     * Returns the context itself, since an SdkContext is also a ConfigProvider.
     */
    @Override public ConfigProvider getEnvironment() { return this; }

    @Override public long getTimestamp() { return System.currentTimeMillis(); }

    @Override public void post(String queue, Runnable task) {
        ThreadPools.backgroundExecutor.execute(task);
    }

    @Override public TimerFactory getScheduler() { return timerFactory; }

    @Override public TimerFactory getTimerFactory() { return timerFactory; }
    /**
     * One monitor per context, created when the context is.
     */
    final ConnectionManager monitor = new ConnectionManager();
    @Override public ConnectionManager getMonitor() { return monitor; }

    @Override public IdentityProvider getIdentityProvider() { return identityProvider; }

    @Override public Disk getDisk() { return disk; }

    @Override public SessionTracker getSession() { return Apptimize.store; }
}
