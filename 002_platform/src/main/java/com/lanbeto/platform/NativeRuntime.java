package com.lanbeto.platform;

// SKELETON: to be written for real (issue 3).
public final class NativeRuntime
{
    public static void setPreferredDispatch(Object object) { throw new UnsupportedOperationException(); }
}
