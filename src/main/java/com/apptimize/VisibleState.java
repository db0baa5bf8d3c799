package com.apptimize;

public enum VisibleState {
    VISIBLE, HIDDEN
}
