/*
 * Selects the kind of lookup that a DEKeyObjectRequest or DELoadObjectRequest performs.
 */
package com.lanbeto.platform.disteng;

public enum DEKeyQueryType {
    FindObject,
    FindMin,
    FindMax,
    LoadObjectByKey,
    LoadRange1,
    LoadRange2,
    LoadObjectExtent;
    /**
     * Any index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    private static DEKeyQueryType from_ordinal(int ordinal)
    { return DEKeyQueryType.class.getEnumConstants()[ordinal]; } }
