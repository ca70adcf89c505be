/*
 * Enumerates kinds of metadata, from packages to operations, parameters, attributes and return
 * values.
 */
package com.lanbeto.platform.swmetadii;

/**
 * This is the enum type <code>com.lanbeto.platform.swmetadii.MetaType</code><br>
 * Kinds of metadata.
 */
public enum MetaType
{
    Package,
    Module,
    Interface,
    Entity,
    Role,
    OneWayOperation,
    TwoWayOperation,
    InParameter,
    OutParameter,
    InoutParameter,
    ReadOnlyAttribute,
    ReadWriteAttribute,
    ReturnValue;

    /**
     * Maps an ordinal back to a constant, e.g. 6 gives TwoWayOperation, so declaration order must
     * stay fixed; values outside 0 to 12 throw.
     */
    private static MetaType from_ordinal(int ordinal)
    {
        return MetaType.class.getEnumConstants()[ordinal];
    }
}
