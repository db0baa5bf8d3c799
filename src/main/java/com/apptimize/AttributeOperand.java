/*
 * Operand that resolves by looking its name up in a ConfigContext, which checks attributes, custom
 * data, flags, then groups.
 */
package com.apptimize;

public class AttributeOperand extends Operand {
    public AttributeOperand(String name) {
        super(name);
    }

    @Override
    protected String jsonKey() {
        return Condition.stringTable[82];
    }

    @Override
    public Object resolve(ConfigContext context) {
        return context.lookup(name);
    }
}
