package com.apptimize;

class PassThroughFilter extends StateStack<ClassCondition, ClassCondition> {

    public PassThroughFilter() {
        super(ClassCondition.class, null);
    }

    @Override
    protected ClassCondition transform(ClassCondition event) {
        return event;
    }
}
