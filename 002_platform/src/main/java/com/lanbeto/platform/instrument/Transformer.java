package com.lanbeto.platform.instrument;

// SKELETON: to be written for real (issue 6).
public class Transformer
{
    public void createManagedTypeDescriptor(ClassLoader loader, String className)
        throws ClassNotFoundException
    {
        throw new UnsupportedOperationException();
    }
}
