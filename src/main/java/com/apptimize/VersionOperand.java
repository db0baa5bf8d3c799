package com.apptimize;

public class VersionOperand extends Operand {
    public VersionOperand(String name) {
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
