package com.galsavik.emiddleware;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
