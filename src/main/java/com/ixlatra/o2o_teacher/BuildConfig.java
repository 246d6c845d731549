package com.ixlatra.o2o_teacher;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
