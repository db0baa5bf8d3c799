package com.apptimize;

interface DialogListener {
    void dispatch(DialogEvent event);
}
