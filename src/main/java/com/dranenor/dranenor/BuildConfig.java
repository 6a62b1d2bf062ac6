package com.dranenor.dranenor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
