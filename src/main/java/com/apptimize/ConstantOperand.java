package com.apptimize;

public class ConstantOperand extends Operand {
    public ConstantOperand(String value) {
        super(value);
    }

    /**
     * The JSON key comes from the shared string table in Condition.
     */
    @Override
    protected String jsonKey() {
        return Condition.stringTable[85];
    }

    @Override
    public Object resolve(ConfigContext context) {
        return name;
    }
}
