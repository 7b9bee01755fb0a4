package com.mironor.ideliver;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
