package com.lanbeto.platform.management;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation can only be used on Java managed
 * objects that implement the {@link com.lanbeto.platform.management.Target}
 * interface.  This annotation defines information that is specific to a management
 * target.
 */
@Documented
@java.lang.annotation.Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ManagementTarget {
    /** @return name A target must have a unique name within the process and it
     *          is typically used as the root of a name space.
     */
    String name();

    /** @return A boolean indicating whether or not the target and its
     *      commands are displayed in helps.
     */
    boolean visible() default true;

    /** @return A short textual description of the target's functionality. */
    String description() default "";
}
