package com.cysalio.panjintong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
