package com.lanbeto.platform.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A named key over fields of a managed class, given inside a KeyList.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Key
{
    String name();

    String[] fields();

    boolean ordered() default false;

    boolean unique() default true;
}
