/*
 * Sparse partition audit choice held in DEProperties and DEPartition, resolved by declaration
 * order.
 */
package com.lanbeto.platform.disteng;

public enum DESparsePartitionAudit {
    VerifyNodeList,
    IgnoreNodeList;
    private static DESparsePartitionAudit from_ordinal(int ordinal)
    { return DESparsePartitionAudit.class.getEnumConstants()[ordinal]; } }
