package com.belvalix.fox.airunlock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
