package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Managed;

/**
 * One native method only; this class holds no Java state.
 */
@Managed
public class TestManager {
    /**
     This method sets up the distribution mechanism.
     */
    public final native void startDistribution();

    private static final String _RuntimeType = "disteng::TestManager";
}
