package com.apptimize;

public enum ValueType {
    VALUE, FIELD, LIST, SET, MAP, COMPOUND, NONE
}
