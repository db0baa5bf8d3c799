package com.apptimize;

enum ContextSource {
    DEFAULT
}
