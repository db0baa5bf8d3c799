package com.apptimize;

import java.io.File;

class Disk {

    private final File directory;

    Disk(File directory) {
        this.directory = directory;
    }

    boolean isReady() {
        return directory.isDirectory() && directory.canWrite();
    }
}
