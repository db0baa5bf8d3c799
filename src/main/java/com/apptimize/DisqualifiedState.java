package com.apptimize;

public enum DisqualifiedState {
    DISQUALIFIED, QUALIFIED
}
