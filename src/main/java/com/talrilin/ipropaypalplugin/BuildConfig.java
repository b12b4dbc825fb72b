package com.talrilin.ipropaypalplugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
