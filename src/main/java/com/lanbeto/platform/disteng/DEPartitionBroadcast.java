/*
 * Broadcast setting carried in DEProperties and reported back in DEPartition, resolved from an
 * index by declaration order.
 */
package com.lanbeto.platform.disteng;

public enum DEPartitionBroadcast {
    BroadcastEnabled,
    BroadcastDisabled,
    BroadcastDefault;
    private static DEPartitionBroadcast from_ordinal(int ordinal)
    { return DEPartitionBroadcast.class.getEnumConstants()[ordinal]; } }
