package com.soltefen.youmengcustomer.crossriderunion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
