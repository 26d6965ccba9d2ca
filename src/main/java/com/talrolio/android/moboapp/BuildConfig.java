package com.talrolio.android.moboapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
