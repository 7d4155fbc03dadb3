package com.jalmeza.midp.mmc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
