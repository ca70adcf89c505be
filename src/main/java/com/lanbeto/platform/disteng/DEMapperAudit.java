/*
 * Audit choice passed together with a mapper to DEPartitionManager.setMapperAudit.
 */
package com.lanbeto.platform.disteng;

public enum DEMapperAudit {
    MapperVerify,
    MapperDefer,
    MapperIgnore;
    private static DEMapperAudit from_ordinal(int ordinal)
    { return DEMapperAudit.class.getEnumConstants()[ordinal]; } }
