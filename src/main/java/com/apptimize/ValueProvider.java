package com.apptimize;

public interface ValueProvider {
    public Activity2 provide();
}
