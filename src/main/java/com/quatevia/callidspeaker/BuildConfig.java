package com.quatevia.callidspeaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
