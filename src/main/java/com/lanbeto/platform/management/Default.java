package com.lanbeto.platform.management;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used to specify the default value for a parameter.
 * This annotation can only be used on Java managed
 * objects that implement the {@link com.lanbeto.platform.management.Target}
 * interface.  The type of the value property must match the Java type of
 * the parameter that it defines.
 */
@Documented
@java.lang.annotation.Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Default {
    /** @return value The value of the default. */
    String value();

    /** @return A boolean indicating whether or not the default is provided in help. */
    boolean provided() default true;
}
