// Stand-in for the node's native runtime: serves NativeRuntime's natives. The stand-in is one node,
// so every object is already dispatched on the node that asks for it.
package com.lanbeto.platform;

final class NativeRuntimeHost
{
    static void setPreferredDispatch(Object object)
    {
    }
}
