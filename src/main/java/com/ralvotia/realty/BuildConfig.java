package com.ralvotia.realty;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
