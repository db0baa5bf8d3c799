package com.apptimize;

public class VariableOperand extends Operand {
    public VariableOperand(String name) {
        super(name);
    }

    @Override
    protected String jsonKey() {
        return Condition.stringTable[86];
    }

    @Override
    public Object resolve(ConfigContext context) {
        ValueSource source = context.getVariableStore();
        return source == null || !source.has(name) ? null : source.get(name);
    }
}
