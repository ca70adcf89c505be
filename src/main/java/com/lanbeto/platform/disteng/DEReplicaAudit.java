/*
 * Replica audit choice held in DEProperties and DEPartition, resolved by declaration order.
 */
package com.lanbeto.platform.disteng;

public enum DEReplicaAudit {
    ReplicaIgnore,
    ReplicaDiscard,
    ReplicaWaitActive;
    private static DEReplicaAudit from_ordinal(int ordinal)
    { return DEReplicaAudit.class.getEnumConstants()[ordinal]; } }
