package com.lanbeto.platform.management;

// SKELETON: to be written for real (issue 3).
class TargetHelp
{
    TargetHelp(String name, Class<?> cls, String[] info) { }

    String structuredHelp() { throw new UnsupportedOperationException(); }
}
