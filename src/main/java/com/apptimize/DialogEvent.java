package com.apptimize;

class DialogEvent {
    final Object dialog;
    final Object detail;

    DialogEvent(Object dialog, Object detail) {
        this.dialog = dialog;
        this.detail = detail;
    }
}
