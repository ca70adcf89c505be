// Stand-in for the node's native runtime: creates the managed type descriptor of a class.
package com.lanbeto.platform.instrument;

import com.lanbeto.platform.standin.TypeDescriptors;

final class TransformerHost
{
    static void createManagedTypeDescriptor(Class<?> type)
    {
        TypeDescriptors.create(type);
    }
}
