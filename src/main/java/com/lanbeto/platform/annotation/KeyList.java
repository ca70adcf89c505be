/*
 * A runtime-retained class annotation that lists a managed class's named keys.
 */
package com.lanbeto.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The keys of a managed class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KeyList
{
    /**
     * Key can appear only nested here.
     */
    Key[] keys();
}
