package com.lanbeto.platform.instrument;

/**
 * Gives access to the creation of the managed type descriptor of a user's class.
 */
public class Transformer
{
    /**
     * Creates the managed type descriptor of a class.
     * @param loader the class loader that finds the class
     * @param className the class's name
     * @throws ClassNotFoundException if the loader does not find the class
     */
    public void createManagedTypeDescriptor(ClassLoader loader, String className)
        throws ClassNotFoundException
    {
        createManagedTypeDescriptor(loader.loadClass(className));
    }

    private static native void createManagedTypeDescriptor(Class<?> type);
}
