/*
 * Holds one key's depth, rop value and raw bytes for the key-based request classes.
 */
package com.lanbeto.platform.disteng;

public class DEKeyInfo {
    public int keyDepth;
    public int rop;
    public byte[] keyData;
}
