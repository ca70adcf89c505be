/*
 * Setting in DEProperties and DEPartition, resolved from an index by declaration order.
 */
package com.lanbeto.platform.disteng;

public enum DERemoteEnableAction {
    EnablePartition,
    LeaveDisabled;
    private static DERemoteEnableAction from_ordinal(int ordinal)
    { return DERemoteEnableAction.class.getEnumConstants()[ordinal]; } }
