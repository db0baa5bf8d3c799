/*
 * Visits a node tree and, for each ConfigurationSet it reaches, passes that set's options to the
 * SdkParametersBuilder given at construction.
 */
package com.apptimize;

class SdkParametersCollector extends NodeVisitor {

    final DispatchingExecutor executor;
    /**
     * The builder is supplied by the caller, who reads the collected options from it after the
     * walk.
     */
    final SdkParametersBuilder builder;

    SdkParametersCollector(DispatchingExecutor executor, SdkParametersBuilder builder) {
        int state = DispatchingExecutor.flag;
        this.executor = executor;
        this.builder = builder;
        if (Log.state != 0) {
            state++;
            DispatchingExecutor.flag = state;
        }
    }

    @Override
    public boolean visit(ConfigurationSet configurationSet) {
        int state = DispatchingExecutor.flag;
        builder.addOptions(configurationSet.getOptions());
        if (state != 0) {
            Log.state++;
        }
        return true;
    }
}
