package com.lanbeto.platform.disteng;

/**
 * The manager's enable and disable calls require the remote and local enabled states; declaration
 * order fixes each ordinal, so append new values.
 */
public enum PartitionStatus {
    LocalUnknown,    // State unknown for this node.
    LocalCreated,    // Defined, but not loaded or enabled.
    LocalDestroyed,  // No longer defined.
    LocalDisabled,   // Loaded but not enabled.  May have objects.
    LocalDefined,    // Defined for local node but not enabled
    RemoteDefined,   // Defined for remote nodes but not yet enabled
    LocalEnabled,    // Enabled for local node.
    RemoteEnabled;   // Enabled for remote nodes.
    private static PartitionStatus from_ordinal(int ordinal)
    { return PartitionStatus.class.getEnumConstants()[ordinal]; } }
