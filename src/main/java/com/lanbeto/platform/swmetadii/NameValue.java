package com.lanbeto.platform.swmetadii;

/**
 *Name - Value pair
 */
public class  NameValue {
    /**
     * Both fields start null and are never checked; callers set them directly.
     */
    public String name;
    public String value;
}
