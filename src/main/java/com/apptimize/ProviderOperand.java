/*
 * Operand whose name is looked up in the context's device information.
 */
package com.apptimize;

public class ProviderOperand extends Operand {
    private final SdkContext sdkContext;

    public ProviderOperand(String name, SdkContext sdkContext) {
        super(name);
        this.sdkContext = sdkContext;
    }

    @Override
    protected String jsonKey() {
        return Condition.stringTable[80];
    }

    /**
     * Resolves by reading the device info entry under the operand name; the sdkContext field plays
     * no part.
     */
    @Override
    public Object resolve(ConfigContext context) {
        return context.getDeviceInfo().get(name);
    }
}
