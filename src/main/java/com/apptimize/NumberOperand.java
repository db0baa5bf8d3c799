package com.apptimize;

public class NumberOperand extends Operand {
    public NumberOperand(String name) {
        super(name);
    }

    @Override
    protected String jsonKey() {
        return Condition.stringTable[84];
    }

    @Override
    public Object resolve(ConfigContext context) {
        Object value = context.lookup(name);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean comparesAsVersion(ConfigContext context) {
        return true;
    }
}
