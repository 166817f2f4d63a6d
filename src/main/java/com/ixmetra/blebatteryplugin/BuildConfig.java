package com.ixmetra.blebatteryplugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
