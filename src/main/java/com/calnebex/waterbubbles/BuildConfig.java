package com.calnebex.waterbubbles;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
